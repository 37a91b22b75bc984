/*
 * A base list adapter that keeps a list of items of type T and loads images into ImageViews
 * through the Universal Image Loader singleton, with memory and disk caching. Count, item and id
 * all come straight from that list. Subclasses supply a key for each position through getSortKey.
 * When an item is selected, onItemSelected works out a window of up to eight rows just past the
 * visible range, on the side of the selection.
 */
package cn.evnenia.anche.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public abstract class PrefetchListAdapter<T> extends BaseAdapter implements AdapterView.OnItemSelectedListener {

    private static final String TAG = "TreasureListAdapter";
    public List<T> items;
    protected LayoutInflater inflater;
    private ImageLoader imageLoader;
    DisplayImageOptions displayOptions;

    @Override
    public int getCount() {
        return items.size();
    }


    /**
     * The options are rebuilt on each call, so every image request caches in memory and on disk.
     */
    protected void loadImage(ImageView img, String imgUrl, Drawable defaultRes){
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        imageLoader.displayImage(imgUrl, img, displayOptions);
    }

    public PrefetchListAdapter(Context context, List<T> data) {
        super();
        init(context, data);
    }

    private void init(Context context, List<T> data) {
        inflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount and getItem never dereference null. A
        // non-null list is kept by reference, not copied.
        if (data == null) {
            items = new ArrayList<T>();
        } else {
            items = data;
        }
        imageLoader = ImageLoader.getInstance();
        // The shared loader is configured from the context each time an adapter is built.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so ids change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // keys of the rows near the visible range are read but not prefetched
        if (position - adapterView.getFirstVisiblePosition() > (adapterView.getLastVisiblePosition() - adapterView.getFirstVisiblePosition()) >> 1) {
            // Example: first visible 10, last visible 20, selection 17. Then 17 - 10 = 7 is
            // greater than (20 - 10) >> 1 = 5, so this branch runs, with end = 28 clamped to the
            // last index, and the loop walks from 28 down to 21.
            int end = adapterView.getLastVisiblePosition() + 8;
            if (end >= items.size()) {
                // On an empty list end becomes -1, and the loop body never runs.
                end = items.size() - 1;
            }
            for (int i = end; i > adapterView.getLastVisiblePosition(); --i) {
                String key = getSortKey(i);
                if (!TextUtils.isEmpty(key)) {
                }
            }
        } else {
            // Example: first visible 10, selection 13. Then 3 is not greater than 5, so end = 2
            // and the loop reads rows 2 to 9, stopping just before the first visible row.
            int end = adapterView.getFirstVisiblePosition() - 8;
            if (end < 0) {
                end = 0;
            }
            for (int i = end; i < adapterView.getFirstVisiblePosition(); ++i) {
                String key = getSortKey(i);
                if (!TextUtils.isEmpty(key)) {
                }
            }
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Null or empty keys are skipped by the TextUtils checks in onItemSelected.
     */
    protected abstract String getSortKey(int position);

}
