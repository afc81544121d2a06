/*
 * Binds ListItem rows to a list view with a left image, a right icon and optional click callbacks,
 * and filters the rows by text. For a row with a file path, getView looks for a thumbnail in an
 * LruCache sized from the heap and keyed by absolute path. On a miss it sets a placeholder
 * ThumbnailDrawable that links the ImageView to a new ThumbnailTask, and that task loads the
 * MediaStore thumbnail off the UI thread, caches it, and shows it only while the link still holds.
 * items is the list shown and allItems the full list; the filter replaces items and calls
 * notifyDataSetChanged.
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

public class ThumbnailAdapter extends BaseAdapter implements Filterable {
    private LayoutInflater inflater;
    private ArrayList<ListItem> items;
    /**
     * Full list searched by each filter pass; an empty or null constraint makes it the shown list
     * again.
     */
    private ArrayList<ListItem> allItems;
    private ItemFilter filter;
    /**
     * Null by default; while it is null, getView attaches no click handlers.
     */
    private ItemListener listener = null;
    private LruCache<String, Bitmap> bitmapCache;

    protected boolean matchSubtitle = false;

    public ThumbnailAdapter(final Context context, ArrayList<ListItem> items) {
        this.items = items;
        // Both fields point to the caller's list, so removing from or adding to it shows in the
        // adapter until a filter with a non-empty constraint swaps items.
        this.allItems = items;
        inflater = LayoutInflater.from(context);

        // Cache de bitmap selon la taille de la mémoire
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Both values are in kilobytes: a 512 MB heap limit is 524288 KB, which gives a 65536 KB
        // cache.
        final int cacheSize = maxMemory / 8;

        // Initie le LRU cache
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return entrySize(key, bitmap);
            }

            // Reports the size in kilobytes to match the capacity; a 128 x 128 ARGB_8888 bitmap is
            // 512 x 128 = 65536 bytes and counts as 64, and bitmaps under 1024 bytes count as 0.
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
        // True means start a new task: none is linked to the view, or the linked one serves a
        // different File object and is cancelled here. A File for the same path created on another
        // bind is a different object, and a task's file is null until its background step begins.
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
     * Follows the view's drawable back to its task; any other drawable type, or a task already
     * collected, yields null.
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
     * Applies to rows bound after this call; rows already shown keep their handlers until they are
     * rebound.
     */
    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * The first bitmap stored for a path stays and later ones are dropped; called from the task's
     * background thread, which LruCache allows since it synchronizes its methods.
     */
    protected void addBitmapToCache(String key, Bitmap bitmap) {
        // Ajoute image au cache
        if (getCachedBitmap(key) == null) {
            bitmapCache.put(key, bitmap);
        }
    }

    /**
     * Affects only the next filter pass; filter again for the shown list to reflect it.
     */
    public void setMatchSubtitle(boolean matchSubtitle) {
        this.matchSubtitle = matchSubtitle;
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
        // The position is the id, so ids change whenever filtering reorders or drops rows.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Check si on doit inflate la vue
        View view = convertView;
        if (convertView == null) {
            view = inflater.inflate(R.layout.row_layout, null);
        }

        TextView headLine = (TextView) view.findViewById(R.id.headline);
        TextView baseLine = (TextView) view.findViewById(R.id.baseline);
        final ImageView imageView = (ImageView) view.findViewById(R.id.item_image);
        ImageView imageViewRight = (ImageView) view.findViewById(R.id.item_image_right);

        final ListItem listItem = items.get(position);

        // Ajoute dans les TextView
        headLine.setText(listItem.getTitle());
        baseLine.setText(listItem.getSubtitle());

        // La couleur des titre et du sous-titre si elles sont défnies
        if (listItem.getTitleColor() != -1) {
            headLine.setTextColor(listItem.getTitleColor());
        }

        if (listItem.getSubtitleColor() != -1) {
            baseLine.setTextColor(listItem.getSubtitleColor());
        }

        // Si la vue doit afficher un file précis
        if (listItem.getPath() != null) {
            // A constructor never yields null, so exists() alone decides whether a thumbnail is
            // tried.
            File file = new File(listItem.getPath());

            if (file != null && file.exists()) {
                imageView.setVisibility(View.VISIBLE);

                // Ajoute l'icône de type image
                imageView.setImageResource(R.drawable.fm_type_image);

                // Va chercher une miniature de l'image si elle est dans le cache
                final Bitmap bitmap = getCachedBitmap(file.getAbsolutePath());
                // Cache keys are absolute paths, as in loadThumbnail, so a thumbnail loaded once
                // serves every later bind of that path.
                if (bitmap == null) {
                    // ajoute l'icône par défaut à la vue
                    if (cancelPotentialWork(file, imageView)) {
                        // One task per bind that misses the cache; the view is held weakly.
                        final ThumbnailTask task = new ThumbnailTask(imageView);
                        Resources res = WDCore.getInstance().getResources();
                        // The placeholder both shows the type icon, decoded again from resources
                        // on each miss, and carries the view's link to its task.
                        final ThumbnailDrawable thumbnailDrawable =
                                new ThumbnailDrawable(res,
                                BitmapFactory.decodeResource(res,  R.drawable.fm_type_image),
                                task);

                        // Must precede execute, since showThumbnail sets its bitmap only when the
                        // view's drawable leads back to this task.
                        imageView.setImageDrawable(thumbnailDrawable);
                        // The one-element File array reaches doInBackground, which casts it back
                        // to File[].
                        task.execute(new File[]{file});
                    }

                } else {
                    // Affiche le bitmap dans le cache
                    imageView.setImageBitmap(bitmap);
                }
            }
        // Si la vue doit afficher une icone
        } else if (listItem.getIcon() != null) {
            // Reached only without a path; a Drawable wins over a resource id.
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(listItem.getIcon());
        // Si la vue doit afficher une icone avec ID ressource
        } else if (listItem.getIconResource() != -1) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(listItem.getIconResource());
        } else {
            // INVISIBLE keeps the image's space in the row layout, unlike GONE.
            imageView.setVisibility(View.INVISIBLE);
        }

        // Place l'icône droite
        if (listItem.getRightIcon() != null) {
            // Same order as the left image: a Drawable first, then a resource id, otherwise hidden
            // with its space kept.
            imageViewRight.setVisibility(View.VISIBLE);
            imageViewRight.setImageDrawable(listItem.getRightIcon());
        } else if (listItem.getRightIconResource() != -1) {
            imageViewRight.setVisibility(View.VISIBLE);
            imageViewRight.setImageResource(listItem.getRightIconResource());
        } else {
            imageViewRight.setVisibility(View.INVISIBLE);
        }

        // Rend la vue entière cliquable ou pas
        if (listener != null) {
            // Handlers are set again on each bind, so a recycled view calls back with the item now
            // at this position, which the lambda captures.
            view.setOnClickListener(v -> listener.onItemClick(listItem));
            // A click listener on the right icon takes taps there, so they go to onRightIconClick,
            // while taps elsewhere on the row go to onItemClick.
            imageViewRight.setOnClickListener(v -> listener.onRightIconClick(listItem));
        }

        return view;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Filter runs this off the UI thread and then calls publishResults on the UI thread.
            FilterResults results = new FilterResults();

            if (constraint != null && constraint.length() > 0) {
                ArrayList<ListItem> filterList = new ArrayList<>();

                // On n'ajoute que des items avec les mêmes
                // lettres dans le titre (ou le sous-titre si matchSubtitle)
                for (ListItem listItem: allItems) {
                    // Case-insensitive substring match in the default locale: the constraint "TAG"
                    // keeps the title "My tags" because "my tags" contains "tag". The subtitle is
                    // always lowercased and searched, but a hit there counts only when
                    // matchSubtitle is true.
                    if (listItem.getTitle().toLowerCase().contains(constraint.toString().toLowerCase()) ||
                            (listItem.getSubtitle().toLowerCase().contains(constraint.toString().toLowerCase()) && matchSubtitle)) {
                       filterList.add(listItem);
                    }
                }

                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = allItems.size();
                // Hands back allItems itself, not a copy, so an empty constraint restores the full
                // list.
                results.values = allItems;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Both branches above store an ArrayList<ListItem>, so the unchecked cast holds.
            items = (ArrayList<ListItem>) results.values;
            notifyDataSetChanged();
        }
    }

    // AsyncTask pour générer les miniatures
    class ThumbnailTask extends AsyncTask {
        private final WeakReference<ImageView> imageViewRef;
        /**
         * Written when the background step starts; cancelPotentialWork reads it to learn which
         * file the task serves.
         */
        public File file;

        // Garde une référence faible sur la vue
        public ThumbnailTask(ImageView imageView) {
            imageViewRef = new WeakReference<ImageView>(imageView);
        }

        /**
         * Queries MediaStore for the _ID of the image whose DATA column equals the absolute path,
         * then fetches the MINI_KIND thumbnail for the first row. A missing row, a null cursor, or
         * any Exception or Error leaves the result null, so nothing is cached or shown.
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
                // Stored under the absolute path, matching getView's lookup.
                addBitmapToCache(file.getAbsolutePath(), bitmap);
            }

            return bitmap;
        }

        /**
         * A cancelled task or a null bitmap leaves the placeholder in place.
         */
        protected void showThumbnail(Bitmap bitmap) {
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewRef != null && bitmap != null) {
                final ImageView imageView = imageViewRef.get();
                final ThumbnailTask bitmapWorkerTask =
                        getTask(imageView);
                // Writes the bitmap only if the view is still alive and its drawable still points
                // to this task; a row rebound meanwhile gets nothing, though the bitmap stays
                // cached.
                if (this == bitmapWorkerTask && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] files) {
            // The cast holds because getView passes a File[] to execute.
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
         * Weak, so a view keeping this drawable does not keep its task alive; once the task is
         * collected, getTask returns null.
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
