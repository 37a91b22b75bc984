/*
 * Reads every text a screen shows after a fresh layout, and drives a view's running animation to
 * its end so tests see its final state.
 */
package cn.evnenia.anche.catalogue;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import cn.evnenia.anche.AppTestCase;

import java.util.List;

/** Small helpers the catalogue and light tests share: read what a screen shows, let an animation end. */
public class Screens {

    /**
     * Layout runs first so list rows exist and are bound. The texts are then collected from the
     * whole decor view, title bar included.
     */
    public static List<String> shown(Activity activity) {
        AppTestCase.layout(activity);
        return AppTestCase.texts(activity.getWindow().getDecorView());
    }

    /** Lets the view's running slide animation play to its end. */
    public static void endAnimation(View view) {
        Animation animation = view.getAnimation();
        if (animation == null) return;
        long now = AnimationUtils.currentAnimationTimeMillis();
        // The first getTransformation call starts the animation at now. The second, a minute
        // later, is past any slide's duration, so the animation reaches its end.
        animation.getTransformation(now, new Transformation());
        animation.getTransformation(now + 60000, new Transformation());
    }
}
