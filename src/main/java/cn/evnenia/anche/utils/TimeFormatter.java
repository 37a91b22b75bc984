/*
 * Formats a millisecond timestamp as date plus time through the platform's DateUtils, in the
 * conventions of the given context.
 */
package cn.evnenia.anche.utils;

import android.content.Context;
import android.text.format.DateUtils;

public class TimeFormatter {

	/** Date and time of millis, in the device's format. */
	public static String formatTime(Context context, long millis) {
		return DateUtils.formatDateTime(context, millis,
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
	}
}
