/*
 * Stand-in for the obfuscated name of loopj's RequestParams (android-async-http): it is a real
 * com.loopj.android.http.RequestParams, and its a(..) methods hand on to put(..).
 */
package com.b.a.a;

import com.loopj.android.http.RequestParams;

import java.io.InputStream;

public class j extends RequestParams {

    public void a(String key, String value) {
        put(key, value);
    }

    public void a(String key, InputStream stream) {
        put(key, stream);
    }
}
