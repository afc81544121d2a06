/*
 * Keeps one lazily created process-wide map from string keys to ThumbnailAdapter objects, read
 * through getEntry and written through putEntry; a missing key gives null.
 */
package com.zendeno.libs.core;

import com.zendeno.filelist.ListItem;
import com.zendeno.filelist.ThumbnailAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ValueCache
{
	private HashMap<String, String> stringValues = new HashMap<>();
	private HashMap<String, Integer> intValues = new HashMap<>();
	private HashMap<String, Boolean> boolValues = new HashMap<>();
	private HashMap<String, ThumbnailAdapter> entries = new HashMap<>();
	private HashMap<String, ArrayList<ListItem>> listValues = new HashMap<>();

	private static ValueCache instance;

	private ValueCache()
	{
		// Exists only to defeat instantiation.
	}

	public static synchronized ValueCache getInstance() 
	{
		if (instance == null)
		{
			instance = new ValueCache();
		}
		return instance;
	}

	public ThumbnailAdapter getEntry(String key)
	{
		return entries.get(key);
	}

	/**
	 * Replaces any adapter already stored under the key; the map takes no lock.
	 */
	public void putEntry(String key, ThumbnailAdapter entry)
	{
		entries.put(key, entry);
	}
}
