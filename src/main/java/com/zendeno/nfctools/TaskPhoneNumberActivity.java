/*
 * Adds contact picking to TaskTextFieldActivity: onPickupContactButtonClick launches the system
 * picker restricted to phone entries under PICKER_REQUEST, and onPickerResult reads the NUMBER
 * column of the returned row into the value field through setValueText. Subclasses pass their task
 * type and layout, and TaskSMSActivity builds on it by adding a message field.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.view.View;

import com.zendeno.libs.commons.DialogUtils;

/**
 * Base of the task editors made of one phone number, typed or picked from the contacts. The task
 * value is the number as typed.
 */
public abstract class TaskPhoneNumberActivity extends TaskTextFieldActivity {

    /**
     * The layout id comes from the subclass, so extra views such as the SMS message can sit next
     * to the number field.
     */
    protected TaskPhoneNumberActivity(int taskType, int layoutId) {
        super(taskType, layoutId);
    }

    /**
     * Answer of the contact picker: the phone row URI, whose NUMBER goes in the field.
     */
    @Override
    protected void onPickerResult(Intent data) {
        Uri contactUri = data.getData();
        if (contactUri == null) {
            // A result with no URI leaves the field as it was.
            return;
        }

        Cursor cursor = null;
        try {
            String[] projection = new String[] { CommonDataKinds.Phone.NUMBER };
            cursor = getContentResolver().query(contactUri, projection, null, null, null);
            // Only the first row is read; an empty cursor changes nothing.
            if (cursor != null && cursor.moveToFirst()) {
                setValueText(cursor.getString(0));
            }
        } catch (Exception e) {
            // A failed query, such as a missing contacts permission, ends with the permissions message
            DialogUtils.showMessage(this, getString(R.string.err_device_requires_additional_permissions));
        } finally {
            // Closed in finally so the cursor is released on both the success and the error path.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void onPickupContactButtonClick(View view) {
        Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // setType replaces the data URI set above, so the picker returns a phone row URI that has
        // a NUMBER column.
        pickContactIntent.setType(CommonDataKinds.Phone.CONTENT_TYPE);
        try {
            startActivityForResult(pickContactIntent, PICKER_REQUEST);
        } catch (Exception e) {
            // If no app handles the pick intent, the start throws and an error dialog is shown
            // instead.
            DialogUtils.showMessage(this, getString(R.string.error));
        }
    }
}
