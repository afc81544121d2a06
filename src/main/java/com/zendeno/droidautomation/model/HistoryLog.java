/*
 * Keeps an activity history in the internal file /history/history.json as a JSON array of datetime
 * and data entries. appendHistory reads the whole array, adds one entry and rewrites the file.
 * readHistory renders the array newest first, and clearHistory deletes the file.
 */
package com.zendeno.droidautomation.model;

import com.zendeno.libs.commons.FileUtils;
import com.zendeno.libs.commons.TimeUtils;
import com.zendeno.libs.core.WDCore;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryLog {

	/**
	 * A missing or empty file starts a new array. Returns -1 if reading or parsing fails, leaving
	 * the file untouched, -4 if the write fails, and 1 on success.
	 */
	public static int appendHistory(String data) {
		JSONObject object = new JSONObject();
		JSONArray array = new JSONArray();

		try {
			object.put("history.datetime", TimeUtils.getDateTime());
			object.put("history.data", data);
			

			if(FileUtils.internalFileExists("/history/history.json"))
			{
				String inputString = FileUtils.readInternalFile("/history/history.json");
				if(inputString != null && !inputString.isEmpty())
				{
					array = new JSONArray(inputString);
				}
			}
			
			array.put(object);
		} catch (Exception e) {
			WDCore.logException(e);
			return -1;
		}

		if(FileUtils.saveBytes("/history/history.json", array.toString().getBytes()) == false)
		{
			return -4;
		}
		return 1;
	}

	public static boolean clearHistory() {
		return FileUtils.deleteInternalFile("/history/history.json");
	}

	/**
	 * Returns null when the file is missing, empty or unparseable.
	 */
	public static String readHistory() {
		try
		{
			if(FileUtils.internalFileExists("/history/history.json") == false)
			{
				return null;
			}
			String inputString = FileUtils.readInternalFile("/history/history.json");
			if(inputString == null || inputString.isEmpty())
			{
				return null;
			}
			String historyData = new String();
			JSONArray array = new JSONArray(inputString);
			// Walks the array backwards, so entries [A, B] render as the B line followed by the A
			// line.
			for(int i = array.length() - 1; i >= 0; --i)
			{
				JSONObject object = array.getJSONObject(i);
				String datetime = object.getString("history.datetime");
				String data = object.getString("history.data");

				historyData += datetime + " - " + data + "\n";
			}
			return historyData;
		}
		catch(Exception e)
		{
			WDCore.logException(e);
			return null;
		}
	}
}
