/*
 * Stores the current time in shared preferences under a fixed key, then shows that stored time,
 * formatted, as the list view's refresh time.
 */
package cn.evnenia.anche.base;

import android.app.Activity;

import cn.evnenia.anche.utils.TimeFormatter;
import me.maxwin.view.XListView;

public class RefreshTimeHelper {

    static String REFRESH_KEY = "ListViewUpdataTime";

    public static void updateRefreshTime(Activity context,XListView listView){
        SharedPrefs.putLong(context, REFRESH_KEY,
                System.currentTimeMillis());
        // The value is read back right after it is written, so the label shows the moment of this
        // refresh.
        listView.setRefreshTime(TimeFormatter.formatTime(context,
                SharedPrefs.getLong(context, REFRESH_KEY, 0l)));

    }

}
