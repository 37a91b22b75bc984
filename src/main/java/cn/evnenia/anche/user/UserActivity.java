/*
 * Runs the user-centre screen: a pull-to-refresh list whose single row is the whole profile
 * header, with links to login, garage, feedback, updates, sharing, the dialer and the question,
 * light and quote screens. The header's views are found only when the adapter first inflates that
 * row, and each later notifyDataSetChanged repaints them from the userInfo field. userInfo is
 * filled from the session at creation, and from the server on pull-to-refresh or on a login or
 * points broadcast; it is cleared on logout or on a password-error broadcast. Changing the head
 * picture chains camera or gallery, then cropping, then insertion into the media store and an
 * upload, with onActivityResult routing each step by its request code.
 */
package cn.evnenia.anche.user;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evnenia.anche.MainActivity;
import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.CircleImageView;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.base.ResultDialog;
import cn.evnenia.anche.base.RefreshTimeHelper;
import cn.evnenia.anche.base.ShareHelper;
import cn.evnenia.anche.home.CarBrandActivity;
import cn.evnenia.anche.home.LightActivity;
import cn.evnenia.anche.question.QuestionActivity;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.ServerRequest;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.server.user.UserCarListDto;
import cn.evnenia.anche.server.user.UserHeadDto;
import cn.evnenia.anche.server.user.UserInfo;
import cn.evnenia.anche.utils.DeviceInfo;
import cn.evnenia.anche.utils.DeviceUtils;

import com.google.gson.Gson;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import me.maxwin.view.XListView;

