/*
 * Lets the user set up a cell-signal-level condition from a state spinner, a level seek bar and an
 * include/exclude spinner, and returns it to the calling activity. The seek bar runs from 0 to
 * maxLevel and starts at level 1. Its listener keeps a text label in step with the seek bar by
 * taking the matching entry of cell_level_cond_arrays. restoreFields first applies these defaults
 * and then, when editing, overrides them with the three values from the itemFields map. Validating
 * returns a plain pipe-separated task code, a two-line description and the raw values for a later
 * reload.
 */
package com.zendeno.nfctools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

public class CellLevelCondActivity extends BasePermissionActivity {

	// Fields
	private boolean itemUpdate = false;
	/**
	 * The hash of the item being edited, read from the intent and sent back in the result; it is
	 * null for a new item.
	 */
	private String itemHash = null;
	/**
	 * Task type id for the cell-signal-level condition, used in the result and for the permission
	 * warning.
	 */
	private static final int requestType = TaskType.TASK_COND_IS_CELL_SIGNAL_LEVEL.id;

    // UI Components
	private Spinner incExcSpinner;
	private Spinner stateSpinner = null;
	private TextView percentText = null;
	/**
	 * The seek bar's progress is the level itself, from 0 up to maxLevel.
	 */
	private SeekBar levelSeekBar = null;
	
	/**
	 * The lowest level allowed; the seek bar listener pushes any progress below it back up.
	 */
	private int minLevel = 0;
	/**
	 * Becomes the seek bar's maximum in restoreFields; the label array needs maxLevel + 1 entries,
	 * here 5.
	 */
	private int maxLevel = 4;
	/**
	 * The starting progress for a new item, so the seek bar opens on the second label.
	 */
	private int level = 1;
	
	/*************************************************
	 * onCreate
	 *************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.task_cond_cell_level);
		
		// Set interface orientation
		AppConfig flags = AppConfig.getInstance();
		// The orientation comes from the shared AppConfig setting.
		this.setRequestedOrientation(flags.getScreenOrientation(this.getApplicationContext()));
		
		// Create toolbar
		Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		myToolbar.setNavigationIcon(R.drawable.arrow_back_white);
	    // With the toolbar as the action bar, taps on its arrow reach onOptionsItemSelected.
	    setSupportActionBar(myToolbar);
	    
		// Get ui components
        stateSpinner = (Spinner)findViewById(R.id.mySpinner);
        percentText = (TextView)findViewById(R.id.myPercent);
        levelSeekBar = (SeekBar)findViewById(R.id.mySeekbar);
        // The listener is registered before restoreFields runs, so the progress set there also
        // updates the label.
        levelSeekBar.setOnSeekBarChangeListener(
        	new OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Clamps both the seek bar and the local value, so the label lookup below uses
					// the clamped level.
					if ( progress < minLevel )
					{
						seekBar.setProgress(minLevel);
						progress = minLevel;
					}
					
					// The label is the array entry at the progress index; for example, progress 2
					// shows the third entry.
					String[] levelArray = getResources().getStringArray(R.array.cell_level_cond_arrays);
			        
					if ( progress < 0 && progress > 4 )
			        	percentText.setText(getString(R.string.task_cond_if_cell_level_percent_field));
					else
						percentText.setText(levelArray[progress]);
				}
	
				@Override
				public void onStartTrackingTouch(SeekBar seekbar) {
				}
	
				@Override
				public void onStopTrackingTouch(SeekBar seekbar) {
				}
        });
        incExcSpinner = (Spinner)findViewById(R.id.myIncExcSpinner);
        // Position 1 is the include choice, so a new condition starts as include.
        incExcSpinner.setSelection(1);

        // Restore fields
        restoreFields();
	}
	
	/*************************************************
	 * restoreFields
	 *************************************************/
	@SuppressWarnings("unchecked")
    private void restoreFields()
    {
        // Applies the range and the default level before the intent is read, so values from the
        // intent override them.
        levelSeekBar.setMax(maxLevel);
        levelSeekBar.setProgress(level);

        // The label is also set directly here from the default level, so it is right even if the
        // listener does not fire.
        String[] levelArray = getResources().getStringArray(R.array.cell_level_cond_arrays);
        
        if ( level < 0 && level > 4 )
        	percentText.setText(getString(R.string.task_cond_if_cell_level_percent_field));
        else
        	percentText.setText(levelArray[level]);
        	
        Intent currentIntent = getIntent();
		itemUpdate = currentIntent.getBooleanExtra("itemUpdate", false);
		// The hash stays null for a new item, which skips the restore block below.
		itemHash = currentIntent.getStringExtra("itemHash");

		if ( itemUpdate == true && itemHash != null )
		{
			// An unchecked cast; a missing extra gives null and leaves the defaults in place.
			HashMap<String, String> map = (HashMap<String, String>)currentIntent.getSerializableExtra("itemFields");
			
			if ( map != null )
			{
				TextFieldUtils.setValue(this.stateSpinner, map.get("field1"));
				// The stored level string goes to TextFieldUtils.setValue together with maxLevel.
				TextFieldUtils.setValue(this.levelSeekBar, map.get("field2"), maxLevel);
				// The include/exclude position is under field3 here because field2 holds the
				// level; the keys must match collectFields.
				TextFieldUtils.setValue(this.incExcSpinner, map.get("field3"));
			}
		}
    }
	
