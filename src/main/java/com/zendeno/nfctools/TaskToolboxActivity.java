package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;

import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

/**
 * Form that edits one toolbox state task: the caller passes the current item in the intent and
 * gets the chosen spinner position back as the result.
 */
public class TaskToolboxActivity extends BasePermissionActivity {

    /* UI components */
    private Spinner stateSpinner;

	
    /* Internal */
    private boolean itemUpdate = false;
    private String itemHash = null;

    /**
     * The same id goes into the result as requestType and selects which permission warning is
     * shown on resume.
     */
    private static final int TASK_TYPE = TaskType.TASK_CONFIG_TOOLBOX.id;
	 

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// Close this activity with animation 
		this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

    /**
     * Action UI cancel/up button event
     *
     * @param v : The View object that trigger the event
     */
	public void onCancelButtonClick(View v) {
		setResult(RESULT_CANCELED, null);
		
		// Close this activity with animation
		this.finish();
		this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	 

    /**
     * Extract data from original intent to load item content
     */
	private void loadItem() {
		final Intent callerIntent = getIntent();
		
		// Extract original intent data
        this.itemUpdate = callerIntent.getBooleanExtra("itemUpdate", false);
        this.itemHash = callerIntent.getStringExtra("itemHash");
        
        // Fields are restored only when editing an existing item with a hash; a new item keeps the
        // spinner's default selection.
        if(this.itemUpdate && this.itemHash != null) {
        	// Recover the Hashmap
            @SuppressWarnings("unchecked")
			final HashMap<String, String> itemFields = (HashMap<String, String>) callerIntent.getSerializableExtra("itemFields");
            if(itemFields != null) {
            	// field1 holds the spinner position as text, exactly as written by collectFields,
            	// so the saved value comes back to the same entry.
            	TextFieldUtils.setValue(this.stateSpinner, itemFields.get("field1"));
            }
        }

	}
	 

    /**
     * Get all form fields and return theirs values in a Map
     * @return All fields values in a Map<String, String>
     */
	private HashMap<String, String> collectFields() {
		HashMap<String, String> fieldsValues = new HashMap<String, String>();

		fieldsValues.put("field1", String.valueOf(this.stateSpinner.getSelectedItemPosition()));

		return fieldsValues;
	}
	 

    /**
     * Action UI validate button event : analyze or prepare fields data to return to caller activity
     *
     * @param v : The View object that trigger the event
     */
	public void onValidateButtonClick(View v) {
 
        // Spinner position storage
        final String state = String.valueOf(this.stateSpinner.getSelectedItemPosition());
		
		if(!state.isEmpty()) {

	        Intent returnIntent = new Intent();
	        returnIntent.putExtra("requestMode", 2);
	        
	        // Prepare returning result :
	        //   Request type
	        returnIntent.putExtra("requestType", TASK_TYPE);
	        
	        //	 Item properties
	        returnIntent.putExtra("itemTask", state);
	        // The position indexes state_arrays directly, so the spinner entries and this array
	        // must stay the same length and order.
	        returnIntent.putExtra("itemDescription", getResources().getStringArray(R.array.state_arrays)[stateSpinner.getSelectedItemPosition()]);
	        // The hash and update flag go back unchanged so the caller can find and replace the
	        // item being edited.
	        returnIntent.putExtra("itemHash", itemHash);
	        returnIntent.putExtra("itemUpdate", itemUpdate);
	        returnIntent.putExtra("itemFields", collectFields());
	
	        // Set the result
	        setResult(RESULT_OK, returnIntent);
			
			// Close this activity with animation
			this.finish();
			this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		} else {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
		}
    }


	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_toolbox_state);

        // Set form orientation
        this.setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));
       
        // Add self action bar to get backward button
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.my_awesome_toolbar);
        // The navigation icon is set before the toolbar becomes the action bar; its click arrives
        // as android.R.id.home.
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        this.setSupportActionBar(toolbar);
        
        // Initialize UI components
        this.stateSpinner = (Spinner) this.findViewById(R.id.state_spinner);
        
        // Fill UI components value
        this.loadItem();
	}
    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            	onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    
    @Override
    public void onResume() {
    	super.onResume();;
    	// This check runs on every resume, so the warning follows permissions changed while the
    	// form was in the background.
    	showPermissionWarning(TASK_TYPE);
    }

}
