/*
 * Shows a list of miscellaneous automation tasks and hands the chosen task back to the activity
 * that opened this one. Tapping a row or its right icon maps the row's flags to a TaskType.
 * Go-home, exit and, for pro users, OK Google are finished right here and returned with a fixed
 * set of extras. Other types open a further screen for result, and an OK result from that screen
 * is passed on unchanged. Pro status comes from the AppConfig singleton. It is read once when the
 * list is built, to choose badges, and again on each tap, for gating.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.zendeno.filelist.ItemListener;
import com.zendeno.filelist.ListItem;
import com.zendeno.filelist.ThumbnailAdapter;
import com.zendeno.libs.commons.HashUtils;
import com.zendeno.libs.commons.PrintUtils;
import com.zendeno.libs.commons.TaskCatalog;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registers itself as the adapter's ItemListener, so row taps and right-icon taps come back to
 * onItemClick and onRightIconClick.
 */
public class ChooseTaskVariousActivity extends AppCompatActivity implements ItemListener {

    // Layout components
    private ListView listView;
    // Class
    private ThumbnailAdapter adapter;
    /**
     * Reassigned from AppConfig.getInstance() in both onCreate and onItemClick, so taps never rely
     * on the instance captured at creation.
     */
    private AppConfig editionManager;
    // Data
    private ArrayList<ListItem> taskItems;

    /**
     * The task code goes into the item's flags, which onItemClick reads back with
     * TaskType.fromId. A rightIconId of 0 means no right icon is set.
     */
    private ListItem createTaskItem(int taskId, int iconId, int titleId, int subtitleId, int rightIconId) {
        ListItem i = new ListItem();
        i.setFlags(taskId);
        i.setIconResource(iconId);
        if (rightIconId != 0)
            i.setRightIconResource(rightIconId);
        // Titles and subtitles are resolved to strings now, so the adapter receives plain text
        // rather than resource ids.
        i.setTitle(getString(titleId));
        i.setSubtitle(getString(subtitleId));
        return i;
    }

    @Override
    public void onItemClick(ListItem item) {
        Intent intent = null;

        // Depends on every list item carrying a valid task id in its flags, as createTaskItem sets
        // it.
        TaskType taskType = TaskType.fromId(item.getFlags());

        editionManager = AppConfig.getInstance();

        // Three types produce a finished result with no further screen. Every other type ends in a
        // non-null intent that is started for result at the bottom of this method.
        switch (taskType) {
            case TASK_MISC_GO_HOME: {
                // Each of these tasks carries a single field, "field1" set to "1". A HashMap is
                // Serializable, so putExtra stores it as a serializable extra.
                HashMap<String, String> itemFields = new HashMap<String, String>();
                itemFields.put("field1", "1");
                intent = new Intent();
                // All three direct cases use requestMode 2, with requestType set to the TaskType
                // id. A caller reading the result would tell tasks apart by that id.
                intent.putExtra("requestMode", 2);
                intent.putExtra("requestType", TaskType.TASK_MISC_GO_HOME.id);
                intent.putExtra("itemTask", "1");
                intent.putExtra("itemDescription", getString(R.string.task_go_home_description));
                // Each pick gets a fresh hash from HashUtils.generateHash, and itemUpdate is
                // false, so every pick is returned as a new item.
                intent.putExtra("itemHash", HashUtils.generateHash());
                intent.putExtra("itemUpdate", false);
                intent.putExtra("itemFields", itemFields);
                // The result has to be set before finish() so the caller receives it. The
                // right-slide transition runs after finish so the exit animates.
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                // Clearing the intent stops the common block below from starting another activity
                // after this one has finished.
                intent = null;
            } break;
            case TASK_MISC_OK_GOOGLE: {
                // OK Google is the only direct case gated on pro status. A non-pro user is sent to
                // ProEditionActivity, and its result, if RESULT_OK, is forwarded by
                // onActivityResult just like a task screen's.
                if (editionManager.isProEnabled()) {
                    HashMap<String, String> itemFields = new HashMap<String, String>();
                    itemFields.put("field1", "1");
                    intent = new Intent();
                    intent.putExtra("requestMode", 2);
                    intent.putExtra("requestType", TaskType.TASK_MISC_OK_GOOGLE.id);
                    intent.putExtra("itemTask", "1");
                    intent.putExtra("itemDescription", getString(R.string.task_ok_google_description));
                    intent.putExtra("itemHash", HashUtils.generateHash());
                    intent.putExtra("itemUpdate", false);
                    intent.putExtra("itemFields", itemFields);
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    intent = null;
                } else {
                    // Not cleared to null, so the block at the end starts it for result with a
                    // left-slide transition.
                    intent = new Intent(this, ProEditionActivity.class);
                }
            } break;
            case TASK_DEV_EXIT: {
                HashMap<String, String> itemFields = new HashMap<String, String>();
                itemFields.put("field1", "1");
                intent = new Intent();
                intent.putExtra("requestMode", 2);
                intent.putExtra("requestType", TaskType.TASK_DEV_EXIT.id);
                intent.putExtra("itemTask", "1");
                intent.putExtra("itemDescription", getString(R.string.task_exit_description));
                intent.putExtra("itemHash", HashUtils.generateHash());
                intent.putExtra("itemUpdate", false);
                intent.putExtra("itemFields", itemFields);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                intent = null;
            } break;
            default:
                // The activity class comes from TaskCatalog, and there is no pro check here. A
                // print item on a device without print support also takes this path, because it
                // keeps the TASK_SCREEN_PRINT_IMAGE id.
                intent = new Intent(this, TaskCatalog.getActivityClass(taskType));
                break;
        }

        if (intent != null) {
            // Request code 1 is never checked in onActivityResult, so any RESULT_OK coming back is
            // treated as a finished task.
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }
    }

