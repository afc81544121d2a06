/*
 * Lets the user define a trigger on a user variable: a variable name, a state chosen from a
 * spinner and, optionally, content the variable should hold. onCreate wires the views, limits the
 * name to letters and digits in upper case, and ties the spinner and checkbox to the visibility of
 * the content section. It then calls loadFields to restore earlier values. The name can also be
 * filled from a variable picker started with an implicit intent; its answer arrives in
 * onActivityResult. On validate, the state position, name and content are joined with "|" into the
 * trigger value and returned with a readable description and the raw field values.
 */
package com.zendeno.droidautomation.triggers;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.zendeno.droidautomation.R;
import com.zendeno.droidautomation.model.TriggerType;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.CoreSettings;

import java.util.HashMap;

public class TriggerUserVarChangedActivity extends AppCompatActivity {

	// Constantes
	private static final int triggerType = TriggerType.TRIGGER_USERVAR_CHANGED.typeValue;	
	
	// Composants
	private EditText varNameEdit;
	/**
	 * Spinner position 0 is the only one that shows the content section.
	 */
	private Spinner stateSpinner;
	private CheckBox contentCheckBox;
	private EditText varContentEdit;
	/**
	 * Holds the content checkbox and content field; it is hidden with GONE whenever the state is
	 * not 0.
	 */
	private LinearLayout contentLayout;
	/**
	 * Holds only the content field; it is hidden with INVISIBLE, so it keeps its space while the
	 * checkbox is unchecked.
	 */
	private LinearLayout varContentLayout;
    private boolean isUpdate = false;
	private String itemHash = null;
	
	
	
	// ***************************************************************************
	// setContentVisible
	// ***************************************************************************
	private void setContentVisible(boolean val) {
		
		// Si visible
		if (val) {
			contentLayout.setVisibility(View.VISIBLE);
		} else {
			// Hiding also unchecks the box and clears the text, so content entered before hiding
			// is not returned. If the box was checked, unchecking it fires the checkbox listener,
			// which hides the inner field too.
			contentLayout.setVisibility(View.GONE);
			contentCheckBox.setChecked(false);
			varContentEdit.setText("");
		}
		
	}
	
	
	
	// ***************************************************************************
	// setVarContentVisible
	// ***************************************************************************
	private void setVarContentVisible(boolean val) {
		
		// Si visible
		if (val) {
			varContentLayout.setVisibility(View.VISIBLE);
		} else {
			// Clearing the text means unchecking the box discards any content already typed.
			varContentLayout.setVisibility(View.INVISIBLE);
			varContentEdit.setText("");
		}
		
	}	
	
	
	
	// ***************************************************************************
	// loadFields
	// Permet de charger les différents champs à partir des valeurs reçues
	// ***************************************************************************
	private void loadFields() {
		
		Intent intent = getIntent();
		isUpdate = intent.getBooleanExtra("itemUpdate", false);
		itemHash = intent.getStringExtra("itemHash");
		
		// Si modification
		if ((isUpdate) && (itemHash != null)) {
			
			HashMap<String, String> fieldValues = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
			
			if (fieldValues != null) {
				// The four keys follow collectFields: the name, the spinner position, the checkbox
				// state as "true" or "false", and the content.
				TextFieldUtils.setValue(varNameEdit, fieldValues.get("field1"));
				TextFieldUtils.setValue(stateSpinner, fieldValues.get("field2"));
				TextFieldUtils.setValue(contentCheckBox, fieldValues.get("field3"));
				TextFieldUtils.setValue(varContentEdit, fieldValues.get("field4"));	
			}
			
		}
	}

	
	
	// ***************************************************************************
	// collectFields
	// Permet de charger les valeurs des différents champs
	// ***************************************************************************
	private HashMap<String, String> collectFields() {
		
		HashMap<String, String> fieldValues = new HashMap<String, String>();
		
		fieldValues.put("field1", varNameEdit.getText().toString());
		fieldValues.put("field2", String.valueOf(stateSpinner.getSelectedItemPosition()));
		// String.valueOf stores the checkbox state as "true" or "false".
		fieldValues.put("field3", String.valueOf(contentCheckBox.isChecked()));
		fieldValues.put("field4", varContentEdit.getText().toString());	
		
		return fieldValues;
	}
	
	
	
