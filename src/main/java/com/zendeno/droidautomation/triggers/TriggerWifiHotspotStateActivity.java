/*
 * Edits one trigger on the Wi-Fi hotspot state, chosen in a single spinner. When opened for an
 * existing item, loadItem restores the spinner from the launching intent's field map. On validate,
 * the spinner position becomes the trigger value and the field1 entry, and the matching
 * trigger_state_arrays entry becomes the description. The launcher's hash and update flag travel
 * back with them in the result intent. Cancel, back and the toolbar arrow all close with the same
 * slide-right animation.
 */
package com.zendeno.droidautomation.triggers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;

import com.zendeno.droidautomation.R;
import com.zendeno.droidautomation.model.TriggerType;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.CoreSettings;

import java.util.HashMap;

public class TriggerWifiHotspotStateActivity extends AppCompatActivity
{
    /**
     * Identifies this result as the Wi-Fi hotspot state trigger type to the caller.
     */
    private static final int requestType = TriggerType.TRIGGER_WIFI_HOTSPOT_STATE.typeValue;

    /**
     * Its selected position is the only data this screen produces.
     */
    private Spinner stateSpinner;
    /**
     * Set by loadItem from the launching intent and returned unchanged in the result.
     */
    private boolean isUpdate = false;
    /**
     * Null for a new item and passed back as is.
     */
    private String itemHash = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trigger_wifi_hotspot_state);

        // Forcer l'orientation de l'écran
        setRequestedOrientation(CoreSettings.getInstance().getDefaultStatus(getApplicationContext()));

        Toolbar myAwesomeToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        myAwesomeToolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(myAwesomeToolbar);

        // champ
        stateSpinner = (Spinner) findViewById(R.id.state_spinner);

        // Building filling the activity's fields

        loadItem();

    }

    // ---------------------------------------------------------------------------------------------
    // Chargement des champs de l'activité
    // ---------------------------------------------------------------------------------------------

    private void loadItem()
    {
        // Load item content
        Intent _triggerIntent = this.getIntent();

        // Missing extras default to a new item, so the spinner keeps its layout default.
        isUpdate = _triggerIntent.getBooleanExtra("itemUpdate", false);
        itemHash = _triggerIntent.getStringExtra("itemHash");

        // Restoring needs both the update flag and a hash.
        if (isUpdate && itemHash != null)
        {
            // Récupération des champs
            @SuppressWarnings("unchecked")
            HashMap<String, String> args = (HashMap<String, String>) _triggerIntent.getSerializableExtra("itemFields");

            // field1 is the position string written by buildFields; with no map the spinner is
            // left as it is.
            if (args != null)
            {
                //Affection des valeurs des champs
                TextFieldUtils.setValue(stateSpinner, args.get("field1"));
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Gestion des listeners
    // ---------------------------------------------------------------------------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The toolbar arrow reuses onBackPressed so it shares the slide-right exit.
        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Example: position 0 gives the trigger "0" and the description at index 0 of
     * trigger_state_arrays.
     */
    public void onValidateButtonClick(View view)
    {
        // Récupération de la valeur
        String stateValue = String.valueOf(stateSpinner.getSelectedItemPosition());

        // Contrôle le champ
        if (!stateValue.isEmpty())
        {
            // Construction de l'intent
            Intent resultIntent = new Intent();

            resultIntent.putExtra("requestMode", 1);
            resultIntent.putExtra("requestType", TriggerWifiHotspotStateActivity.requestType);
            resultIntent.putExtra("itemTrigger", stateValue);
            // The description is looked up with the same position, so the array's order must match
            // the spinner's entries.
            resultIntent.putExtra("itemDescription", getResources().getStringArray(R.array.trigger_state_arrays)[stateSpinner.getSelectedItemPosition()]);
            resultIntent.putExtra("itemHash", itemHash);
            resultIntent.putExtra("itemUpdate", isUpdate);

            // Construction du HashMap contenant les valeurs des champs
            HashMap<String, String> fieldsMap = buildFields();

            // Ajout des champs dans l'intent
            resultIntent.putExtra("itemFields", fieldsMap);

            // On définit le résultat de l'activité
            setResult(RESULT_OK, resultIntent);

            // on ferme l'activité
            finish();

            // Transition
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
        else
        {
            // Champs incorrects
            DialogUtils.showMessage(this, this.getString(R.string.err_some_fields_are_incorrect));
        }
    }

    public void onCancelButtonClick(View view)
    {
        // Returns RESULT_CANCELED with no intent, so the caller gets no extras.
        setResult(RESULT_CANCELED, null);
        finish();

        // Transition
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed finishes the activity; the animation is then set for its exit.
        super.onBackPressed();

        // Transition
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    // ---------------------------------------------------------------------------------------------

    private HashMap<String, String> buildFields()
    {
        // Holds only field1, the same position string used as the trigger value.
        HashMap<String, String> _fieldsMap = new HashMap<>();

        // Construction du HashMap contenant les valeurs des champs
        _fieldsMap.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));

        return _fieldsMap;
    }

}
