/*
 * Static device and app helpers: package version lookups, MD5 hex digests, dip to pixel
 * conversion, format checks for phone and plate numbers, and stream and bitmap decoding. Many
 * methods are aliases that call one implementation, so a change in behaviour goes into the method
 * they call. sampleSize is also used by BitmapUtils for its own decoding.
 */
package cn.evnenia.anche.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceInfo {

	/** Largest side a picture is decoded to for upload. */
	static final int MAX_IMAGE_SIDE = 1024;

	/**
	 * Null when the package manager cannot find this package; callers turn that into an empty name
	 * or code 0.
	 */
	static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * The app's version name. The splash screen compares it with the one stored by the guide, so
	 * the guide shows again after an update.
	 */
	public static String getInfo(Context context) {
		// getDeviceInfo and getId return this same version name.
		return getVersionName(context);
	}

	public static String getDeviceInfo(Context context) {
		return getInfo(context);
	}

	public static String getId(Context context) {
		return getInfo(context);
	}

	/** Lowercase hex MD5 of the UTF-8 text. */
	public static String digest(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// The mask turns a signed byte into 0 to 255, so -1 prints as ff and not ffffffff;
				// %02x pads 10 to 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The password as it is sent and kept: the lowercase hex MD5 of the typed text. */
	public static String encodePassword(String password) {
		return digest(password);
	}

	public static int dipToPx(Context context, float dip) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 20 dip at density 1.5 gives 30,
		// and 15 dip at 1.5 gives 22.5 + 0.5, which truncates to 23.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dip2px(Context context, float dip) {
		return dipToPx(context, dip);
	}

	public static int dpToPx(Context context, float dp) {
		return dipToPx(context, dp);
	}

	/** A Chinese mobile number: 11 digits starting with 1. */
	public static boolean isMobileNumber(String number) {
		return number != null && number.matches("1\\d{10}");
	}

	public static boolean isPhoneNumber(String number) {
		return isMobileNumber(number);
	}

	/** A Chinese plate: the province character, a letter, then 5 letters or digits. */
	public static boolean isValidPlateNumber(String plate) {
		// Exactly 7 characters: one CJK ideograph, one Latin letter, then five letters or digits,
		// in either case.
		return plate != null && plate.matches("[\\u4e00-\\u9fa5][A-Za-z][A-Za-z0-9]{5}");
	}

	/** The picture in the stream, or null when there is none. */
	public static Drawable toDrawable(InputStream in) {
		if (in == null) {
			return null;
		}
		return Drawable.createFromStream(in, null);
	}

	public static Drawable streamToDrawable(InputStream in) {
		return toDrawable(in);
	}

	/**
	 * The picture at uri, decoded at a power-of-two scale so that its longer side is at most
	 * MAX_IMAGE_SIDE; null when it cannot be read.
	 */
	public static Bitmap decodeBitmap(Context context, Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			// A bounds-only pass; it uses up the stream, so a second stream is opened for the real
			// decode.
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = sampleSize(options.outWidth, options.outHeight,
					MAX_IMAGE_SIDE, MAX_IMAGE_SIDE);
			options.inJustDecodeBounds = false;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The power-of-two step that brings width x height within maxWidth x maxHeight. */
	static int sampleSize(int width, int height, int maxWidth, int maxHeight) {
		int sample = 1;
		// Doubles until both sides fit: 3000 x 2000 into 1024 x 1024 tries 1, 2, then 4, giving
		// 750 x 500; a picture that already fits gets 1.
		while (width / sample > maxWidth || height / sample > maxHeight) {
			sample *= 2;
		}
		return sample;
	}

	/** Makes the dialog's window as wide as the screen. */
	public static void adjustDialog(Dialog dialog, Context context) {
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// Only the width is set; the height keeps the value the window's attributes already had.
		params.width = context.getResources().getDisplayMetrics().widthPixels;
		dialog.getWindow().setAttributes(params);
	}
}
