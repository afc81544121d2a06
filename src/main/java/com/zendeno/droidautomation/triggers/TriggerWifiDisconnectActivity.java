/*
 * Edits one trigger that fires on disconnecting from a named Wi-Fi network, identified by its
 * SSID. The SSID can be typed or picked through an implicit SELECT_WIFI_NETWORK action whose
 * result fills the input in onActivityResult. When opened for an existing item, loadItem restores
 * the SSID from the launching intent's field map. On validate, a non-empty SSID becomes both the
 * trigger value and the description, and it returns with the launcher's hash and update flag. On
 * API 27 and above, a warning and a help button are shown; the help button opens a French or
 * English page depending on the device language.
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

public class TriggerWifiDisconnectActivity extends AppCompatActivity
{
    /**
     * Identifies this result as the Wi-Fi disconnected trigger type to the caller.
     */
    private static final int requestType = TriggerType.TRIGGER_WIFI_NETWORK_DISCONNECTED.typeValue;
    /**
     * Sole input; its text is the trigger value, the description and field1 alike.
     */
    private EditText ssidInput;
    /**
     * Read from the launching intent in loadItem and returned unchanged in the result.
     */
    private boolean isUpdate = false;
    /**
     * Null for a new item; passed back as is in the "itemHash" extra.
     */
    private String itemHash = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trigger_wifi_disconnect);

        // Forcer l'orientation de l'écran
        setRequestedOrientation(CoreSettings.getInstance().getDefaultStatus(getApplicationContext()));

        Toolbar myAwesomeToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        myAwesomeToolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(myAwesomeToolbar);

        // champ SSID
        ssidInput = (EditText) findViewById(R.id.mySSID);

        // enable bug warning from Android 8.1 (API 27)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
        {
            // Only on Android 8.1 (API 27) and later are the warning text and its help button made
            // visible; on older versions they keep whatever visibility the layout gives them.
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

        // Missing extras default to a new item, so nothing is restored.
        isUpdate = _triggerIntent.getBooleanExtra("itemUpdate", false);
        itemHash = _triggerIntent.getStringExtra("itemHash");

        // Restoring needs both the update flag and a hash; either missing leaves the SSID field as
        // the layout sets it.
        if (isUpdate && itemHash != null)
        {
            // Récupération des champs
            @SuppressWarnings("unchecked")
            HashMap<String, String> args = (HashMap<String, String>) _triggerIntent.getSerializableExtra("itemFields");

            // Without a field map the input is left empty rather than failing.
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

        // The toolbar arrow arrives as android.R.id.home and reuses onBackPressed for its
        // animation.
        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the help page through BaseLauncher.openUrl, choosing the page from the device
     * language.
     */
    public void onHelpButtonClick(View view)
    {
        // Création de l'URL
        String urlHelp = "https://www.help-center.example/en/more/wiki/apps/why-the-location-service-is-required-to-determine-wifi-name.html";

        // Récupération de la langue de l'appareil
        Locale locale = getResources().getConfiguration().locale;
        // getLanguage returns only the language code, so every French locale, for example French
        // in Canada, yields "fr".
        String locale_language = locale.getLanguage();

        // Only "fr" gets the French page; every other language keeps the English one.
        if (locale_language.equals("fr"))
        {
            urlHelp = "https://www.help-center.example/more/wiki/apps/pourquoi-la-localisation-est-necessaire-pour-determiner-le-nom-du-wi-fi.html";
        }

        // On ouvre l'URL
        BaseLauncher.openUrl(urlHelp);
    }

    /**
     * The typed or picked SSID is used as is for the trigger, the description and field1; an empty
     * field shows an error and leaves the screen open.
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

            // requestMode is the constant 1; the caller also receives the type, the SSID twice,
            // the hash and the update flag.
            resultIntent.putExtra("requestMode", 1);
            resultIntent.putExtra("requestType", TriggerWifiDisconnectActivity.requestType);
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
        // Returns RESULT_CANCELED with no intent, so the caller receives no extras.
        setResult(RESULT_CANCELED, null);
        finish();

        // Transition
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed ends the activity before the slide-right animation is set for its
        // exit.
        super.onBackPressed();

        // Transition
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onSelectWiFiSSIDClick(View view)
    {
        // Intent implicite
        Intent i = new Intent();
        // Implicit action: whichever activity declares it is started to choose a network.
        i.setAction("com.zendeno.droidautomation.SELECT_WIFI_NETWORK");

        try
        {
            // If nothing resolves the action, startActivityForResult throws and a generic error
            // message is shown instead.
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
        // Holds only field1, the raw SSID, which loadItem puts back into the input when the item
        // is edited.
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
            // Code 1 matches the request made in onSelectWiFiSSIDClick.
            if (requestCode == 1)
            {
                String mySSID = data.getStringExtra("WiFiSSID");

                // A null or empty "WiFiSSID" leaves the current text in place; otherwise the
                // cursor is moved to the end of the new SSID.
                if (mySSID != null && !mySSID.isEmpty())
                {
                    ssidInput.setText(mySSID);
                    ssidInput.setSelection(mySSID.length());
                }
            }
        }
    }

}
