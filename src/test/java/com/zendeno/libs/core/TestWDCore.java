/*
 * Clears the CoreSettings singleton by reflection before the base application starts, so each
 * test's application builds its settings from its own preferences.
 */
package com.zendeno.libs.core;

import java.lang.reflect.Field;

/**
 * The application of every test (robolectric.properties). Each test gets a new application, but
 * CoreSettings is a process-wide singleton holding the first test's preferences: it starts anew.
 */
public class TestWDCore extends WDCore {

    @Override
    public void onCreate() {
        try {
            Field instance = CoreSettings.class.getDeclaredField("instance");
            instance.setAccessible(true);
            // The field is static, so null is passed as the owner.
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A renamed field fails every test at startup rather than leaving stale settings in
            // place.
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
