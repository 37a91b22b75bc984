package cn.evnenia.anche.collect;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.evnenia.anche.AppTestCase;

/** Small helpers the collect, coupon and points tests share. */
class CollectTests {
    /** Adds a collect of the user to the stand-in, as fav/add stores it. */
    static void fav(String userId, String favType, String favId, String favSubId) {
        Map<String, Object> f = new LinkedHashMap<String, Object>();
        f.put("UserId", userId);
        f.put("FavType", favType);
        f.put("FavId", favId);
        f.put("FavSubId", favSubId);
        AppTestCase.backend.table("favs").add(f);
    }

    /** Measures and lays out the activity's window as a 480x800 screen, so lists make their rows. */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** The number of rows the list shows, without the list's header and footer rows. */
    static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The text of the view with the id in the row at the list position (header included). */
    static String text(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the row at the list position, as a finger on that row does. */
    static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
    }
}
