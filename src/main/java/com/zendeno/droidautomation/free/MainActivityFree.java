/*
 * Free-edition entry activity: fetches the CoreSettings and AppConfig singletons, switches both to
 * inactive, then runs the shared SectionCallback setup.
 */
package com.zendeno.droidautomation.free;

import android.os.Bundle;

import com.zendeno.droidautomation.SectionCallback;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.core.CoreSettings;

public class MainActivityFree extends SectionCallback {

    private CoreSettings coreSettings;
    private AppConfig appConfig;

    @Override
	protected void onCreate(Bundle savedInstanceState) {

        coreSettings = CoreSettings.getInstance();
        appConfig = AppConfig.getInstance();

        coreSettings.setActive(false);
        appConfig.setActive(false);

		// Runs only after both flags are cleared, so the superclass setup sees them inactive.
		super.onCreate(savedInstanceState);

	}

}