    @Override
    public void onRightIconClick(ListItem item) {
        // The right icon (next arrow, pro badge or warning) behaves exactly like tapping the row.
        onItemClick(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK closes this list and passes data through untouched. A cancelled result
        // leaves the list open so the user can choose another task.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity by default. The transition is overridden
        // afterwards to match the other exits.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_task);
        // Orientation follows the app-wide setting, read through the application context.
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        editionManager = AppConfig.getInstance();

        // Captured once, so badges stay as they were if pro status changes while the list is open.
        // Taps re-read it in onItemClick.
        boolean isPro = editionManager.isProEnabled();

        taskItems = new ArrayList<ListItem>();
        taskItems.add(TaskCatalog.createDefaultItem(TaskType.TASK_MISC_MAIL));
        taskItems.add(TaskCatalog.createDefaultItem(TaskType.TASK_MISC_TWITTER));
        taskItems.add(TaskCatalog.createDefaultItem(TaskType.TASK_MISC_GEO));
        taskItems.add(TaskCatalog.createDefaultItem(TaskType.TASK_MISC_ADDRESS));
        taskItems.add(TaskCatalog.createDefaultItem(TaskType.TASK_MISC_DESTINATION));
        taskItems.add(TaskCatalog.createDefaultItem(TaskType.TASK_MISC_GEO_SEARCH));
        taskItems.add(TaskCatalog.createDefaultItem(TaskType.TASK_MISC_STREETVIEW));
        taskItems.add(TaskCatalog.createDefaultItem(TaskType.TASK_RUN_TASKER));
        taskItems.add(TaskCatalog.createDefaultItem(TaskType.TASK_MISC_EVENT));
        taskItems.add(TaskCatalog.createDefaultItem(TaskType.TASK_MISC_SLEEP_TIMER));
        // The exit task is built with 0 as the second argument, unlike the default items around
        // it.
        taskItems.add(TaskCatalog.createItem(TaskType.TASK_DEV_EXIT, 0));
        taskItems.add(TaskCatalog.createDefaultItem(TaskType.TASK_MISC_EXPAND_NOTIFICATIONS));
        taskItems.add(TaskCatalog.createDefaultItem(TaskType.TASK_SPEAK_TTS));
        taskItems.add(TaskCatalog.createDefaultItem(TaskType.TASK_MISC_EDITVAR));
        taskItems.add(TaskCatalog.createDefaultItem(TaskType.TASK_MISC_DELVAR));
        taskItems.add(TaskCatalog.createDefaultItem(TaskType.TASK_TOGGLE_FLASHLIGHT));
        // When printing is supported, the print item is built by TaskCatalog like its neighbours.
        // Otherwise it is built locally with an error subtitle. A pro user then sees a warning
        // icon in place of the next arrow, and others see the pro badge.
        if (PrintUtils.isPrintSupported()) {
            this.taskItems.add(TaskCatalog.createItem(TaskType.TASK_SCREEN_PRINT_IMAGE, isPro ? R.drawable.item_next : R.drawable.item_pro));
        } else {
            this.taskItems.add(createTaskItem(TaskType.TASK_SCREEN_PRINT_IMAGE.id, R.drawable.task_print_image, R.string.task_print_image, R.string.task_print_image_error, isPro ? R.drawable.lock_warning_icon : R.drawable.item_pro));
        }
        // From here on, items show a next arrow for pro users and a pro badge for others. The
        // order of the add calls is the display order.
        taskItems.add(TaskCatalog.createItem(TaskType.TASK_MISC_SEND_INTENT, isPro ? R.drawable.item_next : R.drawable.item_pro));
        taskItems.add(TaskCatalog.createItem(TaskType.TASK_MISC_INPUT_FIELD, isPro ? R.drawable.item_next : R.drawable.item_pro));
        taskItems.add(TaskCatalog.createItem(TaskType.TASK_MISC_MULTIPLE_INPUT_TO_VAR, isPro ? R.drawable.item_next : R.drawable.item_pro));
        taskItems.add(TaskCatalog.createItem(TaskType.TASK_MISC_VIBRATE, isPro ? R.drawable.item_next : R.drawable.item_pro));
        taskItems.add(TaskCatalog.createItem(TaskType.TASK_MISC_MORSE_CODE, isPro ? R.drawable.item_next : R.drawable.item_pro));
        taskItems.add(TaskCatalog.createItem(TaskType.TASK_MISC_TIMESTAMPING, isPro ? R.drawable.item_next : R.drawable.item_pro));
        taskItems.add(TaskCatalog.createItem(TaskType.TASK_MISC_TIMESTAMPING_TO_FILE, isPro ? R.drawable.item_next : R.drawable.item_pro));
        taskItems.add(TaskCatalog.createItem(TaskType.TASK_MISC_INSERT_EVENT, isPro ? R.drawable.item_next : R.drawable.item_pro));
        taskItems.add(TaskCatalog.createItem(TaskType.TASK_MISC_SPEAK_TIME, isPro ? R.drawable.item_next : R.drawable.item_pro));
        taskItems.add(TaskCatalog.createItem(TaskType.TASK_MISC_COPYINTO_CLIPBOARD, isPro ? R.drawable.item_next : R.drawable.item_pro));
        taskItems.add(TaskCatalog.createItem(TaskType.TASK_DIALOG, isPro ? R.drawable.item_next : R.drawable.item_pro));
        taskItems.add(TaskCatalog.createItem(TaskType.TASK_MISC_NOTIFICATION_ALERT, isPro ? R.drawable.item_next : R.drawable.item_pro));
        taskItems.add(TaskCatalog.createItem(TaskType.TASK_MISC_WEAR_NOTIFICATION, isPro ? R.drawable.item_next : R.drawable.item_pro));
        taskItems.add(TaskCatalog.createItem(TaskType.TASK_ROLL_DICE, isPro ? R.drawable.item_next : R.drawable.item_pro));
        taskItems.add(TaskCatalog.createItem(TaskType.TASK_MISC_RUN_PROFILE, isPro ? R.drawable.item_next : R.drawable.item_pro));

        // Retrieve the ListView
        listView = (ListView) findViewById(R.id.mylistview_choose_task);
        // Create a new ThumbnailAdapter
        adapter = new ThumbnailAdapter(getApplicationContext(), taskItems);
        // Set the ItemListener
        adapter.setListener(this);
        // Set the adapter to the ListView
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's navigation arrow arrives as android.R.id.home. Sending it through
        // onBackPressed gives it the same finish and slide-out as the hardware back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
