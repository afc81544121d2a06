/*
 * Binds ListItem rows to a list view, showing an image thumbnail, a Drawable or a resource icon on
 * each row, and filters the rows by text. For a row with a file path, getView looks for a
 * thumbnail in an LruCache sized from the heap and keyed by absolute path. On a miss it puts a
 * placeholder ThumbnailDrawable on the ImageView and starts a ThumbnailTask, which reads the
 * thumbnail from MediaStore on a background thread, caches it, and sets it on the view only if the
 * view's drawable still links back to that task. items is the list shown and allItems the full
 * list; the filter swaps items on the UI thread and calls notifyDataSetChanged.
 */
package com.zendeno.filelist;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendeno.libs.core.WDCore;
import com.zendeno.nfctools.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SortableAdapter extends BaseAdapter implements Filterable {
    private LayoutInflater inflater;
    /**
     * The list shown now; it starts as the very object in allItems, so removeItem and insertItem
     * change allItems too, but only until a filter with a non-empty constraint puts a new list
     * here.
     */
    private ArrayList<ListItem> items;
    /**
     * Full list that every filter pass searches; an empty or null constraint hands this same list
     * back as items.
     */
    private ArrayList<ListItem> allItems;
    private ItemFilter filter;
    private LruCache<String, Bitmap> bitmapCache;

    /**
     * When true, the filter also matches on the subtitle; it has no setter here, so only
     * subclasses or code in the same package can change it.
     */
    protected boolean matchSubtitle = false;

    public SortableAdapter(final Context context, ArrayList<ListItem> items) {
        this.items = items;
        this.allItems = items;
        inflater = LayoutInflater.from(context);

        // Cache de bitmap selon la taille de la mémoire
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // maxMemory is in kilobytes, so the cache gets one eighth of the heap limit in the same
        // unit: a 256 MB heap gives 262144 / 8 = 32768 KB.
        final int cacheSize = maxMemory / 8;

        // Initie le LRU cache
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return entrySize(key, bitmap);
            }

            // Weighs each entry in kilobytes to match the capacity: a 96 x 96 ARGB_8888 bitmap has
            // 384 row bytes x 96 rows = 36864 bytes and weighs 36; integer division makes any
            // bitmap under 1024 bytes weigh 0.
            protected int entrySize(String key, Bitmap bitmap) {
                return sizeOfBitmap(bitmap) / 1024;
            }
        };
    }

    private int sizeOfBitmap(Bitmap bm) {
        return  bm.getRowBytes() * bm.getHeight();
    }

    private Bitmap getCachedBitmap(String key) {
        return bitmapCache.get(key);
    }

    // Annule un task si une vue reçoit une autre image
    public static boolean cancelPotentialWork(File file, ImageView imageView) {
        // Returns true when the caller should start a new task: either no task is linked to the
        // view, or the linked task serves another File and is cancelled here with interruption.
        // Files are compared by reference, not by path, and a task's file stays null until its
        // background step has started.
        final ThumbnailTask bitmapWorkerTask = getTask(imageView);

        if (bitmapWorkerTask != null) {
            final File bitmapFile = bitmapWorkerTask.file;

            if (bitmapFile != file) {
                bitmapWorkerTask.cancel(true);
                return true;
            }

            return false;
        }
        // task n'est pas associé à imageview
        return true;
    }

    /**
     * Finds the task through the view's current drawable; a drawable that is not a
     * ThumbnailDrawable, or a task already collected behind the weak reference, gives null.
     */
    private static ThumbnailTask getTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof ThumbnailDrawable) {
                final ThumbnailDrawable downloadedDrawable = (ThumbnailDrawable)drawable;
                return downloadedDrawable.getTask();
            }
        }
        return null;
    }

    /**
     * Changes the shown list only; the list view sees the change once notifyDataSetChanged is
     * called.
     */
    public void removeItem(ListItem listItem) {
        items.remove(listItem);
    }

    /**
     * ArrayList throws IndexOutOfBoundsException when position is below 0 or above the current
     * count.
     */
    public void insertItem(ListItem listItem, int position) {
        items.add(position, listItem);
    }

    /**
     * Keeps the first bitmap stored for a key and drops later ones for the same path;
     * ThumbnailTask calls this from its background thread, and LruCache synchronizes its own
     * methods.
     */
    protected void addBitmapToCache(String key, Bitmap bitmap) {
        // Ajoute image au cache
        if (getCachedBitmap(key) == null) {
            bitmapCache.put(key, bitmap);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ItemFilter();
        }
        return filter;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids shift whenever a filter or an insert changes the
        // list.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Check si on doit inflate la vue
        View view = convertView;
        if (convertView == null) {
            view = inflater.inflate(R.layout.row_sortable_layout, null);
        }

        TextView headLine = (TextView) view.findViewById(R.id.headline);
        TextView baseLine = (TextView) view.findViewById(R.id.baseline);
        final ImageView imageView = (ImageView) view.findViewById(R.id.item_image);

        ListItem listItem = items.get(position);

        // Ajoute dans les TextView
        headLine.setText(listItem.getTitle());
        baseLine.setText(listItem.getSubtitle());

        // La couleur des titre et du sous-titre si elles sont défnies
        if (listItem.getTitleColor() != -1) {
            // A color of -1 puts back the layout's color, which a recycled view may have lost.
            headLine.setTextColor(listItem.getTitleColor());
        } else {
            headLine.setTextColor(0xFF212121);
        }

        if (listItem.getSubtitleColor() != -1) {
            baseLine.setTextColor(listItem.getSubtitleColor());
        } else {
            baseLine.setTextColor(0xFF757575);
        }

        // Si la vue doit afficher un file précis
        if (listItem.getPath() != null) {
            // new File never returns null, so only exists() decides whether a thumbnail is tried.
            File file = new File(listItem.getPath());

            if (file != null && file.exists()) {
                imageView.setVisibility(View.VISIBLE);

                // Ajoute l'icône de type image
                imageView.setImageResource(R.drawable.fm_type_image);

                // Va chercher une miniature de l'image si elle est dans le cache
                final Bitmap bitmap = getCachedBitmap(file.getAbsolutePath());
                // The key is the absolute path, the same key loadThumbnail stores under, so once a
                // thumbnail is loaded, every later bind of a row with that path reuses it.
                if (bitmap == null) {
                    // ajoute l'icône par défaut à la vue
                    if (cancelPotentialWork(file, imageView)) {
                        // A new task for each bind that misses the cache; it holds the view only
                        // weakly.
                        final ThumbnailTask task = new ThumbnailTask(imageView);
                        Resources res = WDCore.getInstance().getResources();
                        // This drawable shows the type icon, decoded again from resources on each
                        // miss, and it also carries the link from the view back to its task.
                        final ThumbnailDrawable thumbnailDrawable =
                                new ThumbnailDrawable(res,
                                        BitmapFactory.decodeResource(res,  R.drawable.fm_type_image),
                                        task);

                        // Must come before execute, because showThumbnail sets its bitmap only
                        // when getTask on this view returns this very task.
                        imageView.setImageDrawable(thumbnailDrawable);
                        // Passes a one-element File array, which doInBackground casts back to
                        // File[].
                        task.execute(new File[]{file});
                    }

                } else {
                    // Affiche le bitmap dans le cache
                    imageView.setImageBitmap(bitmap);
                }
            }
            // Si la vue doit afficher une icone
        } else if (listItem.getIcon() != null) {
            // Reached only when no path is set; a Drawable takes precedence over a resource id.
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(listItem.getIcon());
            // Si la vue doit afficher une icone avec ID ressource
        } else if (listItem.getIconResource() != -1) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(listItem.getIconResource());
        } else {
            // INVISIBLE rather than GONE keeps the image's space in the row layout.
            imageView.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Filter runs this on a worker thread; publishResults runs afterwards on the UI
            // thread.
            FilterResults results = new FilterResults();

            if (constraint != null && constraint.length() > 0) {
                ArrayList<ListItem> filterList = new ArrayList<>();

                // On n'ajoute que des items avec les mêmes
                // lettres dans le titre (ou le sous-titre si matchSubtitle)
                for (ListItem listItem: allItems) {
                    // Case-insensitive substring test using the default locale: the constraint
                    // "ca" keeps the title "Card" because "card" contains "ca". The subtitle is
                    // lowercased and searched even when matchSubtitle is false; the flag only
                    // decides whether a hit there counts.
                    if (listItem.getTitle().toLowerCase().contains(constraint.toString().toLowerCase()) ||
                            (listItem.getSubtitle().toLowerCase().contains(constraint.toString().toLowerCase()) && matchSubtitle)) {
                        filterList.add(listItem);
                    }
                }

                results.count = filterList.size();
                results.values = filterList;
            } else {
                // Returns allItems itself rather than a copy, so clearing the constraint brings
                // back the full list.
                results.count = allItems.size();
                results.values = allItems;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Both branches of performFiltering put an ArrayList<ListItem> in values, so this
            // unchecked cast holds.
            items = (ArrayList<ListItem>) results.values;
            notifyDataSetChanged();
        }
    }

    // AsyncTask pour générer les miniatures
    class ThumbnailTask extends AsyncTask {
        private final WeakReference<ImageView> imageViewRef;
        /**
         * Set when the background step starts; cancelPotentialWork reads it on the UI thread to
         * learn which file the task serves.
         */
        public File file;

        // Garde une référence faible sur la vue
        public ThumbnailTask(ImageView imageView) {
            imageViewRef = new WeakReference<ImageView>(imageView);
        }

        /**
         * Looks up the MediaStore image row whose DATA column equals the absolute path, then asks
         * MediaStore for the MINI_KIND thumbnail of the first matching _ID. No match, a null
         * cursor, or any Exception or Error leaves the result null, and a null result is neither
         * cached nor shown.
         */
        protected Bitmap loadThumbnail(File ... files) {
            // Verifie si la tâche a été annuler
            if (isCancelled()) {
                return null;
            }

            Bitmap bitmap = null;
            file = files[0];

            if (file != null) {
                try {
                    ContentResolver contentResolver = WDCore.getInstance().getContentResolver();

                    Cursor thumbCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[] { MediaStore.Images.Media._ID },  MediaStore.Images.Media.DATA + "=?",
                            new String[] { file.getAbsolutePath() },
                            null);

                    if (thumbCursor != null) {
                        if (thumbCursor.getCount() > 0) {
                            thumbCursor.moveToFirst();
                            int id = thumbCursor.getInt(0);

                            // Utilise la miniature fournie par le MediaStore
                            bitmap = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
                        }

                        thumbCursor.close();
                    }
                } catch (Exception localException) {
                    WDCore.logException(localException);
                } catch (Error localError) {
                    WDCore.logError(localError);
                }
            }

            // Ajoute dans le cache
            if (bitmap != null) {
                // Cached under the absolute path, the key getView looks up.
                addBitmapToCache(file.getAbsolutePath(), bitmap);
            }

            return bitmap;
        }

        /**
         * A cancelled task or a null bitmap changes nothing, so the placeholder stays.
         */
        protected void showThumbnail(Bitmap bitmap) {
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewRef != null && bitmap != null) {
                final ImageView imageView = imageViewRef.get();
                final ThumbnailTask bitmapWorkerTask =
                        getTask(imageView);
                // Sets the bitmap only if the view still exists and its drawable still links to
                // this task; if the row was rebound in the meantime, the result only reaches the
                // cache.
                if (this == bitmapWorkerTask && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] files) {
            // The cast works because getView hands execute a File[].
            return loadThumbnail((File[]) files);
        }

        @Override
        protected void onPostExecute(Object bitmap) {
            showThumbnail((Bitmap)bitmap);
        }
    }

    // Drawable avec une référence weak sur le task
    static class ThumbnailDrawable extends BitmapDrawable {
        /**
         * Weak, so the drawable held by the view doesn't keep a finished task alive; getTask then
         * returns null.
         */
        private final WeakReference<ThumbnailTask> taskRef;

        public ThumbnailDrawable(Resources res, Bitmap bitmap,
                                 ThumbnailTask bitmapWorkerTask) {
            super(res, bitmap);
            taskRef = new WeakReference<ThumbnailTask>(bitmapWorkerTask);
        }

        public ThumbnailTask getTask() {
            return taskRef.get();
        }
    }
}
