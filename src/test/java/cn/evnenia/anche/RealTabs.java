/*
 * Robolectric shadows, registered in robolectric.properties, that replace its own fakes so the
 * framework's TabHost code runs. The four empty shadows define no methods, so the real methods of
 * those classes run. EmbeddedActivities stands in for LocalActivityManager: it builds each tab's
 * activity once per id through Robolectric and returns that activity's window for the tab content.
 */
package cn.evnenia.anche;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric fakes TabActivity, TabHost and its TabSpec with shadows that keep the tabs in a
 * list and never start a tab's activity, and its ActivityThread can't start an embedded one. These
 * shadows (robolectric.properties) let the framework's real TabHost run MainActivity's tabs, and
 * start each tab's activity as Robolectric starts any, its window embedded in the tab content.
 */
public class RealTabs {

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(LocalActivityManager.class)
    public static class EmbeddedActivities {
        /**
         * Activities keyed by tab id, so returning to a tab reuses the activity built for it
         * instead of creating another.
         */
        private final Map<String, Activity> activities = new HashMap<String, Activity>();
        private Activity current;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            current = activities.get(id);
            if (current == null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // Takes the activity through create, start, postCreate and resume like a launch,
                // without making it visible, since only its window is returned for embedding.
                current = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
                activities.put(id, current);
            }
            return current.getWindow();
        }

        @Implementation
        protected Activity getActivity(String id) {
            return activities.get(id);
        }

        @Implementation
        protected Activity getCurrentActivity() {
            // The activity of the most recent startActivity call, or null before any.
            return current;
        }
    }
}
