/*
 * Geo-location editor: TaskLocationActivity collects and checks the coordinates, and buildTask
 * wraps them, e.g. lat 48.85 and lng 2.35 give "geo:48.85,2.35".
 */
package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * Edits a "geo location" task. The value is the URI "geo:lat,lng" the runner opens in the maps
 * app.
 */
public class TaskGeocodeActivity extends TaskLocationActivity {

    public TaskGeocodeActivity() {
        super(TaskType.TASK_MISC_GEO.id);
    }

    @Override
    protected String buildTask(String lat, String lng) {
        return "geo:" + lat + "," + lng;
    }
}
