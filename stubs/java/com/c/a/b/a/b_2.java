/*
 * Stand-in for the obfuscated name of Universal Image Loader's FailReason: holds the real one.
 */
package com.c.a.b.a;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class b_2 {

    public final FailReason reason;

    public b_2(FailReason reason) {
        this.reason = reason;
    }
}
