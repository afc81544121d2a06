/*
 * Reuses the CalendarEventActivity editor unchanged, supplying only the insert-event task id that
 * it reports back with the item.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * Editor of the task that inserts an event straight into the calendar. Task value:
 * "[title|description|location][start|end][allDay]" (see CalendarEventActivity).
 */
public class InsertEventTaskActivity extends CalendarEventActivity {

    public InsertEventTaskActivity() {
        super(TaskType.TASK_MISC_INSERT_EVENT.id);
    }
}
