/*
 * Lets the user pick one battery-information entry and returns it to the caller. onCreate starts
 * LoadItemsTask, which shows a progress dialog and builds the item list off the main thread from
 * three BatteryInfo groups. The task wraps the list in a ThumbnailAdapter and hands it to
 * showItems on the main thread. Text typed in the toolbar search view drives the list view's text
 * filter. Tapping an item finishes the activity with that item's group, title and subtitle as
 * result extras.
 */
package com.zendeno.nfctools;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import com.zendeno.filelist.ItemListener;
import com.zendeno.filelist.ListItem;
import com.zendeno.filelist.ThumbnailAdapter;
import com.zendeno.libs.commons.BatteryInfo;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.core.WDCore;

import java.util.ArrayList;
import java.util.List;

public class ChooseActivity extends AppCompatActivity implements
		android.support.v7.widget.SearchView.OnQueryTextListener, ItemListener {
	private ListView listView;
	private SearchView searchView;
	private MenuItem searchMenuItem;
	private ThumbnailAdapter adapter;
	/**
	 * Filled by loadItems on the background thread and then shared with the adapter built from it;
	 * replaced on each load.
	 */
	private ArrayList<ListItem> items;

	/**
	 * The task result is always null. The adapter goes back through resultAdapter, which stays
	 * null when no context is found, and onLoaded turns that null into an error message.
	 */
	private class LoadItemsTask extends AsyncTask<Void, Void, Object> {
		private ProgressDialog progressDialog = null;
		private ThumbnailAdapter resultAdapter = null;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ChooseActivity.this, null,
					"Loading ...");
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Void... args) {
			Object obj = loadItems(args);
			return obj;
		}

		@Override
		protected void onProgressUpdate(Void... args) {
			publishUpdate(args);
		}

		@Override
		protected void onPostExecute(Object result) {
			// loadItems returns null on every path, so both casts to Void succeed.
			onLoaded((Void) result);
			super.onPostExecute((Void) result);
		}

		protected void publishUpdate(Void... args) {
			super.onProgressUpdate(args);
		}

		/**
		 * The running position goes into the flags and the group number into the key as text;
		 * onItemClick later returns that key as typeParam.
		 */
		private ListItem createItem(int position, int icon, String title,
				String subtitle, int type) {
			ListItem item = new ListItem();
			item.setFlags(position);
			item.setIconResource(icon);
			item.setTitle(title);
			item.setSubtitle(subtitle);
			item.setKey(String.valueOf(type));
			return item;
		}

		protected Void loadItems(Void... args) {
			Context appCtx = WDCore.getInstance().getApplicationContext();
			items = new ArrayList<>();
			List<Pair<String, String>> listInfo;
			// The position runs across all three groups without resetting: with 3 pairs in group 0
			// and 2 in group 1, group 0 gets 0 to 2 and group 1 gets 3 and 4.
			int iPosit = 0;

			listInfo = BatteryInfo.getInfoPairs(0);
			for (Pair<String, String> pairs : listInfo) {
				items.add(createItem(iPosit,
						R.drawable.task_config_adv_setting,
						pairs.first, pairs.second, 0));
				iPosit++;
			}

			listInfo = BatteryInfo.getInfoPairs(1);
			for (Pair<String, String> pairs : listInfo) {
				items.add(createItem(iPosit,
						R.drawable.task_config_adv_setting,
						pairs.first, pairs.second, 1));
				iPosit++;
			}

			listInfo = BatteryInfo.getInfoPairs(2);
			for (Pair<String, String> pairs : listInfo) {
				items.add(createItem(iPosit,
						R.drawable.task_config_adv_setting,
						pairs.first, pairs.second, 2));
				iPosit++;
			}

			// Falls back to the activity's own application context when the core singleton has
			// none; if both are null, no adapter is built.
			if (appCtx == null) {
				appCtx = getApplicationContext();
			}

			if (appCtx == null) {
				return null;
			}

			resultAdapter = new ThumbnailAdapter(appCtx, items);
			return null;
		}

		protected void onLoaded(Void result) {
			showItems(resultAdapter);
			try {
				progressDialog.dismiss();
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * A null adapter shows an error instead of a list. Subtitle matching is switched on and an
	 * empty filter is applied before the adapter is attached to the list view.
	 */
	public void showItems(ThumbnailAdapter adapterArg) {
		if (adapterArg != null) {
			listView = findViewById(R.id.mylistview_choose);
			adapter = adapterArg;
			adapter.setMatchSubtitle(true);
			adapter.getFilter().filter("");
			listView.setAdapter(adapter);
			listView.setTextFilterEnabled(true);
			adapter.setListener(this);
		} else {
			DialogUtils.showMessage(this, "Error when retrieving the list !");
		}
	}

	@Override
	public void onItemClick(ListItem item) {
		if (item != null) {
			Intent data = new Intent();
			data.putExtra("typeParam", item.getKey());
			data.putExtra("NameParam", item.getTitle());
			data.putExtra("ValueParam", item.getSubtitle());
			setResult(RESULT_OK, data);
			finish();
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);
		}
	}

	@Override
	public void onRightIconClick(ListItem item) {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_right_out);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.choose_layout);
		setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(
				getApplicationContext()));
		Toolbar myToolbar = findViewById(R.id.my_awesome_toolbar);
		myToolbar.setNavigationIcon(R.drawable.arrow_back_white);
		setSupportActionBar(myToolbar);
		if (getIntent() == null) {
			DialogUtils.showMessage(this, getString(R.string.error));
			finish();
			return;
		}
		new LoadItemsTask().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Any failure while setting up the search view is swallowed, so the list still works
		// without search.
		try {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.search, menu);
			SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
			searchMenuItem = menu.findItem(R.id.menu_search);
			searchView = (SearchView) searchMenuItem.getActionView();
			searchView.setSearchableInfo(searchManager
					.getSearchableInfo(getComponentName()));
			searchView.setSubmitButtonEnabled(false);
			searchView.setOnQueryTextListener(this);
			searchView.setBackgroundResource(R.drawable.my_search_toolbar);
			searchView.setQueryHint(getString(R.string.search_hint));
		} catch (Exception ignored) {
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Routes the toolbar arrow through onBackPressed so it gets the same slide animation.
			onBackPressed();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Ignores typing until showItems has bound the list; a null or empty query clears the
		// filter instead.
		if (listView != null) {
			if (newText != null && !newText.isEmpty()) {
				listView.setFilterText(newText);
			} else {
				listView.clearTextFilter();
			}
		}
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit to the SearchView's default handling, since filtering
		// already happens on each change.
		return false;
	}
}
