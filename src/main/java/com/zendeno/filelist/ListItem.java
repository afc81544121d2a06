/*
 * Holds what one list row shows: title and subtitle with optional colors, a left and a right icon
 * given either as a Drawable or as a resource id, an optional file path, and free-form key,
 * action, flags and header and metadata maps. The value -1 marks an unset int field, and the
 * adapters test for -1 before they use an icon resource or a color. The Drawable fields are
 * transient, so an item that is serialized and restored keeps its resource ids but not its
 * Drawables.
 */
package com.zendeno.filelist;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.HashMap;

public class ListItem implements Serializable {
	/**
	 * With -1, getView skips the resource icon and either hides the image or uses another source.
	 */
	private int iconResource = -1;
	private int rightIconResource = -1;
	private String title;
	private String subtitle;
	private String path;
	private String key;
	private int flags = -1;
	private String action = null;
	private int rank;
	private transient Drawable icon = null;
	private transient Drawable rightIcon = null;
	/**
	 * -1 leaves the color to the adapter; -1 is also the int for opaque white (0xFFFFFFFF), so
	 * that color reads as unset.
	 */
	private int titleColor = -1;
	private int subtitleColor = -1;
	private HashMap<String, String> headers;
	private HashMap<String, String> metadata;

	public ListItem() {}

	/**
	 * Stores the caller's map itself, so later changes the caller makes to that map show through
	 * here.
	 */
	public void setHeaders(HashMap<String, String> headers) {
		this.headers = headers;
	}

	public void setMetadata(HashMap<String, String> metadata) {
		this.metadata = metadata;
	}

	public int getIconResource() {
		return iconResource;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setIconResource(int iconResource) {
		this.iconResource = iconResource;
	}

	public void setRightIconResource(int rightIconResource) {
		this.rightIconResource = rightIconResource;
	}

	public int getRightIconResource() {
		return rightIconResource;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getPath() {
		return this.path;
	}

	public Drawable getRightIcon() {
		return rightIcon;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setSubtitleColor(int subtitleColor) {
		this.subtitleColor = subtitleColor;
	}

	public int getSubtitleColor() {
		return subtitleColor;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getKey() {
		return key;
	}

	public int getFlags() {
		return flags;
	}

	public String getAction() {
		return action;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}
}
