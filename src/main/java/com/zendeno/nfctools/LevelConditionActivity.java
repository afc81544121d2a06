/*
 * Holds the shared editor for level conditions: a subclass gives the task id through the
 * constructor and the top of the range through getMaxLevel, and may override formatLevel. onCreate
 * wires the mode spinner, the SeekBar with its label and the include/exclude spinner and sets the
 * defaults; restoreFields then replaces them when an item is edited. Validation packs the results
 * of buildTask, buildDescription and buildFields into the result intent, with the unchanged update
 * flag and hash.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;

import java.util.HashMap;

/**
 * @brief Base of the "level lower / greater than" conditions (battery, brightness, volumes). The
 * task value is "mode|level|selection": mode 0 lower than, 1 greater than (strict compare);
 * selection 0 exclude, 1 include.
 */
public abstract class LevelConditionActivity extends BasePermissionActivity
{
	/**
	 * The task ID
	 */
	private final int requestType;

	/**
	 * Spinner field used to save the "included or excluded" selection.
	 */
	private Spinner includeExcludeSpinner;

	/**
	 * Lower than / greater than (level_state_arrays).
	 */
	private Spinner modeSpinner;

	/**
	 * Label that shows the SeekBar level through formatLevel.
	 */
	private TextView levelText;
	private SeekBar levelSeekBar;

	/**
	 * Set from the launching intent and returned unchanged on validate, so the caller can tell a
	 * new item from an edited one.
	 */
	private boolean updating = false;
	/**
	 * null for a new item.
	 */
	private String itemHash = null;

	protected LevelConditionActivity(int requestType)
	{
		// Fixed at construction; onResume and the result intent both use it.
		this.requestType = requestType;
	}

	/**
	 * Highest level the SeekBar offers.
	 */
	protected abstract int getMaxLevel();

	/**
	 * Text shown for a level, on screen and in the description.
	 */
	protected String formatLevel(int level)
	{
		// The default is the plain number, so 40 gives "40"; subclasses may override it for other
		// text.
		return String.valueOf(level);
	}

	//==============================================================================================

	/**
	 * Restores the field values when an existing item is edited.
	 */
	private void restoreFields()
	{
		Intent intentData = getIntent();
		this.updating = intentData.getBooleanExtra("itemUpdate", false);
		this.itemHash = intentData.getStringExtra("itemHash");

		// Both the update flag and a hash are needed, otherwise the defaults remain.
		if (this.updating && (this.itemHash != null)) // Update mode
		{
			@SuppressWarnings("unchecked")
			HashMap<String, String> fields =
					(HashMap<String, String>)intentData.getSerializableExtra("itemFields");
			if (fields != null)
			{
				TextFieldUtils.setValue(this.modeSpinner,           fields.get("field1"));
				// The SeekBar is restored with getMaxLevel passed along, the same range that
				// onCreate sets.
				TextFieldUtils.setValue(this.levelSeekBar,          fields.get("field2"), getMaxLevel());
				TextFieldUtils.setValue(this.includeExcludeSpinner, fields.get("field3"));
			}
		}
	}

	/**
	 * Collects the field values so they can be restored when editing
	 */
	private HashMap<String, String> buildFields()
	{
		HashMap<String, String> fields = new HashMap<>();
		// Positions and progress are stored as text under the keys that restoreFields reads.
		fields.put("field1", String.valueOf(this.modeSpinner.getSelectedItemPosition()));
		fields.put("field2", String.valueOf(this.levelSeekBar.getProgress()));
		fields.put("field3", String.valueOf(this.includeExcludeSpinner.getSelectedItemPosition()));
		return fields;
	}

	/**
	 * Builds the task value: "mode|level|selection", e.g. "0|20|1" for "lower than 20, include".
	 */
	private String buildTask()
	{
		// Progress ranges from 0 to getMaxLevel; for example, greater than, 80 and exclude give
		// "1|80|0".
		return String.valueOf(this.modeSpinner.getSelectedItemPosition())
				+ "|" + String.valueOf(this.levelSeekBar.getProgress())
				+ "|" + String.valueOf(this.includeExcludeSpinner.getSelectedItemPosition());
	}

