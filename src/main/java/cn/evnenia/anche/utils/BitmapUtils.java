/*
 * Picture helpers for uploads and for decoding within a size bound. getImageParams reads the whole
 * picture into memory and packs it as a file part of a multipart request. The loadScaledBitmap
 * pair decode twice: first only to learn the size, then at the sample step that
 * DeviceInfo.sampleSize picks.
 */
package cn.evnenia.anche.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

	/** Name of the picture's part in an upload, as for question pictures. */
	public static final String IMAGE_PART = "ImageUrl0";

	/** Upload parameters holding the picture at uri as a JPEG file part. */
	public static RequestParams getImageParams(Context context, Uri uri) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		// Copies the stream in 8 KB chunks until read returns -1, so the picture's bytes are all
		// held in memory.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		RequestParams params = new RequestParams();
		// The part is always named head.jpg and typed image/jpeg, whatever the source format.
		params.put(IMAGE_PART, new ByteArrayInputStream(out.toByteArray()), "head.jpg", "image/jpeg");
		return params;
	}

	/** The picture in data, decoded at a power-of-two scale to fit maxWidth x maxHeight. */
	public static Bitmap loadScaledBitmap(byte[] data, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass only fills outWidth and outHeight and returns no bitmap, so its return value
		// is ignored.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// For example 4000 x 3000 into 1000 x 1000 gives 4, and the picture is decoded at 1000 x
		// 750.
		options.inSampleSize = DeviceInfo.sampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/** The picture file at path, decoded at a power-of-two scale to fit maxWidth x maxHeight. */
	public static Bitmap loadScaledBitmap(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = DeviceInfo.sampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
