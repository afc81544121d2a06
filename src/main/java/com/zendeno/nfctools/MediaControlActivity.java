/*
 * Shows a screen where the user picks one media control option from a spinner and hands the choice
 * back to the calling activity as a result intent. onCreate builds the toolbar and spinner, then
 * pre-selects the spinner from the launching intent when an existing item is being edited.
 * onResume shows the permission warning for this screen's task type. The validate handler packs
 * the spinner position, its label and the edit-state extras into a RESULT_OK intent, while cancel,
 * back and the toolbar home icon close the screen with a slide-right animation.
 */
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

public class MediaControlActivity extends BasePermissionActivity {

	/*************************************************************************************************/
	/*
	/*  Constantes
	/*
	/*************************************************************************************************/
	private static final int taskType = TaskType.TASK_SOUND_MEDIA_CONTROL_GG_MUSIC.id;

	/*************************************************************************************************/
	/*
	/*  Variables globales
	/*
	/*************************************************************************************************/
	private boolean itemUpdate = false;
	/**
	 * A null value marks a new item; whatever value came in is returned unchanged on validate, so
	 * the caller can match the result to the item it sent.
	 */
	private String itemHash = null;
	private Spinner stateSpinner;

	/*************************************************************************************************/
	/*
	/*  Reprise sur erreur
	/*
	/*************************************************************************************************/
	private void restoreItemState() {
		// Init reprise sur erreur
		Intent intent = getIntent();
		itemUpdate = intent.getBooleanExtra("itemUpdate", false);
		itemHash = intent.getStringExtra("itemHash");

		// The stored fields are read back only when the caller flagged an update and supplied a
		// hash, so a fresh item keeps the spinner's default selection.
		if (itemUpdate && itemHash != null) {

			// The cast is unchecked because getSerializableExtra returns a plain Serializable; it
			// relies on the caller sending the same map type that buildItemFields produces.
			@SuppressWarnings("unchecked")
			HashMap<String, String> itemFields = (HashMap<String, String>)intent.getSerializableExtra("itemFields");
			if (itemFields != null) {
				// field1 holds the spinner position as a string, for example "2", written by
				// buildItemFields on an earlier validate.
				TextFieldUtils.setValue(stateSpinner, itemFields.get("field1"));
			}

		}
	}

	/*************************************************************************************************/
	/*
	/*  Sauvegarde de l'état des champs de saisie
	/*
	/*************************************************************************************************/
	private HashMap<String, String> buildItemFields() {

		// Déclaration du dictionnaire
		HashMap<String, String> itemFields = new HashMap<String, String>();

		// Remplissage du dictionnaire
		itemFields.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));

		return itemFields;
	}

	/*************************************************************************************************/
	/*
	/*  Animation à la fermeture de l'activité
	/*
	/*************************************************************************************************/
	@Override
	public void onBackPressed() {

		super.onBackPressed();

		// Called after the activity finishes so the slide-right animation replaces the default
		// closing transition.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	/*************************************************************************************************/
	/*
	/*  Events handler
	/*
	/*************************************************************************************************/
	public void onCancelButtonClick(View view) {
		// The caller receives no data with a cancel, only the result code.
		setResult(RESULT_CANCELED, null);
		finish();

		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	/*************************************************************************************************/
	/*
	/*  Events handler
	/*
	/*************************************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Interface utilisateur
		setContentView(R.layout.task_media_control_gg_music);

		// Orientation par défaut
		setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

		// Replace default ActionBar with custom
		Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		// Giving the toolbar a navigation icon makes it report android.R.id.home, which
		// onOptionsItemSelected maps to back.
		myToolbar.setNavigationIcon(R.drawable.arrow_back_white);
		setSupportActionBar(myToolbar);

		// Spinner
		stateSpinner = (Spinner) findViewById(R.id.state_spinner);

		// Reprise sur erreur
		restoreItemState();

	}

	/*************************************************************************************************/
	/*
	/*  Action bar icons options menu select
	/*
	/*************************************************************************************************/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				// Navigation icon selected: same as back
				onBackPressed();
				// Routing home through onBackPressed gives it the same closing animation as the
				// back key.
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}

	}

	/*************************************************************************************************/
	/*
	/*  Events handler
	/*
	/*************************************************************************************************/
	@Override
	public void onResume() {

		super.onResume();

		// Ask permissions
		showPermissionWarning(taskType);
	}

	/*************************************************************************************************/
	/*
	/*  Events handler
	/*
	/*************************************************************************************************/
	public void onValidateButtonClick(View view) {

		// The task value is the zero-based spinner position, so picking the third entry gives "2".
		String itemTask = String.valueOf(stateSpinner.getSelectedItemPosition());

		// Parametres saisis ?
		if (! itemTask.isEmpty()) {

			// Initialisation des valeurs
			Intent theIntent = new Intent();
			// The caller reads these two extras to know what kind of item came back and in which
			// mode.
			theIntent.putExtra("requestMode", 2);
			theIntent.putExtra("requestType", taskType);

			theIntent.putExtra("itemTask", itemTask);
			// The label is taken from the string array at the same index as the selection, so with
			// position 2 it is the third array entry; the array needs at least as many entries as
			// the spinner offers.
			theIntent.putExtra("itemDescription", getResources().getStringArray(R.array.media_controls_arrays)[stateSpinner.getSelectedItemPosition()]);
			theIntent.putExtra("itemHash", itemHash);
			theIntent.putExtra("itemUpdate", itemUpdate);
			// The same position is also stored as field1, so passing this map back in itemFields
			// lets restoreItemState reselect it when the item is edited again.
			theIntent.putExtra("itemFields", buildItemFields());

			// Retour des valeurs (succès)
			setResult(RESULT_OK, theIntent);
			// finish runs before overridePendingTransition so the custom slide applies to this
			// closing transition.
			finish();

			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

		} else {
			// Avertissement : champs non remplis
			DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
		}

	}
}
