/*
 * Edits one trigger that fires on connecting to a named Wi-Fi network, identified by its SSID. The
 * SSID is typed or chosen through an implicit SELECT_WIFI_NETWORK action, and onActivityResult
 * copies the returned name into the input. When the launching intent marks an update with a hash,
 * loadItem restores the SSID from its field map. On validate, a non-empty SSID is returned as
 * trigger and description, together with the hash and update flag. From API 27 up, a warning and a
 * help button appear; the help page opens in French or English depending on the device language.
 */
package com.zendeno.droidautomation.triggers;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendeno.droidautomation.R;
import com.zendeno.droidautomation.model.TriggerType;
import com.zendeno.libs.commons.BaseLauncher;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.CoreSettings;

import java.util.HashMap;
import java.util.Locale;

public class TriggerWifiNetworkActivity extends AppCompatActivity
{
    /**
     * Identifies this result as the Wi-Fi connected trigger type to the caller.
     */
    private static final int requestType = TriggerType.TRIGGER_WIFI_NETWORK_CONNECTED.typeValue;
    /**
     * Sole input; its text becomes the trigger value, the description and field1.
     */
    private EditText ssidInput;
    /**
     * Read from the launching intent and echoed in the result.
     */
    private boolean isUpdate = false;
    /**
     * Null for a new item; returned unchanged in the "itemHash" extra.
     */
    private String itemHash = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trigger_wifi_network);

        // Forcer l'orientation de l'écran
        setRequestedOrientation(CoreSettings.getInstance().getDefaultStatus(getApplicationContext()));

        Toolbar myAwesomeToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        myAwesomeToolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(myAwesomeToolbar);

        // Must be looked up after setContentView; loadItem and both click handlers read it.
        ssidInput = (EditText) findViewById(R.id.mySSID);

        // enable bug warning from Android 8.1 (API 27)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
        {
            // On Android 8.1 (API 27) and later the warning text and its help button are made
            // visible; earlier versions keep the layout's visibility.
            TextView warningBug = (TextView) findViewById(R.id.warning_bug);
            Button warningButton = (Button) findViewById(R.id.warning_button);

            warningBug.setVisibility(View.VISIBLE);
            warningButton.setVisibility(View.VISIBLE);
        }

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

        // Without extras the screen starts as a new item and restores nothing.
        isUpdate = _triggerIntent.getBooleanExtra("itemUpdate", false);
        itemHash = _triggerIntent.getStringExtra("itemHash");

        // Both the update flag and the hash are needed before the field map is read.
        if (isUpdate && itemHash != null)
        {
            // Récupération des champs
            @SuppressWarnings("unchecked")
            HashMap<String, String> args = (HashMap<String, String>) _triggerIntent.getSerializableExtra("itemFields");

            // A missing field map leaves the SSID input unchanged.
            if (args != null)
            {
                //Affection des valeurs des champs
                TextFieldUtils.setValue(ssidInput, args.get("field1"));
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

        // android.R.id.home is the toolbar arrow set in onCreate; it goes through onBackPressed
        // for the animation.
        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Picks the help page from the device language and hands it to BaseLauncher.openUrl.
     */
    public void onHelpButtonClick(View view)
    {
        // Création de l'URL
        String urlHelp = "https://www.help-center.example/en/more/wiki/apps/why-the-location-service-is-required-to-determine-wifi-name.html";

        // Récupération de la langue de l'appareil
        Locale locale = getResources().getConfiguration().locale;
        // Only the language code is compared, so any French region counts as "fr".
        String locale_language = locale.getLanguage();

        // Any language other than "fr" keeps the English page.
        if (locale_language.equals("fr"))
        {
            urlHelp = "https://www.help-center.example/more/wiki/apps/pourquoi-la-localisation-est-necessaire-pour-determiner-le-nom-du-wi-fi.html";
        }

        // On ouvre l'URL
        BaseLauncher.openUrl(urlHelp);
    }

    /**
     * The SSID is used verbatim for the trigger, the description and field1; an empty field shows
     * an error and the screen stays open.
     */
    public void onValidateButtonClick(View view)
    {
        // Récupération du SSID
        String mySSID = ssidInput.getText().toString();

        // Contrôle les champs
        if (!mySSID.isEmpty())
        {
            // Construction de l'intent
            Intent resultIntent = new Intent();

            // requestMode is the constant 1; the type, SSID, hash and update flag are packed with
            // it.
            resultIntent.putExtra("requestMode", 1);
            resultIntent.putExtra("requestType", TriggerWifiNetworkActivity.requestType);
            resultIntent.putExtra("itemTrigger", mySSID);
            resultIntent.putExtra("itemDescription", mySSID);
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
        // The caller gets RESULT_CANCELED with no intent and therefore no extras.
        setResult(RESULT_CANCELED, null);
        finish();

        // Transition
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onBackPressed()
    {
        // The animation is set after super.onBackPressed has finished the activity, so it applies
        // to this exit.
        super.onBackPressed();

        // Transition
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onSelectWiFiSSIDClick(View view)
    {
        // Intent implicite
        Intent i = new Intent();
        // Implicit action: any activity declaring it is started to pick a network.
        i.setAction("com.zendeno.droidautomation.SELECT_WIFI_NETWORK");

        try
        {
            // If no activity handles the action, the launch throws and a generic error message is
            // shown.
            startActivityForResult(i, 1);
        }
        catch (Exception e)
        {
            DialogUtils.showMessage(this, this.getString(R.string.error));
        }
    }

    // ---------------------------------------------------------------------------------------------

    private HashMap<String, String> buildFields()
    {
        // Holds only field1, the raw SSID, which loadItem reads back when editing.
        HashMap<String, String> _fieldsMap = new HashMap<>();

        // Construction du HashMap contenant les valeurs des champs
        _fieldsMap.put("field1", ssidInput.getText().toString());

        return _fieldsMap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK)
        {
            // Only request code 1, sent by onSelectWiFiSSIDClick, is handled.
            if (requestCode == 1)
            {
                String mySSID = data.getStringExtra("WiFiSSID");

                // A null or empty "WiFiSSID" keeps the current text; otherwise the new SSID
                // replaces it with the cursor at its end.
                if (mySSID != null && !mySSID.isEmpty())
                {
                    ssidInput.setText(mySSID);
                    ssidInput.setSelection(mySSID.length());
                }
            }
        }
    }

}
