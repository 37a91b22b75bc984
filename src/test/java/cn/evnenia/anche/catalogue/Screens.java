package cn.evnenia.anche.catalogue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Small helpers the catalogue and light tests share: lay a screen out, read what it shows, tap rows. */
public class Screens {

    /** Measures and lays out the activity's window as a 480x800 screen, so lists make their rows. */
    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** The texts of every shown TextView under the view, in tree order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    public static List<String> shown(Activity activity) {
        layout(activity);
        return texts(activity.getWindow().getDecorView());
    }

    /** Taps the row at the adapter position, as a finger on that row does. */
    public static void clickItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
    }

    /** Lets the view's running slide animation play to its end. */
    public static void endAnimation(View view) {
        Animation animation = view.getAnimation();
        if (animation == null) return;
        long now = AnimationUtils.currentAnimationTimeMillis();
        animation.getTransformation(now, new Transformation());
        animation.getTransformation(now + 60000, new Transformation());
    }
}