	/**
	 * Builds the description shown for the task.
	 */
	private String buildDescription()
	{
		// 0: exclude ; 1: include
		String includeExclude = getString(R.string.cond_desc_exclude);
		// Any position other than 1 reads as exclude.
		if (this.includeExcludeSpinner.getSelectedItemPosition() == 1)
			includeExclude = getString(R.string.cond_desc_include);

		// Uses the spinner's shown text, then formatLevel of the progress, then the include or
		// exclude text; for example, the lower-than entry followed by " 20 : ".
		return this.modeSpinner.getSelectedItem().toString() + " "
				+ formatLevel(this.levelSeekBar.getProgress()) + " : " + includeExclude;
	}

	//==============================================================================================

	/**
	 * Back button.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	/**
	 * Cancel button. Exit the activity.
	 *
	 * @param v The view object that triggered this method
	 */
	public void onCancelButtonClick(View v)
	{
		// Returns a cancel result without data.
		setResult(RESULT_CANCELED, null);
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	/**
	 * onCreate method. The activity is being created.
	 *
	 * @param savedInstanceState Activity State
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_cond_level);
		setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

		// Toolbar
		Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		myToolbar.setNavigationIcon(R.drawable.arrow_back_white);
		setSupportActionBar(myToolbar);

		this.modeSpinner = (Spinner) findViewById(R.id.mySpinner);
		this.levelText = (TextView) findViewById(R.id.myPercent);
		this.levelSeekBar = (SeekBar) findViewById(R.id.mySeekbar);
		// These ids must exist in task_cond_level; the listener below needs levelText to be found
		// first.
		this.includeExcludeSpinner = (Spinner) findViewById(R.id.myIncExcSpinner);

		// The label follows the bar, also for the values set below.
		this.levelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Called for user moves and also for setProgress calls that change the value.
				levelText.setText(formatLevel(progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		});

		// Defaults: middle of the range, include
		int maxLevel = getMaxLevel();
		// Max is set before progress because setProgress clamps to the current max, which is 100
		// by default; with a max of 255, the 127 set below would otherwise become 100.
		this.levelSeekBar.setMax(maxLevel);
		// Integer half, so a max of 15 gives 7.
		this.levelSeekBar.setProgress(maxLevel / 2);
		// setProgress does not call the listener when the value is unchanged (e.g. 0).
		this.levelText.setText(formatLevel(this.levelSeekBar.getProgress()));
		this.includeExcludeSpinner.setSelection(1);

		// Runs after the defaults are set, so restored values replace them when editing.
		restoreFields();
	}

	/**
	 * Callback to handle click events on the action bar.
	 *
	 * @param item Item clicked
	 * @return true if the event was handled
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
			// Returning true marks the home click as handled, so the default action bar handling
			// is skipped.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Checked on every resume, for the subclass's task id.
		showPermissionWarning(this.requestType);
	}

	/**
	 * Validate button. Save the configuration and exit the activity. The spinners and the bar
	 * always hold a value, so there is nothing to refuse.
	 *
	 * @param v The view object that triggered this method
	 */
	public void onValidateButtonClick(View v)
	{
		// Result extras: requestMode 2, the task id, the task text, the description, the unchanged
		// hash and flag, and the field map.
		Intent it = new Intent();
		it.putExtra("requestMode", 2);
		it.putExtra("requestType", this.requestType);
		it.putExtra("itemTask", buildTask());
		it.putExtra("itemDescription", buildDescription());
		it.putExtra("itemHash", this.itemHash);
		it.putExtra("itemUpdate", this.updating);
		it.putExtra("itemFields", buildFields());
		setResult(RESULT_OK, it);
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
