/*
 * Turns list adapters and screens into plain values for assertions: rows builds every adapter
 * position afresh and flattens its visible texts through AppTestCase.texts, and shown reads the
 * visibility of a single view.
 */
package cn.evnenia.anche.maintain;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import cn.evnenia.anche.AppTestCase;

/** Small helpers the maintain and order tests share: what rows and screens show. */
public class MaintainScreens {

    /** What each row of the list shows, by list position (header and footer rows give empty lists). */
    public static List<List<String>> rows(AdapterView<?> list) {
        List<List<String>> rows = new ArrayList<List<String>>();
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) rows.add(AppTestCase.texts(adapter.getView(i, null, (ViewGroup) list)));
        return rows;
    }

    /**
     * findViewById gives null for an id that is not in the layout, so this then throws
     * NullPointerException instead of returning false.
     */
    public static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

}
