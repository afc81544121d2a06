/*
 * Builds a searchable list of tasks from TaskCatalog, with the root and miscellaneous entries
 * pinned at the top, and turns a tap into a result for the caller. A tap either starts a child
 * screen with request code 1 or builds the result intent here when the task has no editor. When
 * the child is a sub-picker or task editor, onActivityResult forwards its OK answer. A result
 * built here carries requestMode 2, requestType, itemTask, itemDescription, itemHash, itemUpdate
 * and itemFields. Entering a child uses the left-slide transition, and every exit from this screen
 * uses the right-slide one.
 */
package com.zendeno.nfctools;

import android.content.Intent;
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
import com.zendeno.libs.commons.HashUtils;
import com.zendeno.libs.commons.TaskCatalog;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists every task of TaskCatalog, sorted by title and searchable, below two entries that open the
 * root and miscellaneous pickers. The chosen task reaches the caller through setResult, either
 * built here for tasks without a settings screen or forwarded from the task's own screen.
 */
public class ChooseTaskActivity extends AppCompatActivity implements ItemListener, SearchView.OnQueryTextListener {

    private ListView listView;
    /**
     * Filled once in onCreate and then filtered by onQueryTextChange on every keystroke.
     */
    private ThumbnailAdapter adapter;
    /**
     * The two pinned entries are kept so onItemClick can recognise them by reference, since
     * createListItem never sets their flags.
     */
    private ListItem rootItem;
    private ListItem variousItem;

    /**
     * Gives a pinned entry its icon, the forward arrow on the right, and a localised title and
     * subtitle. Flags stay unset, so the entry cannot be told apart by task id.
     */
    private ListItem createListItem(int iconResource, int titleResource, int descriptionResource) {
        ListItem item = new ListItem();
        item.setIconResource(iconResource);
        item.setRightIconResource(R.drawable.item_next);
        item.setTitle(getString(titleResource));
        item.setSubtitle(getString(descriptionResource));
        return item;
    }

    /**
     * The item's flags hold the task id. A task with a settings screen opens it (ProEditionActivity
     * for a Pro-only task while Pro is off); any other task is returned at once with the fixed
     * value "1", which its runner ignores.
     */
    @Override
    public void onItemClick(ListItem item) {
        // The root and miscellaneous lists are pickers of their own
        if (item == rootItem || item == variousItem) {
            // Both sub-pickers and every task editor share request code 1, so onActivityResult
            // never looks at requestCode and forwards any OK answer.
            startActivityForResult(new Intent(this, item == rootItem ? ChooseTaskRootActivity.class : ChooseTaskVariousActivity.class), 1);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            return;
        }

        TaskType taskType = TaskType.fromId(item.getFlags());
        // A null class means the task has no settings screen and selects the immediate-return path
        // below.
        Class<?> activityClass = TaskCatalog.getActivityClass(taskType);

        if (activityClass != null) {
            startActivityForResult(new Intent(this, activityClass), 1);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            return;
        }

        // The fields map mirrors itemTask with a single field1 of "1".
        HashMap<String, String> itemFields = new HashMap<String, String>();
        itemFields.put("field1", "1");

        Intent intent = new Intent();
        intent.putExtra("requestMode", 2);
        intent.putExtra("requestType", taskType.id);
        intent.putExtra("itemTask", "1");
        intent.putExtra("itemDescription", item.getSubtitle());
        // The item is marked as new with a fresh hash and itemUpdate false; the editors instead
        // echo the hash and flag they were started with.
        intent.putExtra("itemHash", HashUtils.generateHash());
        intent.putExtra("itemUpdate", false);
        intent.putExtra("itemFields", itemFields);
        setResult(RESULT_OK, intent);
        finish();
        // The transition is set right after finish so that the closing uses the right-slide
        // animation.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onRightIconClick(ListItem item) {
        // Tapping the right arrow behaves exactly like tapping the row.
        onItemClick(item);
    }

    /**
     * An OK result from a task's screen is passed up unchanged; a cancel keeps the list open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The child's intent, whatever extras it holds, becomes this activity's result as
            // received.
            setResult(RESULT_OK, data);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes without setting a result, so the caller receives RESULT_CANCELED. The
        // transition call must follow super so the slide replaces the default animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_task);
        // The orientation comes from the app-wide setting and is applied on every creation.
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // Built after the Pro state is known, so the item_pro badges are current
        ArrayList<ListItem> items = TaskCatalog.getAllItems();
        rootItem = createListItem(R.drawable.task_exe_cmd, R.string.choose_task_root, R.string.choose_task_root_description);
        variousItem = createListItem(R.drawable.task_go_home, R.string.choose_task_various, R.string.choose_task_various_description);
        // Inserting at index 0 twice, various first and root second, leaves root at position 0 and
        // various at 1, ahead of the catalog items.
        items.add(0, variousItem);
        items.add(0, rootItem);
        adapter = new ThumbnailAdapter(getApplicationContext(), items);
        adapter.setMatchSubtitle(true);
        // Row taps and arrow taps arrive through the ItemListener callbacks implemented below.
        adapter.setListener(this);

        listView = (ListView) findViewById(R.id.mylistview_choose_task);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // Every change of the search text reaches onQueryTextChange.
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.search_hint));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's navigation arrow reports android.R.id.home and is routed through
        // onBackPressed so it gets the same transition.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Android's Filter runs asynchronously, and each keystroke replaces the previous query.
        adapter.getFilter().filter(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling, because the list is
        // already filtered while typing.
        return false;
    }
}
