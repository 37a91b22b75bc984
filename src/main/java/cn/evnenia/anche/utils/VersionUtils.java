package cn.evnenia.anche.utils;

import android.content.Context;

public class VersionUtils {

	/** The app's version name. */
	public static String getVersion(Context context) {
		return DeviceInfo.getVersionName(context);
	}
}
