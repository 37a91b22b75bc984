/*
 * Stand-in for the obfuscated name of Universal Image Loader's DisplayImageOptions and its
 * Builder: hold the real options and builder.
 */
package com.c.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class c_2 {

    final DisplayImageOptions options;

    c_2(DisplayImageOptions options) {
        this.options = options;
    }

    /** DisplayImageOptions.Builder */
    public static class a_2 {

        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        /** cacheInMemory() */
        public a_2 a() {
            builder.cacheInMemory(true);
            return this;
        }

        /** cacheOnDisk() */
        public a_2 b() {
            builder.cacheOnDisk(true);
            return this;
        }

        /** build() */
        public c_2 c() {
            return new c_2(builder.build());
        }
    }
}
