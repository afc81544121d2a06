/*
 * Location editor that joins the two coordinates with a comma; for example 48.85 and 2.35 give
 * "48.85,2.35".
 */
package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * Edits a "Street View" task. The value is "lat,lng", which the runner opens as a Street View
 * panorama.
 */
public class TaskStreetViewActivity extends TaskLocationActivity {

    public TaskStreetViewActivity() {
        super(TaskType.TASK_MISC_STREETVIEW.id);
    }

    @Override
    protected String buildTask(String lat, String lng) {
        return lat + "," + lng;
    }
}
