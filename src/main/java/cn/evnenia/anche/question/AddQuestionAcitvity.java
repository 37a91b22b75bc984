/*
 * Lets a logged-in user write a question about the selected car model, attach images and submit
 * it. Images come from the gallery or camera: the shared photoUri names the target file while an
 * external picker, camera or crop screen runs, and onActivityResult adds it to imageUris when that
 * screen returns. The grid adapter is rebuilt from imageUris after each result and each removal,
 * showing the images plus an add tile. Submitting starts a background upload with the text,
 * selected car, credentials and imageUris, then finishes at once.
 */
package cn.evnenia.anche.question;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.ACGridView;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.home.CarBrandActivity;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.server.question.CarQuestionReplyDto;
import cn.evnenia.anche.utils.BitmapUtils;
import cn.evnenia.anche.utils.DeviceUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：车型问答发起页面
 */
public class AddQuestionAcitvity extends BaseActivity implements OnClickListener {

	static String LOG_TAG = "AddQuestionAcitvity";
	/**
	 * Target file for the picture being taken or picked; set just before an external activity
	 * starts and cleared once its URI is added to imageUris, so one file is added once.
	 */
	private Uri photoUri = null;

	ACGridView imageGrid;
	TextView carBrandText;
	EditText questionInput;
	TextView wordCountText;

