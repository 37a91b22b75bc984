/*
 * Static helpers that open the private preferences file by name on each call and read or write
 * long values in it.
 */
package cn.evnenia.anche.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Number values in the app's preferences (the file UserSession uses).
 */
public class SharedPrefs {
	static final String CFG_NAME = "ac_user";

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(CFG_NAME, Context.MODE_PRIVATE);
	}

	public static void putLong(Context context, String key, long value) {
		// commit writes synchronously, so the calling thread waits until the file is saved.
		prefs(context).edit().putLong(key, value).commit();
	}

	public static long getLong(Context context, String key, long defValue) {
		return prefs(context).getLong(key, defValue);
	}
}