	// ***************************************************************************
	// Event : onActivityResult
	// Récupére le résultat d'une activité
	// ***************************************************************************
	@Override	
    public void onActivityResult(int kRequestCode, int kResultCode, Intent kIntent) {
        super.onActivityResult(kRequestCode, kResultCode, kIntent);
        
        // Si la réponse est correcte
        if ((kResultCode == RESULT_OK) && (kIntent.hasExtra("kTargetField")) && (kIntent.hasExtra("kResultValue"))) { 	
        	
        	String resultValue = kIntent.getStringExtra("kResultValue");
        	String targetField = kIntent.getStringExtra("kTargetField");
        	// -1 is the default used when the answer carries no cursor position.
        	int selectionField = kIntent.getIntExtra("kSelectionField", -1);
        	
        	// Traitement de récupération de valeur
        	if ((resultValue != null) && (! resultValue.isEmpty()) && (targetField != null) && (! targetField.isEmpty())) {		
        		
        		// Si texte
        		if (("field1".equals(targetField))) {
        			
        			// With no cursor position, the stripped name is added to the end of the
        			// current text; with one, it replaces the whole text.
        			if (selectionField == -1) {
        				
        				// Strips the variable markers, e.g. "{VAR_COUNT}" becomes "COUNT".
        				resultValue = resultValue.replace("{VAR_", "");
        				resultValue = resultValue.replace("}", "");
        				
        	    		// setText passes through the filters set in onCreate, so the added text is
        	    		// upper-cased and must consist of letters and digits.
        	    		varNameEdit.setText(varNameEdit.getText().toString() + resultValue);
        	    		// Moves the cursor to the end of the combined text.
        	    		varNameEdit.setSelection(varNameEdit.length());
        	    		
        			} else {
        				
        				resultValue = resultValue.replace("{VAR_", "");
        				resultValue = resultValue.replace("}", "");
        				// The cursor is then placed after the new name, at its full length.
        				varNameEdit.setText(resultValue);
        				varNameEdit.setSelection(resultValue.length());
        			}
        		}
        	}
        }	
	}	
	
	
	
