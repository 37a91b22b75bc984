/*
 * Gives a device id that stays the same across calls. It looks first in the UserSession store and
 * only then asks the system, and it stores the id it settles on, so later calls return the stored
 * value directly.
 */
package cn.evnenia.anche.utils;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

import cn.evnenia.anche.UserSession;

public class DeviceUtils {

	/**
	 * The id this device sends with its requests. It is made once (ANDROID_ID, or a random id
	 * when the system gives none) and kept in the session, so it stays the same.
	 */
	public static String getDeviceId(Context context) {
		String deviceId = UserSession.getInstance().getValue(UserSession.KEY_ANDROID_DEVICE_ID);
		if (deviceId == null || deviceId.length() == 0) {
			deviceId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (deviceId == null || deviceId.length() == 0) {
				// With the dashes removed the id is 32 hex characters.
				deviceId = UUID.randomUUID().toString().replace("-", "");
			}
			UserSession.getInstance().putValue(UserSession.KEY_ANDROID_DEVICE_ID, deviceId);
		}
		return deviceId;
	}
}
