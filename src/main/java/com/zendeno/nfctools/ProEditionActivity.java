/*
 * Shows a screen in place of an editor whose item is outside this edition. One button passes a
 * fixed package name to AppLauncher.openAppPage, and the other leaves. onCreate sets the result to
 * cancelled at once. Because of that, every way out (cancel, back or the toolbar's home arrow)
 * reports cancellation to the caller.
 */
package com.zendeno.nfctools;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.zendeno.libs.commons.AppLauncher;
import com.zendeno.libs.core.AppConfig;

/**
 * Opened instead of an editor whose item belongs to the Pro edition. It only explains this and
 * can open the Pro edition's store page; it never returns an item, so the caller adds nothing.
 */
public class ProEditionActivity extends AppCompatActivity {

    public void onProEditionButtonClick(View view) {
        // The activity is not finished here, so the user stays on this screen and the cancelled
        // result set in onCreate still stands.
        AppLauncher.openAppPage("com.zendeno.droidautomation.pro", 1);
    }

    public void onCancelButtonClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
        // This is called after finish so the exit slides out to the right, the same way back and
        // home leave.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pro_edition);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);
        setTitle(R.string.pro_edition_title);

        // The item extras of an edit are not read: nothing is edited here
        setResult(RESULT_CANCELED);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's navigation arrow takes the same path as the back key, including the
            // slide animation.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
