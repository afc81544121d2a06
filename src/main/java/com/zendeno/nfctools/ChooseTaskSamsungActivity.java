/*
 * Shows a list of device-specific configuration tasks and returns the chosen task to the activity
 * that started this one. onCreate builds the rows and hands them to a ThumbnailAdapter, which
 * calls back onItemClick or onRightIconClick when a row is tapped. The S Voice and S Planner tasks
 * are answered at once with a result intent holding fixed fields. Any other task opens the
 * activity that TaskCatalog maps to its type, and onActivityResult passes that child's OK result
 * up unchanged and closes this screen.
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
import com.zendeno.libs.commons.TaskCatalog;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseTaskSamsungActivity extends AppCompatActivity implements ItemListener {
    
    private ListView taskListView;
    /**
     * Adapter that draws the rows of tasks and sends their clicks to this activity through
     * setListener.
     */
    private ThumbnailAdapter adapter;
    private AppConfig licenseManager;
    /**
     * Backing list for the adapter; the order in which onCreate adds items is the order shown on
     * screen.
     */
    private ArrayList<ListItem> tasks;
    
    @Override
    public void onItemClick(ListItem tw) {
        // The item's flags are read as a TaskType id, so a row's flags must hold a valid id for
        // its task.
        int position = tw.getFlags();
        
        TaskType myTask = TaskType.fromId(position);
        
        // Stays null in the two cases answered directly, so the launch block after the switch is
        // skipped for them.
        Intent i = null;
        
        HashMap<String, String> itemFields;
        Intent intentResult;
        int resId;
        
        // Switching on a null enum throws NullPointerException, so fromId must return a type for
        // every id present in the list.
        switch (myTask) {
            case TASK_CONFIG_SVOICE:
                // The result carries a single field, "field1", with the value "1".
                itemFields = new HashMap<String, String>();
                itemFields.put("field1", "1");
                
                intentResult = new Intent();
                // The keys filled here form the result the caller receives; both directly answered
                // cases fill the same set of keys.
                intentResult.putExtra("requestMode", 2);
                intentResult.putExtra("requestType", TaskType.TASK_CONFIG_SVOICE.id);
                intentResult.putExtra("itemTask", "1");
                resId = R.string.task_svoice_description;
                intentResult.putExtra("itemDescription", getString(resId));
                // A new hash is generated for every result, so picking the same task twice gives
                // two different hashes.
                intentResult.putExtra("itemHash", HashUtils.generateHash());
                intentResult.putExtra("itemUpdate", false);
                intentResult.putExtra("itemFields", itemFields);
                
                // The result has to be set before finish, otherwise the caller receives it as
                // cancelled.
                setResult(RESULT_OK, intentResult);
                finish();
                
                // Called after finish so the closing of this screen uses the slide-right
                // animation.
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                break;
                
            // Same result as the S Voice case; only requestType and the description string differ.
            case TASK_CONFIG_SPLANNER:
                itemFields = new HashMap<String, String>();
                itemFields.put("field1", "1");
                
                intentResult = new Intent();
                intentResult.putExtra("requestMode", 2);
                intentResult.putExtra("requestType", TaskType.TASK_CONFIG_SPLANNER.id);
                intentResult.putExtra("itemTask", "1");
                resId = R.string.task_splanner_description;
                intentResult.putExtra("itemDescription", getString(resId));
                intentResult.putExtra("itemHash", HashUtils.generateHash());
                intentResult.putExtra("itemUpdate", false);
                intentResult.putExtra("itemFields", itemFields);
                
                setResult(RESULT_OK, intentResult);
                finish();
                
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                break;
                
            default:
                // TaskCatalog supplies the activity class that configures this task type.
                i = new Intent(this, TaskCatalog.getActivityClass(myTask));
                break;
        }
        
        if (i != null) {
            // Request code 1 is not checked in onActivityResult, so any OK result from the child
            // is forwarded.
            startActivityForResult(i, 1);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }
    }
    
    @Override
    public void onRightIconClick(ListItem tw) {
        // Tapping the right icon behaves exactly like tapping the row.
        onItemClick(tw);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // A cancelled child leaves this list open so the user can pick another task.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data); // Transmit results to parent
            // Closing here returns the child's result to the caller in a single step.
            finish();
            
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }
    
    @Override
    public void onBackPressed() {
        // The superclass call finishes the activity; the transition is overridden after it so the
        // exit slides right.
        super.onBackPressed();
        
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        
        switch (id) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up is handled as back, so both paths use the same exit animation.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.choose_task);
        
        // Fix the screen orientation
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));
        
        // The navigation icon is set before setSupportActionBar, so the action bar is set up with
        // the back arrow already in place.
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        
        myToolbar.setNavigationIcon(R.drawable.arrow_back_white);
        
        setSupportActionBar(myToolbar);
        
        licenseManager = AppConfig.getInstance();
        
        tasks = new ArrayList<ListItem>();
        
        tasks.add(TaskCatalog.createDefaultItem(TaskType.TASK_CONFIG_DRIVING_MODE));
        tasks.add(TaskCatalog.createDefaultItem(TaskType.TASK_CONFIG_POWER_SAVING_MODE));
        tasks.add(TaskCatalog.createDefaultItem(TaskType.TASK_CONFIG_BLOCKING_MODE));
        tasks.add(TaskCatalog.createDefaultItem(TaskType.TASK_CONFIG_MULTI_WINDOW));
        tasks.add(TaskCatalog.createDefaultItem(TaskType.TASK_CONFIG_TOOLBOX));
        tasks.add(TaskCatalog.createDefaultItem(TaskType.TASK_CONFIG_AIR_VIEW));
        // These two use createItem rather than createDefaultItem, and they are the ones
        // onItemClick returns directly.
        tasks.add(TaskCatalog.createItem(TaskType.TASK_CONFIG_SVOICE, 0));
        tasks.add(TaskCatalog.createItem(TaskType.TASK_CONFIG_SPLANNER, 0));
        
        taskListView = (ListView) findViewById(R.id.mylistview_choose_task);
        
        // The adapter gets the application context and keeps the same list that was built above.
        adapter = new ThumbnailAdapter(getApplicationContext(), tasks);
        adapter.setListener(this);
        taskListView.setAdapter(adapter);
    }
    
}
