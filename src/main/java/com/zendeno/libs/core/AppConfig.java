/*
 * A lazily created singleton that forwards the edition and orientation queries to CoreSettings and
 * reads the running package name from WDCore. It keeps no state of its own. The static
 * isFreeVersion and isFullVersion are the negated and plain reads of that same flag.
 */
package com.zendeno.libs.core;

import android.content.Context;

/**
 * Settings the task and condition screens read: the edition flag, the screen orientation and
 * whether they run inside the automation app. The edition flag is CoreSettings' "active" flag, so
 * both singletons always give the same answer.
 */
public class AppConfig
{
	private static final String AUTOMATION_PACKAGE = "com.zendeno.droidautomation";
	private static AppConfig instance;

	private AppConfig()
	{
		// Exists only to defeat instantiation.
	}

	/**
	 * Synchronized so that two threads calling it for the first time cannot create two instances.
	 */
	public static synchronized AppConfig getInstance()
	{
		if (instance == null)
		{
			instance = new AppConfig();
		}
		return instance;
	}

	/**
	 * Sets CoreSettings' "active" flag. The free launcher switches it off, which keeps the Pro
	 * items locked.
	 */
	public void setActive(final boolean active)
	{
		CoreSettings.getInstance().setActive(active);
	}

	public boolean isProEnabled()
	{
		return CoreSettings.getInstance().getActive();
	}

	public static boolean isFreeVersion()
	{
		return !getInstance().isProEnabled();
	}

	public static boolean isFullVersion()
	{
		return getInstance().isProEnabled();
	}

	/**
	 * ActivityInfo.SCREEN_ORIENTATION_* value for setRequestedOrientation, from CoreSettings.
	 */
	public int getScreenOrientation(final Context pContext)
	{
		return CoreSettings.getInstance().getDefaultStatus(pContext);
	}

	/**
	 * True when the screens run inside the automation app, which then offers its own file manager
	 * and permission screen and checks permissions itself.
	 */
	public boolean isDroidAutomation()
	{
		// startsWith rather than equals, so any package name that begins with the automation
		// package, such as "com.zendeno.droidautomation.x", also counts.
		return WDCore.getInstance().getPackageName().startsWith(AUTOMATION_PACKAGE);
	}
}
