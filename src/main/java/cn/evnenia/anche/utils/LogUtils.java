/*
 * Debug logging controlled by a public static flag that any code can switch off at run time.
 */
package cn.evnenia.anche.utils;

import android.util.Log;

public class LogUtils {

	/** Whether log lines are written. */
	public static boolean DEBUG = true;

	public static void log(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}
}
