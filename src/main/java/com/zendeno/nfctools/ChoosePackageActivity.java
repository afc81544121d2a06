/*
 * Loads the installed apps on a background AsyncTask and wraps each one in a ListItem whose key is
 * the package name. The items are shown through a ThumbnailAdapter. A tap on an item or on its
 * right icon returns that key as "packageName" with RESULT_OK and closes the screen; Back closes
 * it with no result. The search box filters through the same adapter, which exists only after
 * loading finishes, so text typed earlier is not applied.
 */
package com.zendeno.nfctools;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.zendeno.filelist.ItemListener;
import com.zendeno.filelist.ListItem;
import com.zendeno.filelist.ThumbnailAdapter;
import com.zendeno.libs.commons.AppInfo;
import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.core.AppConfig;

import java.util.ArrayList;

/**
 * Lists the installed apps (label, icon and package), searchable by label or package, and returns
 * the chosen package name as "packageName".
 */
public class ChoosePackageActivity extends AppCompatActivity implements ItemListener, SearchView.OnQueryTextListener {

    /**
     * Null until onPostExecute runs; onQueryTextChange checks for that.
     */
    private ThumbnailAdapter adapter;

    /**
     * Loading labels and icons of every app is slow, so it runs off the UI thread behind a
     * progress dialog.
     */
    private class LoadAppsTask extends AsyncTask<Void, Void, ArrayList<ListItem>> {
        /**
         * Created on the UI thread in onPreExecute and dismissed in onPostExecute.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(ChoosePackageActivity.this, null, getString(R.string.loading));
        }

        @Override
        protected ArrayList<ListItem> doInBackground(Void... args) {
            ArrayList<ListItem> items = new ArrayList<ListItem>();
            // Runs off the UI thread, so it only builds plain ListItems and touches no views. The
            // list view is set in onPostExecute, back on the UI thread.
            for (AppInfo appInfo : AppUtils.getInstalledAppsFiltered(false, true)) {
                ListItem item = new ListItem();
                item.setIcon(appInfo.icon);
                item.setTitle(appInfo.label);
                item.setSubtitle(appInfo.packageName);
                // The key, not the label, is what onItemClick returns, so two apps with the same
                // label remain distinct.
                item.setKey(appInfo.packageName);
                items.add(item);
            }
            return items;
        }

        @Override
        protected void onPostExecute(ArrayList<ListItem> items) {
            adapter = new ThumbnailAdapter(getApplicationContext(), items);
            // Lets the filter match the package name in the subtitle as well as the label.
            adapter.setMatchSubtitle(true);
            adapter.setListener(ChoosePackageActivity.this);
            ListView listView = (ListView) findViewById(R.id.mylistview_choose);
            listView.setAdapter(adapter);
            // dismiss can throw if the dialog's window is no longer attached, for example when the
            // screen was left during loading. Swallowing that exception still leaves the list set.
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onItemClick(ListItem item) {
        Intent data = new Intent();
        data.putExtra("packageName", item.getKey());
        setResult(RESULT_OK, data);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onRightIconClick(ListItem item) {
        // Both tap targets return the package in the same way.
        onItemClick(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_layout);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // The list fills in asynchronously; until then only the progress dialog is visible.
        new LoadAppsTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.search_hint));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Nothing to filter until the apps are loaded
        if (adapter != null) {
            // The adapter's Filter runs asynchronously and updates the list when it finishes.
            // Returning true marks the change as handled.
            adapter.getFilter().filter(newText);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to the SearchView's default handling, since filtering
        // already follows each keystroke.
        return false;
    }
}
