/*
 * Lets the user browse external storage one directory per activity and pick a file or directory,
 * returning the chosen path to whatever started it. onCreate reads the start path, selection type
 * and title from the intent and checks the storage permission. A FileLoadTask then fills the
 * parallel items and paths lists in the background and hands items to a ThumbnailAdapter. Each
 * row's flags value is its index into paths, which the click handlers use to find its path.
 * Tapping a browsable directory starts a new instance on it, while tapping a selectable row or its
 * right icon shows a FileManagerDialog. A selection sets RESULT_OK with the path and finishes, and
 * each parent instance forwards that result and finishes too, so the whole chain closes.
 */
package com.zendeno.wdfilemanager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.zendeno.droidautomation.R;
import com.zendeno.filelist.ItemListener;
import com.zendeno.filelist.ListItem;
import com.zendeno.filelist.ThumbnailAdapter;
import com.zendeno.libs.commons.BitmapUtils;
import com.zendeno.libs.commons.Conversions;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.FileUtils;
import com.zendeno.libs.commons.PermissionHelper;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class WDFileManagerActivity extends AppCompatActivity
                                   implements ItemListener,
                                              FileManagerDialog.DialogListener
{
    // Functions
    private ListItem makeItem(int flags, int iconResource, String title, String subtitle, boolean isChoosable)
    {
        ListItem listItem = new ListItem();

        listItem.setFlags(flags);
        listItem.setIconResource(iconResource);
        if(isChoosable)
            listItem.setRightIconResource(R.drawable.action_menu_vertical_black);
        listItem.setTitle(title);
        listItem.setSubtitle(subtitle);

        return listItem;
    }

    /**
     * Same as the resource variant but takes a ready Drawable, such as the faded or plain icons
     * that loadIcon builds.
     */
    private ListItem makeItem(int flags, Drawable icon, String title, String subtitle, boolean isChoosable)
    {
        ListItem listItem = new ListItem();

        listItem.setFlags(flags);
        listItem.setIcon(icon);
        if(isChoosable)
            listItem.setRightIconResource(R.drawable.action_menu_vertical_black);
        listItem.setTitle(title);
        listItem.setSubtitle(subtitle);

        return listItem;
    }

    /**
     * Looks up the ListView each time and replaces its adapter with a new one over the given list.
     * The activity is registered as the listener, so clicks reach onItemClick and
     * onRightIconClick.
     */
    private void populateList(ArrayList<ListItem> items)
    {
        // Get a reference for the list, set items and set a click listener
        listView = (ListView)findViewById(R.id.mylistview_choose);

        adapter = new ThumbnailAdapter(getApplicationContext(), items);
        adapter.setListener(this);
        listView.setAdapter(adapter);
    }

    /**
     * Returns true at the first child that is a directory. A missing path, a plain file or an
     * unreadable directory all give false.
     */
    private boolean hasSubdirectories(String path)
    {
        boolean result = false;
        File file = new File(path);

        if(file != null && file.exists()) {
            final File list[] = file.listFiles();

            // listFiles() returns null when the directory cannot be read
            if(list != null) {
                for(File subdirectory : list) {
                    if(subdirectory.isDirectory()) {
                        result = true;
                        break;
                    }
                }
            }
        }
         
        return result;
    }

    private Drawable loadIcon(File file)
    {
        Drawable drawable;
        int iconResource;
        Bitmap itemIcon;
        Bitmap newitemIcon;

        // Directories use one fixed icon, and other files get an icon that FileTypes picks from
        // the path. In both cases hidden entries are passed through BitmapUtils.fade with 60.
        if(file.isDirectory()) {
            itemIcon = BitmapFactory.decodeResource(getResources(), R.drawable.fm_directory);

            // Hidden file, fade the icon
            if(file.isHidden())
                newitemIcon = BitmapUtils.fade(itemIcon, 60);
            else
                newitemIcon = itemIcon;

            drawable = new BitmapDrawable(getResources(), newitemIcon);
        } else {
            // Check icon for the file
            iconResource = FileTypes.getIconResource(this, file.getAbsolutePath());

            // Create a bitmap from decoding the resource
            itemIcon = BitmapFactory.decodeResource(getResources(), iconResource);

            // Hidden file, fade the icon
            if(file.isHidden())
                newitemIcon = BitmapUtils.fade(itemIcon, 60);
            else
                newitemIcon = itemIcon;

            drawable = new BitmapDrawable(getResources(), newitemIcon);
        }

        return drawable;
    }

    /**
     * Gives a plural item count for a directory and a formatted size for a file. If listFiles
     * returns null for an unreadable directory, the exception is swallowed and the description
     * stays empty.
     */
    private String describeFile(File file)
    {
        String description = "";

        try {
            if(file.isDirectory()) {
                int count = file.listFiles().length;
                description = getResources().getQuantityString(R.plurals.fm_nb_item,
                                                               count,
                                                               count);
            }

            if(file.isFile())
                description = FileUtils.formatFileSize(file.length());
        } catch(Exception e) { ; }

        return description;
    }

    /**
     * Loads a directory listing off the UI thread. It writes straight into the activity's items,
     * paths and progressDialog fields, and items reaches the list only when onPostExecute calls
     * populateList.
     */
    private class FileLoadTask extends AsyncTask<String, Void, Boolean>
    {
        private WDFileManagerActivity activity;

        public FileLoadTask(WDFileManagerActivity activity)
        {
            super();

            this.activity = activity;
        }

        @Override
        protected void onPreExecute()
        {
            // Runs on the UI thread before doInBackground. showResult closes this dialog whatever
            // the outcome.
            progressDialog = new ProgressDialog(this.activity);
            progressDialog.setMessage("Loading");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            return loadDirectory(params);
        }

        protected Boolean loadDirectory(String... params)
        {
            String currentDirectory = "";

            try {
                // Forces the path under storagePath: every occurrence of storagePath is removed
                // and storagePath is then put back in front. For example, with storagePath
                // /sdcard, '/sdcard/Music' becomes '/Music' and then '/sdcard/Music', and the
                // empty initial path gives '/sdcard', the root.
                currentDirectory = params[0];
                currentDirectory = currentDirectory.replace(storagePath, "");
                currentDirectory = storagePath + currentDirectory;

                int indice = 0;
                File currentFile = new File(currentDirectory);
                // listFiles returns null for a missing or unreadable directory. The sort below
                // then throws, and the catch makes the task report failure, which is shown as an
                // error message.
                File[] directories = currentFile.listFiles(directoryFilter);
                File[] files = currentFile.listFiles(fileFilter);

                // Both arrays are sorted by lowercase name, and directories are passed to concat
                // first, so folders come before files.
                Arrays.sort(directories, fileComparator);
                Arrays.sort(files, fileComparator);

                final File combinedFiles[] = Conversions.concat(directories, files);

                paths.clear();
                items.clear();
                // Below the storage root, a back row is added with flags -1 and the parent path in
                // paths[0]. indice then starts at 1, so each later row's flags still equal its
                // index in paths; at the root indice starts at 0.
                if(!storagePath.equals(currentDirectory)) {
                    paths.add(currentFile.getParentFile().getAbsolutePath());
                    items.add(makeItem(-1,
                                       R.drawable.fm_back,
                                       getString(R.string.fm_back),
                                       getString(R.string.fm_go_back),
                                       false));
                    indice = 1;
                }

                for(File item : combinedFiles) {
                    String filePath = item.getAbsolutePath();
                    boolean condition = true;

                    // Directories are always listed. They are choosable only in selection types 0
                    // and 2; in other types they can only be opened.
                    if(item.isDirectory()) {
                        // Add choice capability
                        condition = (selectionType == 2) || (selectionType == 0);
                        // Add to paths
                        paths.add(item.getAbsolutePath());
                        // Add item
                        items.add(makeItem(indice, loadIcon(item), item.getName(), describeFile(item), condition));
                    } else {
                        // Skip files that do not match the selection type
                        switch(selectionType) {
                            case 2:
                                condition = true;

                                break;
                            case 3:
                                condition = !FileTypes.isImage(filePath);

                                break;
                            case 4:
                                condition = !FileTypes.isAudio(filePath);

                                break;
                            case 5:
                                condition = !FileTypes.isArchive(filePath);

                                break;
                            default:
                                condition = false;
                        }

                        if(condition)
                            continue;
                        // Add to paths
                        paths.add(item.getAbsolutePath());
                        // Add item
                        if(FileTypes.isImage(filePath)) {
                            ListItem listItem = new ListItem();

                            listItem.setFlags(indice);
                            listItem.setPath(item.getAbsolutePath());
                            if(!condition)
                                listItem.setRightIconResource(R.drawable.action_menu_vertical_black);
                            listItem.setTitle(item.getName());
                            listItem.setSubtitle(describeFile(item));
                            items.add(listItem);
                        } else {
                            items.add(makeItem(indice, loadIcon(item), item.getName(), describeFile(item), !condition));
                        }
                    }

                    // Increase array index
                    indice++;
                }

                // Directory is empty
                if(items.size() == 1) {
                    ListItem infoItem = new ListItem();
                    String title = getString(R.string.fm_empty);
                    String subtitle = getString(R.string.fm_empty_description);

                    // Files exist, but none match the selection type
                    if(combinedFiles.length > 0) {
                        switch(selectionType) {
                        case 2:
                            title = getString(R.string.fm_no_corresponding_file);
                            subtitle = getString(R.string.fm_no_corresponding_type_directory);
                            break;
                        case 3:
                            title = getString(R.string.fm_no_corresponding_file);
                            subtitle = getString(R.string.fm_no_corresponding_type_image);
                            break;
                        case 4:
                            title = getString(R.string.fm_no_corresponding_file);
                            subtitle = getString(R.string.fm_no_corresponding_type_audio);
                            break;
                        case 5:
                            title = getString(R.string.fm_no_corresponding_file);
                            subtitle = getString(R.string.fm_no_corresponding_type_archive);
                            break;
                        default:
                            title = getString(R.string.fm_empty);
                            subtitle = getString(R.string.fm_empty_description);
                            break;
                        }
                    }

                    infoItem.setFlags(-1);
                    infoItem.setIconResource(R.drawable.fm_info);
                    infoItem.setTitle(title);
                    infoItem.setSubtitle(subtitle);
                    items.add(infoItem);
                }
            } catch(Exception e) {
                // Any failure, such as a null listing, makes the task return false instead of
                // letting the exception escape the background thread.
                e.printStackTrace();

                return false;
            }

            return true;
        }

        protected void onProgress(Void... x)
        {
            ;
        }

        @Override
        protected void onProgressUpdate(Void... x)
        {
            onProgress(x);
        }

        /**
         * On success the filled items list becomes the contents of a new adapter. On failure only
         * an error message is shown.
         */
        protected void showResult(Boolean result)
        {
            if(result) {
                activity.populateList(items);
            } else {
                DialogUtils.showMessage(WDFileManagerActivity.this, getString(R.string.error));
            }

            // The progress dialog is closed after either outcome. The checks skip a dialog that
            // was never created or is already closed.
            if((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            showResult(result);
        }
    }

    /**
     * Each call builds a new task, because an AsyncTask can be executed only once.
     */
    private void loadFiles()
    {
        FileLoadTask fileLoader = new FileLoadTask(this);

        // Load the directory in the background
        fileLoader.execute(initialPath);
    }

    /**
     * If the permission is already granted, the listing loads at once. Otherwise an explanation
     * dialog comes first, its OK button makes the system request, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private void checkPermissionAndLoad()
    {
        if(PermissionHelper.checkPermissions(storagePermissions)) {
            // Load files
            loadFiles();
        } else {
            new AlertDialog.Builder(this)
            .setMessage(getString(R.string.perm_file_manager))
            .setNegativeButton(
                               getString(android.R.string.ok),
                               (DialogInterface dialog, int id) -> {
                               ActivityCompat.requestPermissions(
                                                                 this,
                                                                 storagePermissions,
                                                                 permissionRequestCode
                                                                );
                               }
                              )
            .setIcon(R.drawable.police_icon)
            .setTitle(getString(R.string.perm_default_title))
            .show();
        }
    }

    public void OnClickButtonClose(View v)
    {
        finish();
    }

    @Override
    public void onItemClick(ListItem item)
    {
        // Back on parent directory
        if(item.getFlags() == -1) {
            // Exit file manager
            finish();
            // Exit animation
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        } else {
            // Check path existence
            String path = paths.get(item.getFlags());
            if(path == null)
                return;

            File file = new File(path);
            if(file == null)
                return;

            // Browsing ends at a file outside directory mode (2), or in directory mode at a
            // directory with no subdirectories. Those rows get a dialog offering only Select, and
            // anything else opens a new instance on that path. For example, in mode 2 a folder
            // holding only files shows the dialog, while a folder holding a subfolder is opened.
            if(((selectionType != 2) && file.isFile()) || (selectionType == 2 && !hasSubdirectories(path))) {
                HashMap<String, String> params = new HashMap<String, String>();

                params.put("dialog_title", item.getTitle());
                params.put("dialog_select", path);
                params.put("dialog_description", path);

                showDialog(R.layout.file_manager_dialog, params);
            } else {
                // Show activity
                Intent intent = new Intent(this, WDFileManagerActivity.class);
                // The new instance gets the same selection type and title. Request code 1 brings
                // its RESULT_OK back through onActivityResult.
                intent.putExtra("kIntentKeyPath", path);
                intent.putExtra("kIntentKeySelectionType", selectionType);
                intent.putExtra("kIntentKeyFileManagerTitle", title);

                // Enter animation
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        }
    }

    /**
     * Closes any dialog this activity holds and removes a fragment found by tag. It then fills in
     * a default title and layout and shows a new FileManagerDialog in the same transaction, under
     * the tag that onCreate looks for.
     */
    public void showDialog(int layoutId, HashMap<String, String> params)
    {
        if(dialog != null)
            dialog.dismiss();

        // Prepare clean dialog
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment fragment = getFragmentManager().findFragmentByTag("fileManagerDialog");

        if(fragment != null)
            ft.remove(fragment);

        // FileManagerDialog applies dialog_title whenever it is present, so this default always
        // gives the dialog a title.
        if(params.get("dialog_title") == null)
            params.put("dialog_title", getString(R.string.fm_default_description));

        if(layoutId == 0)
            layoutId = R.layout.file_manager_dialog;
        
        // Create good dialog
        dialog = null;
        dialog = FileManagerDialog.create(layoutId, params);
        dialog.setListener(this);
        dialog.show(ft, "actionDialog");
    }

    /**
     * Only right-icon-clicked directories put "dialog_open" into params; without it the Open button is
     * hidden.
     */
    @Override
    public void onOpenRequested(HashMap<String, String> params)
    {
        String path = params.get("dialog_open");

        // Open acts only on a non-empty path. The dialog is closed first, and then the next level
        // starts just as a tap on a browsable directory would start it.
        if(path != null && !path.isEmpty()) {
            // Dismiss dialog
            dialog.dismiss();
            // Show activity
            Intent intent = new Intent(this, WDFileManagerActivity.class);
            intent.putExtra("kIntentKeyPath", path);
            intent.putExtra("kIntentKeySelectionType", selectionType);
            intent.putExtra("kIntentKeyFileManagerTitle", title);

            // Enter animation
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }
    }

    /**
     * The right icon always offers Select. It offers Open only for a directory, and in directory mode
     * only when that directory has subdirectories.
     */
    @Override
    public void onRightIconClick(ListItem item)
    {
        String path = paths.get(item.getFlags());

        if(path == null)
            return;

        File file = new File(path);
        if(file == null || !file.exists())
            return;

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("dialog_title", item.getTitle());
        // Directory mode offers Open only when there are subdirectories to browse, and other modes
        // offer it for every directory. Files never get the key, so their Open button is hidden.
        if(file.isDirectory() && (((selectionType == 2) && hasSubdirectories(path)) || (selectionType != 2)))
            params.put("dialog_open", path);
        params.put("dialog_select", path);
        params.put("dialog_description", path);

        showDialog(R.layout.file_manager_dialog, params);
    }

    @Override
    public void onSelectRequested(HashMap<String, String> params)
    {
        String path = params.get("dialog_select");

        // The path goes back under kIntentKeySelectedPath, and each parent instance passes the
        // same intent on through onActivityResult.
        if(path != null && !path.isEmpty()) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("kIntentKeySelectedPath", path);

            setResult(Activity.RESULT_OK, returnIntent);

            // Set exit animation
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }    
    }

    @Override
    public void onDialogCancelled()
    {
        ;
    }

    @Override
    public void onDialogCancelClicked()
    {
        // The Cancel button only closes the dialog and leaves the list as it is.
        dialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK from a deeper level becomes this level's result unchanged and this level
        // finishes, so a selection unwinds the whole stack. Any other result, such as the cancel
        // from a back press, leaves this level open.
        if(resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);

            // Set exit animation
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.file_manager_activity);

        Toolbar myToolbar = (Toolbar)findViewById(R.id.my_awesome_toolbar);
        myToolbar.setNavigationIcon(R.drawable.arrow_back_white);

        setSupportActionBar(myToolbar);

        Intent activity = getIntent();

        // A missing path becomes empty, which loadDirectory turns into storagePath, the root. A
        // missing selection type reads as 0.
        initialPath = activity.getStringExtra("kIntentKeyPath");
        selectionType = activity.getIntExtra("kIntentKeySelectionType", 0);
        title = activity.getStringExtra("kIntentKeyFileManagerTitle");

        if(initialPath == null)
            initialPath = "";

        if(title == null)
            title = getString(R.string.fm_title);

        setTitle(title);

        // A dialog restored after a rotation answers this new screen.
        dialog = (FileManagerDialog)getFragmentManager().findFragmentByTag("actionDialog");
        if(dialog != null)
            dialog.setListener(this);

        checkPermissionAndLoad();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId()) {
            // The toolbar navigation icon acts like the back key, slide-out animation included.
            case android.R.id.home:
                onBackPressed();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if(requestCode == permissionRequestCode) {
            // Only a single granted result loads the list. A denial, or an empty result from an
            // interrupted request, shows PermissionHelper's confirm dialog instead.
            if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadFiles();
            } else {
                // Show default confirm dialog
                PermissionHelper.showConfirmDialog(
                                                    this,
                                                    R.drawable.police_icon,
                                                    getString(R.string.perm_req_error_default_title),
                                                    getString(R.string.perm_req_error_default_message),
                                                    getString(R.string.perm_req_error_default_cancel_button),
                                                    getString(R.string.perm_req_error_default_go_button),
                                                    getPackageName()
                                                  );
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }

    // Variables
    // Array used to populate the file list
    protected ArrayList<ListItem> items = new ArrayList<ListItem>();
    // Paths corresponding to the file list
    protected ArrayList<String> paths = new ArrayList<String>();
    // Path of the storage  
    protected final String storagePath = Environment.getExternalStorageDirectory().toString();
    // Selection type passed in activity
    protected int selectionType = 0;
    // Title displayed in the UI
    protected String title = "File Manager";
    // Progress dialog used when loading the file list
    protected ProgressDialog progressDialog;

    // Private variables
    private ListView listView;
    private ThumbnailAdapter adapter;
    /**
     * The dialog this activity last showed, or the one found again after recreation. The cancel
     * and Open handlers dismiss it through this field.
     */
    private FileManagerDialog dialog;
    private final static String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * onRequestPermissionsResult matches this code to pick out the activity's own request.
     */
    private static int permissionRequestCode = 42;
    private String initialPath = "";
    /**
     * These filters split a listing into directories and plain files so each group can be sorted
     * on its own.
     */
    private FileFilter directoryFilter = (File file) -> file.isDirectory();
    private FileFilter fileFilter = (File file) -> file.isFile();
    /**
     * Compares names lowercased in the default locale, so 'b' and 'B' sort together.
     */
    private Comparator<File> fileComparator = (File f1, File f2) -> f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
}
