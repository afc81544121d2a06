/*
 * Lists device tasks, lets the user pick one, and returns the chosen task to the calling activity
 * as a result intent. onCreate builds the ListItem list from TaskCatalog, or from createTaskItem
 * for entries that are unsupported below API 21. It hands the list to a ThumbnailAdapter, which
 * reports taps back through the ItemListener callbacks. onItemClick maps the tapped item's flags
 * to a TaskType. Lock screen, reboot and shutdown are returned at once; other tasks open their own
 * settings activity, whose OK result onActivityResult passes on unchanged.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.zendeno.filelist.ItemListener;
import com.zendeno.filelist.ListItem;
import com.zendeno.filelist.ThumbnailAdapter;
import com.zendeno.libs.commons.HashUtils;
import com.zendeno.libs.commons.TaskCatalog;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseTaskRootActivity extends AppCompatActivity implements ItemListener {

    /**
     * Items in display order, filled once in onCreate and shared with the adapter.
     */
    private ArrayList<ListItem> tasks;
    private ListView listView;
    private ThumbnailAdapter adapter;

    /**
     * A warning icon of 0 means no right-hand icon is set. The action id is stored in the item's
     * flags and read back by onItemClick.
     */
    private ListItem createTaskItem(int action, int iconResource, int titleResource, int descriptionResource, int iconResourceWarning) {
        ListItem item = new ListItem();
        item.setFlags(action);
        item.setIconResource(iconResource);
        if (iconResourceWarning != 0) {
            item.setRightIconResource(iconResourceWarning);
        }
        item.setTitle(getString(titleResource));
        item.setSubtitle(getString(descriptionResource));
        return item;
    }

    @Override
    public void onItemClick(ListItem item) {
        // The action id stored in the item's flags is turned back into a TaskType. The switch then
        // decides between opening a settings screen and returning a result directly.
        TaskType _actionType = TaskType.fromId(item.getFlags());
        Intent intent = null;
        // Only the three direct-return tasks fill this; for the others it stays empty and is never
        // sent.
        String descriptionItemTask = "";

        // Sent as "itemFields" with a direct result; each of the three direct tasks puts "field1"
        // = "1".
        HashMap<String, Object> fields = new HashMap<String, Object>();

        switch (_actionType) {
            case TASK_ZEN_MODE:
                // Below API 21 the intent stays null, so the null check further down skips both
                // branches and a tap on the warning-marked entry has no effect.
                if (Build.VERSION.SDK_INT >= 21) {
                    intent = new Intent(this, TaskZenModeActivity.class);
                }
                break;
            case TASK_BATTERY_SAVER:
                if (Build.VERSION.SDK_INT >= 21) {
                    intent = new Intent(this, TaskBatterySaverActivity.class);
                }
                break;
            case TASK_LOCKSCREEN:
                descriptionItemTask = getString(R.string.task_lockscreen_description);
                fields.put("field1", "1");

                // This intent has no target component; it only carries result data: requestMode 2,
                // the task's id and itemTask "1".
                intent = new Intent();
                intent.putExtra("requestMode", 2);
                intent.putExtra("requestType", TaskType.TASK_LOCKSCREEN.id);
                intent.putExtra("itemTask", "1");
                break;
            case TASK_REBOOT_DEVICE:
                descriptionItemTask = getString(R.string.task_reboot_device_description);

                fields.put("field1", "1");

                intent = new Intent();
                intent.putExtra("requestMode", 2);
                intent.putExtra("requestType", TaskType.TASK_REBOOT_DEVICE.id);
                intent.putExtra("itemTask", "1");
                break;
            case TASK_SHUTDOWN_DEVICE:
                descriptionItemTask = getString(R.string.task_shutdown_device_description);

                fields.put("field1", "1");

                intent = new Intent();
                intent.putExtra("requestMode", 2);
                intent.putExtra("requestType", TaskType.TASK_SHUTDOWN_DEVICE.id);
                intent.putExtra("itemTask", "1");
                break;
            default:
                // Every other type, for example plane mode or GPS, opens the settings activity
                // that TaskCatalog maps to it.
                intent = new Intent(this, TaskCatalog.getActivityClass(_actionType));
                break;
        }

        if (intent != null) {
            // Tasks without settings are returned directly to the caller
            if ((_actionType == TaskType.TASK_REBOOT_DEVICE) || (_actionType == TaskType.TASK_SHUTDOWN_DEVICE) || (_actionType == TaskType.TASK_LOCKSCREEN)) {

                intent.putExtra("itemDescription", descriptionItemTask);
                // A new hash is generated on each pick, so choosing the same task twice yields two
                // different hashes.
                intent.putExtra("itemHash", HashUtils.generateHash());
                intent.putExtra("itemUpdate", false);
                intent.putExtra("itemFields", fields);

                // The result must be set before finish() so the caller receives it. The transition
                // override after finish() gives the slide-right exit.
                setResult(RESULT_OK, intent);
                finish();

                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

            } else {
                // onActivityResult does not check this request code, so any OK result from the
                // settings screen is forwarded.
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        }
    }

    @Override
    public void onRightIconClick(ListItem item) {
        // The right-hand warning icon acts exactly like tapping the row.
        onItemClick(item);
    }


    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);

        // On cancel or any other code this screen stays open, so the user can pick another task.
        if (responseCode == RESULT_OK) {
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed() finishes the activity; the override afterwards sets the
        // slide-right exit animation.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.choose_task);
        // Orientation follows the app-wide setting read from AppConfig.
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        // Tapping this icon arrives as android.R.id.home in onOptionsItemSelected.
        myToolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(myToolbar);

        tasks = new ArrayList<ListItem>();

        tasks.add(TaskCatalog.createDefaultItem(TaskType.TASK_PLANE_MODE));
        tasks.add(TaskCatalog.createDefaultItem(TaskType.TASK_GPS_MODE));
        tasks.add(TaskCatalog.createDefaultItem(TaskType.TASK_NFC_MODE));
        // Below API 21 mobile data is left out entirely, unlike zen mode and battery saver, which
        // stay listed with a warning.
        if (Build.VERSION.SDK_INT >= 21) {
            tasks.add(TaskCatalog.createDefaultItem(TaskType.TASK_MOBILE_DATA_STATE));
        }
        tasks.add(TaskCatalog.createDefaultItem(TaskType.TASK_MISC_KILL_APP_ROOT));
        tasks.add(TaskCatalog.createDefaultItem(TaskType.TASK_EXE_CMD));
        // Reboot, shutdown and lock screen are built with createItem(..., 0) instead of
        // createDefaultItem. These are the three types onItemClick returns without a settings
        // screen.
        tasks.add(TaskCatalog.createItem(TaskType.TASK_REBOOT_DEVICE, 0));
        tasks.add(TaskCatalog.createItem(TaskType.TASK_SHUTDOWN_DEVICE, 0));
        tasks.add(TaskCatalog.createDefaultItem(TaskType.TASK_DISABLE_APP));
        tasks.add(TaskCatalog.createDefaultItem(TaskType.TASK_ENABLE_APP));
        if (Build.VERSION.SDK_INT >= 21) {
            tasks.add(TaskCatalog.createDefaultItem(TaskType.TASK_ZEN_MODE));
        } else {
            // On older Android the entry is still listed, with the incompatibility message as
            // subtitle and a warning icon. onItemClick opens nothing for it.
            tasks.add(createTaskItem(TaskType.TASK_ZEN_MODE.id, R.drawable.task_zen_mode, R.string.task_zen_mode, R.string.err_not_compatible_with_your_android_version, R.drawable.lock_warning_icon));
        }
        if (Build.VERSION.SDK_INT >= 21) {
            tasks.add(TaskCatalog.createDefaultItem(TaskType.TASK_BATTERY_SAVER));
        } else {
            tasks.add(createTaskItem(TaskType.TASK_BATTERY_SAVER.id, R.drawable.task_battery_saver, R.string.task_battery_saver, R.string.err_not_compatible_with_your_android_version, R.drawable.lock_warning_icon));
        }
        tasks.add(TaskCatalog.createDefaultItem(TaskType.TASK_SCREENSHOT));
        tasks.add(TaskCatalog.createDefaultItem(TaskType.TASK_BUTTON));
        tasks.add(TaskCatalog.createDefaultItem(TaskType.TASK_KEYBOARD));
        tasks.add(TaskCatalog.createDefaultItem(TaskType.TASK_DPAD));
        tasks.add(TaskCatalog.createDefaultItem(TaskType.TASK_NUMPAD));
        tasks.add(TaskCatalog.createDefaultItem(TaskType.TASK_GAMEPAD));
        tasks.add(TaskCatalog.createItem(TaskType.TASK_LOCKSCREEN, 0));

        listView = (ListView) findViewById(R.id.mylistview_choose_task);

        // Registering this activity as listener routes row and icon taps to onItemClick and
        // onRightIconClick.
        adapter = new ThumbnailAdapter(getApplicationContext(), tasks);
        adapter.setListener(this);

        listView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar arrow reuses the back handling, so it gets the same exit animation.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