public class UserActivity extends BaseActivity implements OnClickListener {
	public static final String IMAGE_PATH = "Head"; 
	/**
	 * Request codes for the camera, crop and gallery steps; they only need to differ from each
	 * other, since onActivityResult tells the steps apart by them.
	 */
	private static final int TAKE_BIG_PICTURE = 6;
	private static final int CROP_BIG_PICTURE = 7;	
	private static final int CHOOSE_BIG_PICTURE = 8;	
	/**
	 * Content URI of the cropped picture after it is inserted into the media store;
	 * onActivityResult sets it just before uploadHead reads it.
	 */
	private Uri tempImageUri = null;
	File tempFile = null;
	/**
	 * Name of the camera's output file, made from the capture time in milliseconds plus ".png", so
	 * a capture at 1234567 ms gives 1234567.png; kept so the camera result can rebuild the same
	 * path under FILE_PIC_SCREENSHOT.
	 */
	private static String localTempImageFileName = "";
	public static final String USER_INTEGRATION = "USER_INTEGRATION";
	/**
	 * Camera pictures go to the external storage folder Head/images/screenshots, built up from
	 * these three constants.
	 */
	public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,"images/screenshots");
	XListView listView;
	Handler handler = new Handler();
	/**
	 * These header view fields stay null until UserAdapter.getView inflates the row and calls
	 * bindHeaderViews, so code that touches them depends on that first draw.
	 */
	CircleImageView headImage;
	TextView nameText;
	TextView scoreText;
	TextView quitText;
	TextView loginText;
	TextView integralLabel;
	ImageView messageMark;
	ImageView loginArrow;
	RelativeLayout userInfoLayout;
	RelativeLayout opinionLayout;
	RelativeLayout updateLayout;
	RelativeLayout garageLayout;
	RelativeLayout collectionLayout;
	RelativeLayout shareLayout;
	RelativeLayout aboutUsLayout;
	LinearLayout quitLayout;
	/**
	 * Profile drawn by getView; null draws the logged-out header.
	 */
	UserInfo userInfo;
	UserAdapter adapter;
	private LayoutInflater inflater;
	LinearLayout questionLayout;
	LinearLayout lightLayout;
	LinearLayout quotedLayout;
	BroadcastReceiver loginReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_view_layout);
		// initListView must run before refreshUser, which calls notifyDataSetChanged on the
		// adapter it creates; the receiver is registered last and removed in onDestroy.
		initListView();
		refreshUser();
		registerLoginReceiver();
	}

	/**
	 * Copies the session's profile into userInfo only when logged in, otherwise keeps the current
	 * value, then asks the list to redraw its single row.
	 */
	void refreshUser() {
		if (UserSession.getInstance().isLoggedIn()) {			
			userInfo = UserSession.getInstance().getUserInfo();			
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Finds the header views in the newly inflated row, stores them in the activity's fields and
	 * routes the menu rows' clicks to onClick; the head picture gets its own listener.
	 */
	void bindHeaderViews(View view) {
		TextView nowVersionText=(TextView) view.findViewById(R.id.now_version);
		nowVersionText.setText("当前版本：V"+DeviceInfo.getVersionName(this));
		integralLabel = (TextView) view.findViewById(R.id.integral_text);
		loginText = (TextView) view.findViewById(R.id.login);
		headImage = (CircleImageView) view.findViewById(R.id.user_head);
		headImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the picture changes it only when logged in; otherwise openUserInfo sends
				// the user to the login screen.
				if (UserSession.getInstance().isLoggedIn()) {
					chooseImageSource();
				} else {
					openUserInfo();
				}

			}
		});
		loginArrow = (ImageView) view.findViewById(R.id.login_image_direction);
		quitLayout = (LinearLayout) view.findViewById(R.id.quit_layout);
		nameText = (TextView) view.findViewById(R.id.user_name);
		scoreText = (TextView) view.findViewById(R.id.integral);
		messageMark = (ImageView) view
				.findViewById(R.id.news_image_mark_collect);
		quitText = (TextView) view.findViewById(R.id.quit);
		userInfoLayout = (RelativeLayout) view.findViewById(R.id.user_info);
		opinionLayout = (RelativeLayout) view.findViewById(R.id.user_opinion);
		updateLayout = (RelativeLayout) view.findViewById(R.id.app_update);
		garageLayout = (RelativeLayout) view.findViewById(R.id.user_garage_layout);
		collectionLayout = (RelativeLayout) view.findViewById(R.id.collection_layout);
		shareLayout = (RelativeLayout) view.findViewById(R.id.share_layout);
		aboutUsLayout = (RelativeLayout) view.findViewById(R.id.about_us_layout);
		questionLayout= (LinearLayout) view.findViewById(R.id.question_layout);
		lightLayout= (LinearLayout) view.findViewById(R.id.light_layout);
		quotedLayout= (LinearLayout) view.findViewById(R.id.quoted_layout);

		questionLayout.setOnClickListener(this);
		lightLayout.setOnClickListener(this);
		quotedLayout.setOnClickListener(this);
		quitText.setOnClickListener(this);
		userInfoLayout.setOnClickListener(this);
		opinionLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		garageLayout.setOnClickListener(this);
		collectionLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		aboutUsLayout.setOnClickListener(this);

	}

	/**
	 * Shows the mark only when logged in and MainActivity holds at least one favourite question
	 * id; zero ids or no login hide it.
	 */
	void updateMessageMark() {
		if (UserSession.getInstance().isLoggedIn()) {
			if (MainActivity.getFavQuestionIds().size() > 0) {
				messageMark.setVisibility(View.VISIBLE);
			} else {
				messageMark.setVisibility(View.GONE);
			}
		} else {
			messageMark.setVisibility(View.GONE);
		}
	}

	void initListView() {
		adapter = new UserAdapter(this);
		listView = (XListView) findViewById(R.id.user_view);
		// Pull-loading is off, so only pull-to-refresh is active, and it re-fetches the profile.
		listView.setPullLoadEnable(false);
		listView.setAdapter(adapter);

		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {				
				RefreshTimeHelper.updateRefreshTime(UserActivity.this,
						listView);
				requestUserInfo();
				// The refresh indicator stops at once, not when the server answers; the row is
				// redrawn later by the request's success handler.
				listView.stopRefresh();
			}

			@Override
			public void onLoadMore() {
			}

		});
	}

	private void openFeedback() {
		FeedbackAgent agent = new FeedbackAgent(this);
		agent.startFeedbackActivity();
	}

	@Override
	public void onClick(View v) {
		// One Intent is built for every click, but only the question, light and quote branches use
		// it, each filling in its target class.
		Intent i = new Intent();
		if (v.getId() == R.id.quit) {
			logout();
		} else if (v.getId() == R.id.user_opinion) {
			openFeedback();
		} else if (v.getId() == R.id.app_update) {
			checkUpdate();
		} else if (v.getId() == R.id.user_info) {
			openUserInfo();
		} else if (v.getId() == R.id.user_garage_layout) {
			openGarage();
		} else if (v.getId() == R.id.collection_layout) {
			callService();
		} else if (v.getId() == R.id.share_layout) {
			share();
		} else if (v.getId() == R.id.about_us_layout) {
			openAboutUs();
		} else if (v.getId() == R.id.question_layout) {
			openQuestion(i);
		} else if (v.getId() == R.id.light_layout) {
			openLight(i);
		} else if (v.getId() == R.id.quoted_layout) {
			openQuoted(i);
		}
	}

	void callService() {
		// ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
		// the user.
		Uri uri = Uri.parse("tel:400-555-0100");
		startActivity(new Intent(Intent.ACTION_DIAL, uri));
	}

	void openQuestion(Intent i) {
		// Without a chosen car brand the user goes to the brand picker with price inquiry off;
		// with one, straight to the question screen.
		if (UserSession.getInstance().getCarBrandName() == null) {
			UserSession.getInstance().setCarPriceInquiry(false);
			i.setClass(UserActivity.this, CarBrandActivity.class);
		} else {
			i.setClass(UserActivity.this, QuestionActivity.class);
		}
		startActivity(i);
	}

	void openLight(Intent i) {
		i.setClass(UserActivity.this, LightActivity.class);
		startActivity(i);
	}

	void openQuoted(Intent i) {
		// Price inquiry is switched on here, so this and openQuestion reach CarBrandActivity
		// differing only in that flag.
		UserSession.getInstance().setCarPriceInquiry(true);
		i.setClass(UserActivity.this, CarBrandActivity.class);
		startActivity(i);
	}

	void share() {
		ShareHelper
				.share(this,
						"优途车服，上门保养，您口袋里的4S店，更有超值优惠券等你来拿！http://www.carcare.example",
						"优途车服",
						"http://www.service.example/scar/images/headicon/default1.png",
						"http://www.carcare.example", "4");
	}

	void openAboutUs() {
		Intent intent = new Intent(this, AboutUsActivity.class);
		startActivity(intent);
	}

	void openGarage() {
		// Logged-in users get their car list fetched first, and showGarage picks the screen from
		// the reply; others are sent to login.
		if (UserSession.getInstance().isLoggedIn()) {
			requestUserCarList();
		} else {
			openUserInfo();
		}
	}

	void openUserInfo() {
		// The same entry leads to the profile screen when logged in and to the login screen
		// otherwise.
		if (UserSession.getInstance().isLoggedIn()) {
			Intent intent = new Intent(this, UserInfoActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, LoginAcitvity.class);
			startActivity(intent);
		}
	}

	void checkUpdate() {
		// Auto popup is off so the listener below decides what to show; it is set before update()
		// starts the check, so it is in place for the reply.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(UserActivity.this,
							updateInfo);
					break;
				case 1: // has no update
					Toast.makeText(UserActivity.this, "当前为最新版本",
							Toast.LENGTH_LONG).show();
					break;
				// Other status codes pass with no message, and a timeout is reported only while
				// the network is reachable.
				case 3: // time out
					if (ServerRequest.isNetworkAvailable(UserActivity.this))
						Toast.makeText(UserActivity.this, "下载超时",
								Toast.LENGTH_LONG).show();
					break;
				}
			}
		});

		UmengUpdateAgent.update(this);
	}

	void logout() {
		// Nothing is shown when already logged out; the dialog's cancel button only dismisses it.
		if (UserSession.getInstance().isLoggedIn()) {
			final ResultDialog dialog = new ResultDialog(this);
			dialog.getCancelButton().setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.getConfirmButton().setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The header is reset to the logged-out look before the session is cleared, and
					// userInfo is dropped so that a redraw keeps that look.
					dialog.dismiss();
					userInfo = null;
					nameText.setText("未登录");
					headImage.setImageResource(R.drawable.user_icon);
					scoreText.setText("0");
					UserSession.getInstance().logout();
					quitLayout.setVisibility(View.GONE);
					loginText.setVisibility(View.VISIBLE);
					loginArrow.setVisibility(View.GONE);
				}
			});
			dialog.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!UserSession.getInstance().isLoggedIn())
			logout();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(loginReceiver);
		super.onDestroy();
	}

	/**
	 * Sends the stored credentials, device id, push id and referee to the server; the reply
	 * replaces the session's profile and userInfo, its referee becomes the new tell-people value,
	 * and the row is redrawn. Without a login no request is sent.
	 */
	void requestUserInfo() {
		if (UserSession.getInstance().isLoggedIn()) {
			String referee = "";
			// A null or "0" referee is sent as an empty string; any other value goes through
			// unchanged.
			if (UserSession.getInstance().getTellPeople() == null) {
				referee = "";
			} else {
				referee = UserSession.getInstance().getTellPeople();
				if (referee.equals("0")) {
					referee = "";
				}
			}
			ServerAPI.getUserInfo(this,
					UserSession.getInstance().getUserName(), UserSession
							.getInstance().getPassword(),
					DeviceUtils.getDeviceId(this), UserSession.getInstance().getPushId(),
					referee, new DialogResponsHandler(this, UserInfo.class) {

						@Override
						public void onRequestSuccess(BaseResult result) {
							handleUserInfo((UserInfo) result);
						}

						public void handleUserInfo(UserInfo result) {
							UserSession.getInstance().setUserInfo(result);
							userInfo = result;
							UserSession.getInstance().setTellPeople(
									result.User.Referee);
							adapter.notifyDataSetChanged();
						}
					});
		}

	}

	/**
	 * No login check here; openGarage calls this only after confirming the session.
	 */
	void requestUserCarList() {
		ServerAPI.getUserCarList(UserSession.getInstance().getUserName(),
				UserSession.getInstance().getPassword(), UserSession.getInstance()
						.getUserId(), DeviceUtils.getDeviceId(this),
				new DialogResponsHandler(this, UserCarListDto.class) {

					@Override
					public void onRequestSuccess(BaseResult result) {
						handleCarList((UserCarListDto) result);
					}

					public void handleCarList(UserCarListDto result) {
						showGarage(result);
					}
				});
	}

	void showGarage(UserCarListDto result) {
		// A null reply, a null car list or an empty one all lead to the model editor, entered with
		// ENTER_JUDGE "user"; one or more cars send the whole reply, turned into JSON with Gson,
		// to the garage screen.
		if (result == null || result.Ucars == null
				|| result.Ucars.size() == 0) {
			Intent intent = new Intent(this, ModelEditorActivity.class);
			intent.putExtra(ModelEditorActivity.ENTER_JUDGE, "user");
			startActivity(intent);
		} else {
			Gson gson = new Gson();
			Intent intent = new Intent(this, UserGarageAcitivity.class);
			intent.putExtra(UserGarageAcitivity.USER_GARAGE,
					gson.toJson(result));
			startActivity(intent);
		}
	}

	/**
	 * Listens for four actions, two named by constants and two by literal strings; the receiver is
	 * kept in a field so onDestroy can unregister it.
	 */
	void registerLoginReceiver() {
		loginReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Login success and INTEGRAL_RECEIVE both re-fetch user info. PASSWORD_ERROR only
				// resets the header views and userInfo and leaves the session as it is.
				if (intent.getAction().equals(LoginAcitvity.ACTION_LOGIN_SUCCESS)) {
					requestUserInfo();
				} else if (intent.getAction().equals(
						MainActivity.AC_QUESTION_MESSAGE)) {
					// A question-message broadcast only re-checks the favourites mark.
					updateMessageMark();
				} else if (intent.getAction().equals("PASSWORD_ERROR")) {
					userInfo = null;
					loginText.setVisibility(View.VISIBLE);
					loginArrow.setVisibility(View.GONE);
					nameText.setText("未登录");
					quitLayout.setVisibility(View.GONE);
					headImage.setImageResource(R.drawable.user);
				} else if (intent.getAction().equals(
						"INTEGRAL_RECEIVE")) {
					requestUserInfo();
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(LoginAcitvity.ACTION_LOGIN_SUCCESS);
		intentFilter.addAction(MainActivity.AC_QUESTION_MESSAGE);
		intentFilter.addAction("PASSWORD_ERROR");
		intentFilter.addAction("INTEGRAL_RECEIVE");
		registerReceiver(loginReceiver, intentFilter);
	}

	void chooseImageSource() {
		CharSequence[] items = { "相册", "拍照" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择图片来源");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Item 0 is the gallery and item 1 the camera, matching the order of items above.
				if (item == 0) {
					pickFromGallery();
				} else {
					try {
						// A fresh name per capture makes the camera write a new file each time,
						// and the static field lets onActivityResult find it.
						localTempImageFileName = "";
						localTempImageFileName = String.valueOf((new Date())
								.getTime()) + ".png";
						File filePath = FILE_PIC_SCREENSHOT;
						if (!filePath.exists()) {
							// The folder is created if missing, so the camera has somewhere to
							// write.
							filePath.mkdirs();
						}
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						File f = new File(filePath, localTempImageFileName);

						Uri u = Uri.fromFile(f);
						intent.putExtra("orientation", 0);
						// EXTRA_OUTPUT makes the camera save the full picture to this file rather
						// than return it in the result Intent, which is why the result step reads
						// the file.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
						// If no app handles the capture Intent, the exception is caught and the
						// dialog just closes.
						startActivityForResult(intent, TAKE_BIG_PICTURE);
					} catch (ActivityNotFoundException e) {

					}
				}
			}

		});
		builder.show();
	}

	void pickFromGallery() {
		// The chosen picture comes back under CHOOSE_BIG_PICTURE and goes on to cropping.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, CHOOSE_BIG_PICTURE);
	}

	/**
	 * Uploads the picture at tempImageUri; on success the header loads the HeadUrl the server
	 * returns. An IOException is only printed, and the old picture stays.
	 */
	void uploadHead() {
		try {
			ServerAPI.addReplaceHeadPortrait(UserSession.getInstance()
					.getUserId(), UserSession.getInstance().getUserName(),
					UserSession.getInstance().getPassword(), DeviceUtils.getDeviceId(this),
					tempImageUri, this, new DialogResponsHandler(this,
							UserHeadDto.class) {

						@Override
						public void onRequestSuccess(BaseResult result) {
							handleHead((UserHeadDto) result);
						}

						public void handleHead(UserHeadDto result) {
							loadImage(headImage, result.User.HeadUrl, null);
						}
					});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adapter for a list of exactly one row, the whole profile header, so the XListView adds
	 * pull-to-refresh to a fixed page.
	 */
	class UserAdapter extends BaseAdapter {

		Context context;

		public UserAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row is inflated and bound only once; later redraws reuse convertView and just
			// refresh the header views below.
			if (convertView == null) {
				inflater = (LayoutInflater) (context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
				convertView = inflater.inflate(R.layout.activity_user, null);
				bindHeaderViews(convertView);
			}
			if (UserSession.getInstance().isLoggedIn()) {
				loginText.setVisibility(View.VISIBLE);
			}
			else {
				loginText.setVisibility(View.GONE);
			}
			// This check decides the final loginText visibility, overriding the login check above.
			// A null userInfo (no login yet, or its answer still under way) leaves the session as
			// it is.
			if (userInfo == null) {
				loginText.setVisibility(View.VISIBLE);
				loginArrow.setVisibility(View.GONE);
				nameText.setText("未登录");
				quitLayout.setVisibility(View.GONE);
				headImage.setImageResource(R.drawable.user_icon);
			} else {
				loginText.setVisibility(View.GONE);
				loginArrow.setVisibility(View.VISIBLE);
				nameText.setText(userInfo.User.NickName);
				loadImage(headImage, userInfo.User.HeadUrl, null);
				scoreText.setText(userInfo.User.Score);
				quitLayout.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results skip every step, including the super call.
		if (resultCode == RESULT_OK) {
			// Camera step: the picture path is rebuilt from the stored file name and handed to the
			// cropper, whose result comes back under CROP_BIG_PICTURE.
			if (requestCode == TAKE_BIG_PICTURE) {
				// 设置文件保存路径
				File picture = new File(FILE_PIC_SCREENSHOT,
						localTempImageFileName);
				Intent intent = new Intent(this, CropImageActivity.class);
				intent.putExtra(CropImageActivity.PATH, picture.getAbsolutePath());
				startActivityForResult(intent, CROP_BIG_PICTURE);
			} else if (requestCode == CROP_BIG_PICTURE) {
				// Crop step: the cropped file is decoded, inserted into the media store, and the
				// returned content URI is kept in tempImageUri for uploadHead.
				if (data != null) {
					String path = data.getStringExtra(CropImageActivity.PATH);
                   Bitmap photo = BitmapFactory.decodeFile(path);
                  tempImageUri = Uri.parse(MediaStore.Images.Media.insertImage(  getContentResolver() , photo,null,null));
                      uploadHead();
				}
			} else if (requestCode == CHOOSE_BIG_PICTURE) {
				if (data != null){
		            Uri uri = data.getData();
		            // A URI with an authority is looked up through the content resolver to get its
		            // file path from the DATA column; one without is taken as a file path and
		            // passed on directly.
		            if (!TextUtils.isEmpty(uri.getAuthority())) {
		                //查询选择图片
		                Cursor cursor = getContentResolver().query(
		                        uri,
		                        new String[] { MediaStore.Images.Media.DATA },
		                        null,
		                        null,
		                        null);
		                //返回 没找到选择图片
		                if (null == cursor || !cursor.moveToFirst()) {
		                	// No row means the picture can't be located: the cursor is closed, a
		                	// toast is shown, and the method returns before cropping.
		                	if (null != cursor) cursor.close();
		            		Toast.makeText(this, "图片没找到", Toast.LENGTH_LONG).show();
		                    return;
		                }else{
							String pathSelect =cursor.getString( cursor.getColumnIndex(MediaStore.Images.Media.DATA));
							cursor.close();	
							Intent cropIntent = new Intent(this, CropImageActivity.class);
							cropIntent.putExtra(CropImageActivity.PATH, pathSelect);
							startActivityForResult(cropIntent, CROP_BIG_PICTURE);
		                }
		                       
		            }else{
						Intent cropIntent = new Intent(this, CropImageActivity.class);
						cropIntent.putExtra(CropImageActivity.PATH, uri.getPath());
						startActivityForResult(cropIntent, CROP_BIG_PICTURE);
		            }							
				}				
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