	/**
	 * Images shown in the grid and sent with the question, in display order.
	 */
	List<Uri> imageUris = new ArrayList<Uri>();
	/**
	 * Receives bitmaps decoded by the camera-data, gallery-path and thumbnail-crop branches of
	 * onActivityResult.
	 */
	List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	private static final int TAKE_BIG_PICTURE = 6;
	private static final int CROP_BIG_PICTURE = 7;
	private static final int CHOOSE_BIG_PICTURE = 8;
	private static final int IMAGE_WIDTH = 640;
	private static final int IMAGE_HEIGHT = 640;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_question);

		imageGrid = (ACGridView) findViewById(R.id.images_gridlayout);
		questionInput = (EditText) findViewById(R.id.user_question);
		carBrandText = (TextView) findViewById(R.id.car_brand);
		wordCountText = (TextView) findViewById(R.id.word_number);

		// If either name is missing, setup stops here, so the image grid, the submit and switch
		// buttons, the text watcher and the back button are not bound.
		if (UserSession.getInstance().getCarBrandName() == null || UserSession.getInstance().getCarModelName() == null)
			return;
		carBrandText.setText(UserSession.getInstance().getCarBrandName() + " "
				+ UserSession.getInstance().getCarModelName());

		refreshImageGrid(imageUris);

		findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitQuestion();
			}
		});

		findViewById(R.id.car_switch).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is cleared before the shared brand picker opens; onResume reads the
				// chosen model back from UserSession.
				UserSession.getInstance().setCarPriceInquiry(false);
				openCarBrandSelect();
			}
		});

		questionInput.addTextChangedListener(textWatcher);
		bindBackButton();
	}

	void openCarBrandSelect() {
		startActivity(new Intent(this, CarBrandActivity.class));
	}

	/**
	 * 方法描述：绑定返回按钮
	 */
	void bindBackButton() {
		findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 方法描述：图片来源选择对话框
	 */
	void showImageSourceDialog() {
		String[] items = new String[] { "相册", "拍照" };

		Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle("选择图片来源");
		alertBuilder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					pickFromGallery();
				} else {
					takePhoto();
				}
			}
		});
		alertBuilder.show();
	}

	File createImageFile() {
		// Only builds a time-based path in the external storage root; the file is written by
		// whichever activity receives it as EXTRA_OUTPUT.
		File file = new File(Environment.getExternalStorageDirectory(), "anche"
				+ String.valueOf(System.currentTimeMillis()) + ".jpg");
		Log.d(LOG_TAG, "file=" + file.getAbsolutePath());
		return file;
	}

	/**
	 * 方法描述：相册选取图片
	 */
	void pickFromGallery() {
		// Asks a content picker to crop the chosen image to a 640 by 640 square JPEG written to
		// photoUri instead of returned as data; the CHOOSE_BIG_PICTURE result then adds that URI.
		photoUri = Uri.fromFile(createImageFile());
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType(IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", IMAGE_WIDTH);
		intent.putExtra("outputY", IMAGE_HEIGHT);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", false);
		startActivityForResult(intent, CHOOSE_BIG_PICTURE);
	}

	/**
	 * 方法描述：拍照
	 */
	void takePhoto() {
		// The camera writes the full photo to photoUri; the TAKE_BIG_PICTURE result crops that
		// same file, and the CROP_BIG_PICTURE result adds it.
		photoUri = Uri.fromFile(createImageFile());
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(i, TAKE_BIG_PICTURE);
	}

	/**
	 * 方法描述：提交问题
	 */
	void submitQuestion() {
		if (!UserSession.getInstance().isLoggedIn()) {
			Toast.makeText(this, "请登录", Toast.LENGTH_LONG).show();
		} else {
			String question = questionInput.getText().toString().trim();
			// Whitespace-only input trims to empty and is rejected here.
			if (question == null || question.length() == 0) {
				Toast.makeText(this, "请输入问题", Toast.LENGTH_LONG).show();
				return;
			}
			// The upload runs in the background, so the toast and finish happen without waiting
			// for the server; its reply handler uses the application context, which outlives this
			// activity.
			uploadQuestion(question);
			Toast.makeText(this, "已提交", Toast.LENGTH_LONG).show();
			finish();
		}

	}

	void uploadQuestion(String question) {
		new AsyncTask<String, Void, String>() {

			DialogResponsHandler<CarQuestionReplyDto> responseHandler = new DialogResponsHandler(
					getApplicationContext(), CarQuestionReplyDto.class) {

				@Override
				public void onRequestSuccess(BaseResult result) {
					showReply((CarQuestionReplyDto) result);
				}

				// Shows the server's Status.ErrMsg as a toast and broadcasts "INTEGRAL_RECEIVE".
				public void showReply(CarQuestionReplyDto data) {
					Toast.makeText(getApplicationContext(), data.Status.ErrMsg, Toast.LENGTH_LONG).show();
					getApplicationContext().sendBroadcast(new Intent("INTEGRAL_RECEIVE"));
				}
			};

			@Override
			protected String doInBackground(String... params) {
				try {
					// Car and user fields are read from UserSession when the task runs; an
					// encoding error is only printed, and the task returns null either way.
					ServerAPI.submitQuestion(getApplicationContext(), UserSession.getInstance().getCarBrandId(),
							UserSession.getInstance().getCarModelId(), UserSession.getInstance().getUserId(),
							UserSession.getInstance().getUserName(), UserSession.getInstance().getPassword(),
							DeviceUtils.getDeviceId(getApplicationContext()), question, imageUris, responseHandler);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return null;
			}

		}.execute(question);
	}

	/**
	 * Limits the question to 200 characters and shows how many remain, hiding the count while the
	 * box is empty.
	 */
	TextWatcher textWatcher = new TextWatcher() {

		private CharSequence lastText;
		private int selectionStart;
		private int selectionEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			lastText = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			selectionStart = questionInput.getSelectionStart();
			selectionEnd = questionInput.getSelectionEnd();
			// lastText is the full text saved in onTextChanged, so 150 characters shows "50".
			wordCountText.setText((200 - lastText.length()) + "");
			if (lastText.length() == 0) {
				wordCountText.setVisibility(View.GONE);
			} else {
				wordCountText.setVisibility(View.VISIBLE);
			}
			// Over the limit, e.g. 201 characters, the range from just before the cursor to the
			// selection end is deleted and the text is written back to the field.
			if (lastText.length() > 200) {
				s.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionStart;
				questionInput.setText(s);
				questionInput.setSelection(tempSelection);
			}
		}
	};

	@Override
	public void onClick(View v) {
		showImageSourceDialog();
	}

	private static final int RESULT_CAMERA = 5;
	private static final int RESULT_LOAD_IMAGE = 4;
	public static final int PHOTOZOOM = 2;
	public static final int PHOTORESOULT = 3;
	public static final String IMAGE_UNSPECIFIED = "image/*";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are logged and return before the grid refresh, leaving
		// photoUri set until the next pick or photo replaces it.
		if (resultCode != Activity.RESULT_OK) {
			Log.e(LOG_TAG, "requestCode = " + requestCode);
			Log.e(LOG_TAG, "resultCode = " + resultCode);
			Log.e(LOG_TAG, "data = " + data);
			return;
		}

		// RESULT_CAMERA, RESULT_LOAD_IMAGE, PHOTOZOOM and PHOTORESOULT feed bitmaps;
		// TAKE_BIG_PICTURE, CROP_BIG_PICTURE and CHOOSE_BIG_PICTURE drive the file flow that adds
		// to imageUris.
		if (requestCode == RESULT_CAMERA) {
			appendCapturedBitmap(data, bitmaps);
		} else if (requestCode == RESULT_LOAD_IMAGE) {
			handleGalleryResult(data);
		} else if (requestCode == PHOTOZOOM) {
			// A picked image goes on to the 80 by 80 thumbnail crop, whose result returns as
			// PHOTORESOULT.
			startThumbnailCrop(data.getData(), this);
		} else if (requestCode == PHOTORESOULT) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap bitmap = (Bitmap) extras.getParcelable("data");
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
				bitmaps.add(bitmap);
			}
		} else if (requestCode == TAKE_BIG_PICTURE) {
			startCrop(photoUri, IMAGE_WIDTH, IMAGE_HEIGHT, CROP_BIG_PICTURE);
		} else if (requestCode == CROP_BIG_PICTURE) {
			if (photoUri != null) {
				imageUris.add(photoUri);
				photoUri = null;
			}
		} else if (requestCode == CHOOSE_BIG_PICTURE) {
			if (photoUri != null) {
				imageUris.add(photoUri);
				photoUri = null;
			}
		}

		// Every OK result rebuilds the grid adapter from imageUris.
		refreshImageGrid(imageUris);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Requests a square JPEG crop of cameraUri at the given size, written back over the same URI
	 * rather than returned as data; the result arrives under requestCode.
	 */
	private void startCrop(Uri cameraUri, int outputWidth, int outputHeight, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(cameraUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputWidth);
		intent.putExtra("outputY", outputHeight);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Per-cell view references; position is rewritten on each getView because cells are recycled,
	 * and the holder is also tagged on the delete button so removeImage can find the index.
	 */
	class ViewHolder {
		public ImageView deleteButton;
		public ImageView image;
		public int position;
	}

	/**
	 * 类描述：图片网格适配器
	 */
	public class ImageGridAdapter extends BaseAdapter {
		List<Uri> uris;
		Context context;

		public ImageGridAdapter(Context context, List<Uri> uris) {
			super();
			this.uris = uris;
			this.context = context;
		}

		@Override
		public int getCount() {
			// One cell per image plus an add tile, capped at six: 0 images give 1 cell, 3 give 4,
			// 5 give 6, and 6 give 6 with no add tile.
			return uris.size() < 6 ? uris.size() + 1 : 6;
		}

		@Override
		public Object getItem(int position) {
			return uris.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.gridview_add_image_item, null);
				viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.add_question_image_del);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.add_question_image);
				convertView.setTag(viewHolder);
				viewHolder.deleteButton.setTag(viewHolder);
			}

			viewHolder.position = position;
			// Cells below the image count show that image with a delete button; the cell after the
			// last image is the add tile, which opens the source dialog.
			if (position < imageUris.size()) {
				viewHolder.image.setImageURI(uris.get(position));
				viewHolder.deleteButton.setVisibility(View.VISIBLE);
				viewHolder.deleteButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						removeImage(v);
					}
				});
			} else {
				viewHolder.image.setImageResource(R.drawable.add_image);
				viewHolder.deleteButton.setVisibility(View.GONE);
				viewHolder.image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showImageSourceDialog();
					}
				});
			}
			return convertView;
		}

	}

	/**
	 * Asks the system crop activity for an 80 by 80 square returned inline as the "data" extra,
	 * delivered to the activity under PHOTORESOULT.
	 */
	public static void startThumbnailCrop(Uri uri, Activity activity) {
		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", 80);
		intent.putExtra("outputY", 80);

		intent.putExtra("return-data", true);

		activity.startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * Takes the inline "data" bitmap, re-encodes it as JPEG at quality 80 and passes the bytes
	 * with 512 by 512 to BitmapUtils.loadScaledBitmap before appending; any exception is printed
	 * and nothing is added.
	 */
	public static void appendCapturedBitmap(Intent data, List<Bitmap> list) {
		try {
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
			list.add(BitmapUtils.loadScaledBitmap(stream.toByteArray(), 512, 512));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolves the picked content URI to a file path through the MediaStore DATA column, then
	 * loads it with BitmapUtils.loadScaledBitmap at 512 by 512.
	 */
	void handleGalleryResult(Intent data) {
		Uri selectedImage = data.getData();
		String[] filePathColumn = { MediaStore.Images.Media.DATA };

		Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		cursor.moveToFirst();

		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		String picturePath = cursor.getString(columnIndex);
		cursor.close();

		Bitmap image = BitmapUtils.loadScaledBitmap(picturePath, 512, 512);

		bitmaps.add(image);
	}

	/**
	 * A new adapter is set each time rather than notifying the old one; it reads the list passed
	 * here.
	 */
	void refreshImageGrid(List<Uri> uris) {
		imageGrid.setAdapter(new ImageGridAdapter(this, uris));

	}

	/**
	 * The delete button's tagged holder gives the cell's current position; that URI is removed and
	 * the grid rebuilt.
	 */
	void removeImage(View v) {
		ViewHolder holder = (ViewHolder) v.getTag();
		if (holder != null) {
			int position = holder.position;
			imageUris.remove(position);
			refreshImageGrid(imageUris);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Picks up a model chosen in CarBrandActivity when returning to this screen.
		if (UserSession.getInstance().isModelChanged()) {
			carBrandText.setText(UserSession.getInstance().getCarBrandName() + " "
					+ UserSession.getInstance().getCarModelName());
		}
	}
}