	// ***************************************************************************
	// Event : onBackPressed
	// ***************************************************************************
    @Override    
    public void onBackPressed() {   	
    	// This path sets no result, so the caller gets RESULT_CANCELED.
    	super.onBackPressed();
    	overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    
    
	// ***************************************************************************
	// Event : onOptionsItemSelected
	// ***************************************************************************
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The toolbar navigation icon arrives as the home item and is sent through onBackPressed
		// for the same exit animation.
		switch (item.getItemId()) {
			case android.R.id.home: {
				onBackPressed();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	
	// ***************************************************************************
	// Event : onCreate
	// ***************************************************************************
	@Override	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trigger_uservar_changed);
        setRequestedOrientation(CoreSettings.getInstance().getDefaultStatus(getApplicationContext()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);        
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);        
        setSupportActionBar(toolbar);		
		
		varNameEdit = (EditText) findViewById(R.id.myVarName);
		stateSpinner = (Spinner) findViewById(R.id.state_spinner);
		contentCheckBox = (CheckBox) findViewById(R.id.checkBoxContent);
		varContentEdit = (EditText) findViewById(R.id.myVarContent);
		contentLayout = (LinearLayout) findViewById(R.id.myLayoutContent);
		varContentLayout = (LinearLayout) findViewById(R.id.myLayoutVarContent);
		
		// Filtre : lettres et chiffres uniquement
		InputFilter filter = (source, start, end, dest, dstart, dend) -> {

			// A single character that is not a letter or digit rejects the whole inserted chunk;
			// for example, pasting "AB-1" inserts nothing. Returning null keeps the input as
			// typed.
			for (int i = start; i < end; i++) {

				if (!Character.isLetterOrDigit(source.charAt(i))) {

					return "";
				}
			}
			return null;
		};
	
		// Filters run in array order, so the character check sees the raw input and AllCaps then
		// upper-cases whatever is accepted.
		varNameEdit.setFilters(new InputFilter[] { filter, new InputFilter.AllCaps() });
		
		stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Position 0 shows the content section; any other position hides it and clears its
				// checkbox and text.
				if (position == 0){
					setContentVisible(true);
				} else {
					setContentVisible(false);
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		contentCheckBox.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {

			// Checking the box shows the content field; unchecking it hides the field and clears
			// its text.
			setVarContentVisible(isChecked);
		});
		
		// Chargement des champs
		loadFields();
		
		// After loadFields, visibility is set directly from the restored spinner and checkbox
		// state instead of waiting for listener callbacks.
		if (stateSpinner.getSelectedItemPosition() == 0){
			setContentVisible(true);
		} else {
			setContentVisible(false);
		}
    	
    	// This runs after the spinner step, which may already have unchecked the box and cleared
    	// the content.
    	if (contentCheckBox.isChecked()){
			setVarContentVisible(true);
		} else {
			setVarContentVisible(false);
		}
	}
	
	
	
	// ***************************************************************************
	// Event : onCancelButtonClick
	// Permet d'annuler les changements et de revenir à la dernière activité
	// ***************************************************************************
	public void onCancelButtonClick(View view) {
		
		// Returns RESULT_CANCELED with no data and the usual slide-right animation.
		setResult(RESULT_CANCELED, null);		
        finish();
    	overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        
	}	
	
	
	
	// ***************************************************************************
	// Event : onValidateButtonClick
	// Permet de valider les changements et de revenir à la dernière activité
	// ***************************************************************************
	@SuppressLint("DefaultLocale")
	public void onValidateButtonClick(View view) {
		
		String strTrigger;
		String strDescription;
		boolean fieldsAreCorrect = false;
		
		// Traitements
		int varState = stateSpinner.getSelectedItemPosition();
		boolean varCheckContent =  contentCheckBox.isChecked();
		String varName = varNameEdit.getText().toString();
		String varContent = varContentEdit.getText().toString();
		
		// Vérification des champs
		if (! varName.isEmpty()) {
						
			// Content is required only while the checkbox is checked. A checked box with empty
			// content is refused; an unchecked box with empty content is accepted.
			if (! varContent.isEmpty() || !varCheckContent) {
				
				fieldsAreCorrect = true;
			}
		}
				
		if (fieldsAreCorrect) {
			
			String[] triggerArray = getResources().getStringArray(R.array.trigger_uservar_changed_state_arrays);
			
			// Example: state 0, name "COUNT" and content "5" give "0|COUNT|5"; with no content the
			// value ends with "|".
			strTrigger = String.valueOf(varState) + "|" + varName + "|" + varContent;
			// The state position indexes the labels in trigger_uservar_changed_state_arrays, and
			// the name follows after " : ".
			strDescription = triggerArray[varState] + " : " + varName;
			
			// A content line is added on a new line only when content was entered.
			if (! varContent.isEmpty()) {
				strDescription +=  "\n" + getString(R.string.trigger_uservar_changed_content) + " : " + varContent;
			}

	        Intent intent = new Intent();
	        
	        intent.putExtra("requestMode", 1);
	        intent.putExtra("requestType", triggerType);
	        intent.putExtra("itemTrigger", strTrigger);
			intent.putExtra("itemDescription", strDescription);
	        intent.putExtra("itemHash", itemHash);
	        intent.putExtra("itemUpdate", isUpdate);
			intent.putExtra("itemFields", collectFields());
		    
		    // setResult must come before finish for the caller to receive the result; the
		    // transition after finish sets the exit animation.
		    setResult(RESULT_OK, intent);		    
		    finish();
		    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		    
		} else {
			// After a refusal the activity stays open so the user can fill in the missing fields.
			DialogUtils.showMessage(TriggerUserVarChangedActivity.this, getString(R.string.err_some_fields_are_empty));
		}
	}
	
	
	
	// ***************************************************************************
	// Event : onSelectVarsButtonClick1
	// ***************************************************************************
	public void onSelectVarsButtonClick1(View view) {
		
        Intent intent = new Intent();
        
        // The picker is found by its action alone; if no activity handles that action,
        // startActivityForResult throws and the catch shows a generic error.
        intent.setAction("com.zendeno.droidautomation.SELECT_USER_VARIABLE");
        
		try {	            
			
			intent.putExtra("kTargetField", "field1");
			// The cursor position is sent along with the target field. onActivityResult does not
			// check request code 1; it routes the answer by "kTargetField".
			intent.putExtra("kSelectionField", varNameEdit.getSelectionStart());		
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            
        } catch (Exception e) {
			DialogUtils.showMessage(TriggerUserVarChangedActivity.this, getString(R.string.error));
        }
	}
}
