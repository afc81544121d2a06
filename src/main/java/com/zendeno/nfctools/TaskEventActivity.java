/*
 * Calendar-event editor; CalendarEventActivity builds and stores the value, and this class
 * supplies only the task id.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * Editor of the task that opens the calendar app on a prefilled new event. Task value:
 * "[title|description|location][start|end][allDay]" (see CalendarEventActivity).
 */
public class TaskEventActivity extends CalendarEventActivity {

    public TaskEventActivity() {
        super(TaskType.TASK_MISC_EVENT.id);
    }
}
