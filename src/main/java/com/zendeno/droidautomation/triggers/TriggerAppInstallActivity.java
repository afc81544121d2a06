/*
 * Edits one app-install trigger: the user types a package name or picks one through
 * ChoosePackageActivity, and chooses an install type in a spinner. When the activity is opened for
 * an existing item, loadItem refills both widgets from the launching intent. On validate,
 * buildTrigger, buildDescription and buildFields each read the same two widgets and pack a
 * "package|position" trigger, a readable description and a field map into the result intent. That
 * intent also echoes back the hash and update flag taken from the launcher. Cancel, back and the
 * toolbar arrow all close with the same slide-right animation.
 */
package com.zendeno.droidautomation.triggers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.zendeno.droidautomation.R;
import com.zendeno.droidautomation.model.TriggerType;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.CoreSettings;
import com.zendeno.nfctools.ChoosePackageActivity;

import java.util.HashMap;

public class TriggerAppInstallActivity extends AppCompatActivity
{
    /**
     * Sent back as the "requestType" extra so the caller can tell which trigger kind this result
     * describes.
     */
    private static final int requestType = TriggerType.TRIGGER_APP_INSTALL.typeValue;

    private EditText packageInput;
    private Spinner installTypeSpinner;
    /**
     * Set only by loadItem from the launching intent and echoed unchanged in the result, so the
     * caller can tell an edit from a new item.
     */
    private boolean isUpdate = false;
    /**
     * Stays null for a new item; null is then returned as the "itemHash" extra.
     */
    private String itemHash = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below, or they find nothing.
        setContentView(R.layout.trigger_app_install);

        // Forcer l'orientation de l'écran
        setRequestedOrientation(CoreSettings.getInstance().getDefaultStatus(getApplicationContext()));

        // The navigation icon set here is reported to onOptionsItemSelected as android.R.id.home.
        Toolbar myAwesomeToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        myAwesomeToolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(myAwesomeToolbar);

        // champs
        packageInput = (EditText) findViewById(R.id.myAppRecord);
        installTypeSpinner = (Spinner) findViewById(R.id.state_spinner);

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

        // With no extras, the defaults leave this as a new item and skip any restore.
        isUpdate = _triggerIntent.getBooleanExtra("itemUpdate", false);
        itemHash = _triggerIntent.getStringExtra("itemHash");

        // Fields are restored only when the item is being edited and has a hash; otherwise the
        // widgets keep their layout defaults.
        if (isUpdate && itemHash != null)
        {
            // Récupération des champs
            @SuppressWarnings("unchecked")
            HashMap<String, String> args = (HashMap<String, String>) _triggerIntent.getSerializableExtra("itemFields");

            // A missing map leaves the widgets untouched rather than failing.
            if (args != null)
            {
                //Affection des valeurs des champs
                TextFieldUtils.setValue(packageInput, args.get("field1"));
                // field2 holds the spinner position written by buildFields as a decimal string,
                // for example "1".
                TextFieldUtils.setValue(installTypeSpinner, args.get("field2"));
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

        // Routing the arrow through onBackPressed gives it the same slide-right exit as the back
        // key.
        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onValidateButtonClick(View view)
    {
        String triggerValue, triggerDesc;

        // Récupération et construction de la valeur
        triggerValue = buildTrigger();

        // buildTrigger returns null when the package is empty, after already showing its own
        // "fields are empty" message.
        if (triggerValue == null || triggerValue.isEmpty())
        {
            // Champs incorrects
            DialogUtils.showMessage(this, this.getString(R.string.err_some_fields_are_incorrect));
        }
        else
        {
            // Construction de la description
            triggerDesc = buildDescription();

            // Construction de l'intent
            Intent resultIntent = new Intent();

            // requestMode is always the constant 1 on this path; the trigger, description and
            // field map built from the widgets travel with it.
            resultIntent.putExtra("requestMode", 1);
            resultIntent.putExtra("requestType", TriggerAppInstallActivity.requestType);
            resultIntent.putExtra("itemTrigger", triggerValue);
            resultIntent.putExtra("itemDescription", triggerDesc);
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
    }

    /**
     * The caller gets RESULT_CANCELED with no data, so none of the item extras are returned.
     */
    public void onCancelButtonClick(View view)
    {
        setResult(RESULT_CANCELED, null);
        finish();

        // Transition
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed finishes the activity; the slide animation is applied afterwards to
        // this exit.
        super.onBackPressed();

        // Transition
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onSelectPackageButtonClick(View view)
    {
        Intent i = new Intent(this, ChoosePackageActivity.class);
        // Request code 1; the picked package comes back through onActivityResult.
        startActivityForResult(i, 1);

        // Transition
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    //----------------------------------------------------------------------------------------------

    private HashMap<String, String> buildFields()
    {
        HashMap<String, String> _fieldsMap = new HashMap<>();

        // Construction du HashMap contenant les valeurs des champs
        _fieldsMap.put("field1", packageInput.getText().toString());
        // The position is stored as text, for example position 2 becomes "2", which loadItem later
        // passes back to the spinner.
        _fieldsMap.put("field2", String.valueOf(installTypeSpinner.getSelectedItemPosition()));

        return _fieldsMap;
    }

    private String buildDescription()
    {
        // Construction de la description
        String[] packageInstallArrays = getResources().getStringArray(R.array.trigger_app_install_arrays);

        // Example: position 1 with package "x.y.z" gives the array's entry at index 1, a newline,
        // then "x.y.z".
        return packageInstallArrays[installTypeSpinner.getSelectedItemPosition()] + "\n" + packageInput.getText().toString();
    }

    private String buildTrigger()
    {
        // Construction de la valeur du déclencheur : "package|type"
        String triggerValue, installType;
        String packageName;

        // Installation value
        installType = String.valueOf(installTypeSpinner.getSelectedItemPosition());

        // Récupération du package
        packageName = packageInput.getText().toString();

        // An empty package is rejected here; the spinner always has a position, so only the text
        // field is checked.
        if (packageName.isEmpty())
        {
            DialogUtils.showMessage(this, this.getString(R.string.err_some_fields_are_empty));

            return null;
        }
        else
        {
            // Example: package "x.y.z" with spinner position 0 gives "x.y.z|0".
            triggerValue = packageName + "|" + installType;
        }

        return triggerValue;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK)
        {
            // The picker returns the name in the "packageName" extra; the cursor is then placed
            // after its last character.
            String packageName = data.getStringExtra("packageName");

            packageInput.setText(packageName);
            packageInput.setSelection(packageName.length());
        }
    }

}
