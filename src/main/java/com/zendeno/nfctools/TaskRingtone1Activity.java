/*
 * Edits a ringtone task item whose only value is a ringtone title held in an editable text field.
 * The field can be typed into directly or filled from the system ringtone picker:
 * onSelectToneButtonClick launches the picker and onActivityResult turns the picked URI into its
 * title and writes it into the field. For an update launch carrying an itemHash, the saved field1
 * text is put back into the field. Validation rejects an empty title; otherwise the title is
 * returned as both itemTask and itemDescription, together with the task type, the echoed hash and
 * update flag, and a field map.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

public class TaskRingtone1Activity extends BasePermissionActivity {

    /**
     * Task type id used for the requestType result extra and for the permission warning on resume.
     */
    private static final int requestType = TaskType.TASK_SOUND_RINGTONE1.id;

    private EditText ringtoneTitle;

    /**
     * Defaults describe a new item; restoreItemState replaces them from the launch intent and
     * validation returns them unchanged.
     */
    private boolean isUpdate = false;
    private String itemHash = null;

    private void restoreItemState() {
        final Intent intent = getIntent();
        isUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");

        // The title is restored only when the update flag and a hash are both present.
        if (isUpdate && itemHash != null) {
            // Update task item, get task existing fields
            final HashMap<String, String> itemFields =
                    (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if (itemFields != null) {
                TextFieldUtils.setValue(ringtoneTitle, itemFields.get("field1"));
            }
        }
    }

    private HashMap<String, String> collectItemFields() {
        final HashMap<String, String> itemFields = new HashMap<>();
        // The title text is saved, not the picked URI, so reopening for an edit shows exactly the
        // text that was validated, typed or picked.
        itemFields.put("field1", ringtoneTitle.getText().toString());
        return itemFields;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A canceled picker returns a code other than RESULT_OK, so the field keeps its current
        // text.
        if (resultCode == RESULT_OK) {
            try {
                final Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                // A reply without a picked URI leaves the field unchanged.
                if (uri != null) {
                    final Ringtone toneSelected = RingtoneManager.getRingtone(this, uri);
                    final String title = toneSelected.getTitle(this);
                    ringtoneTitle.setText(title);
                    // Puts the cursor after the last character, e.g. index 8 for an
                    // eight-character title, so further typing appends.
                    ringtoneTitle.setSelection(title.length());
                }
            } catch (Exception e) {
                // Any exception raised while resolving the pick is shown as the generic error
                // message rather than ending the activity.
                DialogUtils.showMessage(TaskRingtone1Activity.this, getString(R.string.error));
            }
        }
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

        setContentView(R.layout.task_ringtone1);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        ringtoneTitle = (EditText) findViewById(R.id.myRecord);
        restoreItemState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Show a permission warning
        showPermissionWarning(requestType);
    }

    public void onSelectToneButtonClick(View view) {
        try {
            final Intent soundPickIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            soundPickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
                    getString(R.string.task_ringtone_1_description));
            // The picker hides the silent entry, offers the default ringtone and lists
            // ringtone-type sounds.
            soundPickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
            soundPickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            soundPickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
            // The chosen tone comes back through onActivityResult.
            startActivityForResult(soundPickIntent, 999);
        } catch (Exception e) {
            // Failing to start the picker, for instance when no activity handles the action, shows
            // the generic error instead.
            DialogUtils.showMessage(TaskRingtone1Activity.this, getString(R.string.error));
        }
    }

    public void onValidateButtonClick(View view) {
        // The field text serves as both the stored value and the shown description; only an empty
        // string is rejected, so a title of spaces passes.
        final String state = ringtoneTitle.getText().toString();
        if (!state.isEmpty()) {
            final Intent intent = new Intent();
            intent.putExtra("requestMode", 2);
            intent.putExtra("requestType", requestType);
            intent.putExtra("itemTask", state);
            intent.putExtra("itemDescription", state);
            intent.putExtra("itemHash", itemHash);
            intent.putExtra("itemUpdate", isUpdate);
            intent.putExtra("itemFields", collectItemFields());

            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        } else {
            // Nothing is returned and the screen stays open, so the user can enter or pick a title
            // and validate again.
            DialogUtils.showMessage(TaskRingtone1Activity.this,
                    getString(R.string.err_some_fields_are_empty));
        }
    }
}
