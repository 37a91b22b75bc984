/*
 * Stand-in for the obfuscated name of Universal Image Loader's ImageLoadingListener; d_2 adapts
 * it to the real listener.
 */
package com.c.a.b.a;

import android.graphics.Bitmap;
import android.view.View;

public interface d {

    /** onLoadingStarted */
    void a(String imageUri, View view);

    /** onLoadingFailed */
    void a(String imageUri, View view, b_2 failReason);

    /** onLoadingComplete */
    void a(String imageUri, View view, Bitmap loadedImage);

    /** onLoadingCancelled */
    void b(String imageUri, View view);
}
