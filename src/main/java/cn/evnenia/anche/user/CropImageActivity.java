/*
 * Decodes the picture at the path extra and shows it. On save it cuts out the centred square,
 * scales it to HEAD_SIZE and writes it as a JPEG into the cache directory, then returns the file's
 * path with RESULT_OK. Cancel finishes without setting a result, and a failed write leaves the
 * screen open.
 */
package cn.evnenia.anche.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.evnenia.anche.R;
import cn.evnenia.anche.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪头像：取图片中间的正方形，保存后把文件路径放在"path"里返回
 */
public class CropImageActivity extends BaseActivity {
	public static final String PATH = "path";
	/**
	 * Side of the saved head image, in pixels.
	 */
	static final int HEAD_SIZE = 300;
	Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gl_modify_avatar);
		// Decoded at full size, with no scaling.
		bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra(PATH));
		if (bitmap == null) {
			Toast.makeText(this, "图片没找到", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		((ImageView) findViewById(R.id.gl_modify_avatar_image)).setImageBitmap(bitmap);
		findViewById(R.id.gl_modify_avatar_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.gl_modify_avatar_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	void save() {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// The offsets centre the square: a 400 x 300 picture gives side 300, starting at x 50, y
		// 0.
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
		Bitmap head = Bitmap.createScaledBitmap(square, HEAD_SIZE, HEAD_SIZE, true);
		// The file name is fixed, so each save overwrites the previous crop.
		File file = new File(getCacheDir(), "head_crop.jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// JPEG quality 90 of 100; the stream is closed before the result is set.
			head.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		Intent data = new Intent();
		data.putExtra(PATH, file.getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}
}