	/*************************************************
	 * collectFields
	 *************************************************/
    private HashMap<String, String> collectFields()
    {
    	HashMap<String, String> map = new HashMap<String, String>();
    	map.put( "field1", String.valueOf(stateSpinner.getSelectedItemPosition()) );
    	// Progress is stored as a string so setValue can read it back together with
    	// maxLevel.
    	map.put( "field2", String.valueOf(levelSeekBar.getProgress()) );
    	// The include/exclude position is stored third, matching the field3 key that restoreFields
    	// reads.
    	map.put( "field3", String.valueOf(incExcSpinner.getSelectedItemPosition()) );
    	
    	return map;
    }
	
	/*************************************************
	 * buildTaskCode
	 *************************************************/
    private String buildTaskCode()
    {
    	// Unlike the spinner-only screens, this code is pipe-separated and is not passed through
    	// encode. For example, state 0, level 3 and include 1 give "0|3|1".
    	String code = String.valueOf(stateSpinner.getSelectedItemPosition()) + "|" + String.valueOf(levelSeekBar.getProgress()) + "|" + String.valueOf(incExcSpinner.getSelectedItemPosition());
    	// Returned without encoding.
    	return code;
    }
	
	/*************************************************
	 * buildDescription
	 *************************************************/
    private String buildDescription()
    {
    	String excludeString = getString(R.string.cond_desc_exclude);
    	String includeString;
    	
    	// The state labels for this screen, indexed by the state spinner position.
    	String[] stateArray = getResources().getStringArray(R.array.level_state_arrays);
        
    	// Position 1 gives the include text; any other position gives the exclude text.
    	if ( incExcSpinner.getSelectedItemPosition() == 1) {
    		includeString = getString(R.string.cond_desc_include);
		} else {
			includeString = excludeString;
		}
    	
    	int levelProgress = this.levelSeekBar.getProgress();
    	
    	String[] levelArray = getResources().getStringArray(R.array.cell_level_cond_arrays);
        // Starts as "?" and is then replaced by the label that matches the current progress.
        String levelString = "?";
        
        if ( levelProgress < 0 && levelProgress > 4 )
        	levelString = "?";
        else
        	levelString = levelArray[levelProgress];
		
    	// For example, state 0, level 3 and include give "<first state> : <fourth level label>",
    	// then a line break and the include text.
    	return stateArray[stateSpinner.getSelectedItemPosition()] + " : " + levelString + "\n" + includeString;
    }
    
	/*************************************************
	 * onBackPressed
	 *************************************************/
	@Override
    public void onBackPressed()
	{
		super.onBackPressed();
		
		// The slide-right animation replaces the default exit animation.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
    
	/*************************************************
	 * onCancelButtonClick
	 *************************************************/
	public void onCancelButtonClick(View view)
	{
		// Send result
		setResult(RESULT_CANCELED, null);
		// setResult comes before finish so the cancel reaches the caller.
		finish();
		
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
	    switch(menuItem.getItemId()) {
	        case android.R.id.home:
	            // The arrow goes through onBackPressed, so it shares the back key's animation.
	            onBackPressed();
	            return true;

	        default:
	            return super.onOptionsItemSelected(menuItem);
	    }
	}
	
	public void onValidateButtonClick(View view)
	{
		// Validate and send the task
		Intent i = new Intent();
		i.putExtra("requestMode", 2);
		i.putExtra("requestType", CellLevelCondActivity.requestType);
		i.putExtra("itemTask", buildTaskCode());
		i.putExtra("itemDescription", buildDescription());
		// The hash and update flag are returned unchanged, so the caller can tell a new item from
		// an edited one.
		i.putExtra("itemHash", itemHash);
		i.putExtra("itemUpdate", itemUpdate);
		// The three raw values are sent back so that a later edit can restore the spinners and the
		// seek bar.
		i.putExtra("itemFields", collectFields());
		
		setResult(Activity.RESULT_OK, i);
		finish();
		
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
    @Override
    public void onResume() {
        super.onResume();
        
        // The permission warning for this task type is checked on every resume.
        showPermissionWarning(requestType);
    }
}
