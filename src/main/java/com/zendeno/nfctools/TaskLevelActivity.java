/*
 * Shared screen for level tasks. onCreate sizes the SeekBar from getMaxLevel, starts it at half,
 * restores a saved level, and keeps the number above the bar in step through the change listener.
 * Validate returns the progress as the task value, the message resource plus the level as the
 * description, and the same level in field1 so a later edit can restore it. The subclass supplies
 * only the task type, the message and the maximum.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;

import java.util.HashMap;

/**
 * Base of the task editors that set one level (brightness, stream volume) with a SeekBar from 0
 * to the subclass's maximum. The value is the level as decimal text; field1 keeps it too.
 */
public abstract class TaskLevelActivity extends BasePermissionActivity {

    // Task type of the subclass and the runner's message, reused as the description
    private final int taskType;
    private final int messageRes;

    // Views
    private SeekBar seekBar;
    private TextView levelText;

    // Extras values
    private boolean isUpdate = false;
    private String itemHash = null;

    /**
     * taskType goes into the permission warning and the result; messageRes is a string resource
     * used for the description.
     */
    protected TaskLevelActivity(int taskType, int messageRes) {
        this.taskType = taskType;
        this.messageRes = messageRes;
    }

    /**
     * Highest level the runner accepts for this task.
     */
    protected abstract int getMaxLevel();

    private void loadItemFields() {
        Intent intent = getIntent();
        isUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");

        // Only an existing item with a hash has a saved level; a new item keeps the middle one
        if (isUpdate && itemHash != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> fields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if (fields != null) {
                // Called after setMax in onCreate, so getMax here is already the subclass maximum.
                TextFieldUtils.setValue(seekBar, fields.get("field1"), seekBar.getMax());
            }
        }
    }

    private HashMap<String, String> buildItemFields() {
        HashMap<String, String> fields = new HashMap<>();
        // Read at validate time, e.g. "128" for a bar at 128.
        fields.put("field1", String.valueOf(seekBar.getProgress()));
        return fields;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View view) {
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.task_level);

        // Apply the configured screen orientation
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Set custom actionbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        levelText = (TextView) findViewById(R.id.myLevel);
        seekBar = (SeekBar) findViewById(R.id.mySeekbar);
        // setMax must come before setProgress, otherwise the half value could be clamped to the
        // SeekBar's previous maximum.
        seekBar.setMax(getMaxLevel());
        // Integer division: a maximum of 255 starts at 127, a maximum of 15 at 7.
        seekBar.setProgress(getMaxLevel() / 2);

        // Shows the level above the bar while it moves
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // fromUser is ignored, so restored and dragged values update the label alike.
                levelText.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        // Runs after the listener is set, so a restored level that differs from the start value
        // also updates the label.
        loadItemFields();

        // Set directly, because setProgress does not call the listener for an unchanged value
        levelText.setText(String.valueOf(seekBar.getProgress()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the subclass's type, so each level task shows its own warning.
        showPermissionWarning(taskType);
    }

    public void onValidateButtonClick(View view) {
        String level = String.valueOf(seekBar.getProgress());

        Intent data = new Intent();
        data.putExtra("requestMode", 2);
        data.putExtra("requestType", taskType);
        // The task value is plain decimal text with no unit.
        data.putExtra("itemTask", level);
        // Same text the runner reports, e.g. the brightness message followed by "128"
        data.putExtra("itemDescription", getString(messageRes) + " " + level);
        // The hash and update flag are returned as they arrived
        data.putExtra("itemHash", itemHash);
        data.putExtra("itemUpdate", isUpdate);
        data.putExtra("itemFields", buildItemFields());

        setResult(RESULT_OK, data);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
