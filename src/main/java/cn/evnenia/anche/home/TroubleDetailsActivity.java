/*
 * Shows the details of one fault and lets the user collect it, share it, or swipe to a
 * neighbouring fault. The title, solution, tip, image path and id come from Intent extras. The
 * picture is read from the app's assets under troubleLight/, using the last segment of the path.
 * loadLightImage fetches a separate image URL from the server, which shareTrouble uses later.
 * Horizontal flings on the content root go through gestureDetector to LightActivity, which opens
 * the next or previous fault before this screen finishes.
 */
package cn.evnenia.anche.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.base.ShareHelper;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.home.LightImageDto;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.server.user.collect.ShopCollectDto;
import cn.evnenia.anche.user.AboutUsActivity;
import cn.evnenia.anche.user.LoginAcitvity;
import cn.evnenia.anche.utils.DeviceInfo;
import cn.evnenia.anche.utils.DeviceUtils;

import java.io.InputStream;

/**
 * 车灯故障的详情
 */
public class TroubleDetailsActivity extends BaseActivity implements
		GestureDetector.OnGestureListener, View.OnTouchListener {
	private TextView titleView;
	private TextView solutionView;
	private TextView tipView;
	String lightName;
	String solution;
	String tip;

	/**
	 * Source path whose last segment names the asset picture.
	 */
	String path;
	private ImageView imageView;
	/**
	 * Fault id, used for the collect request, the share URL and the server image lookup.
	 */
	String id;

	/**
	 * Request code for the login screen started by collectTrouble.
	 */
	public static final int LIGHT = 1;
	/**
	 * Set by the loadLightImage response. If it is still null when sharing, shareTrouble stores a
	 * default picture here.
	 */
	String imageUrl;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_troubledetails);
		
		titleView = (TextView) findViewById(R.id.tv_bar1);
		solutionView = (TextView) findViewById(R.id.tv_solution);
		tipView = (TextView) findViewById(R.id.tv_tip);
		imageView = (ImageView) findViewById(R.id.trouble_details_iv);
		Intent intent = getIntent();
		lightName = intent.getStringExtra("light_name");
		solution = intent.getStringExtra("solution");
		path = intent.getStringExtra("path");
		id = intent.getStringExtra("id");
		tip = intent.getStringExtra("tip");
		titleView.setText(lightName);
		solutionView.setText(solution);
		tipView.setText(tip);

		// 截取的图片路径
		String imgName;
		// Keeps the text after the last '/': "a/b/x.png" gives "x.png", and a path with no '/' has
		// lastIndexOf -1 and is kept whole.
		int i = path.lastIndexOf('/');
		imgName = path.substring(i + 1);

		// 通过路径读图片
		InputStream is = null;
		// An asset that cannot be opened is only logged, and is stays null for the decode below.
		try {
			is = getApplicationContext().getResources().getAssets()
					.open("troubleLight/" + imgName);
		} catch (Exception e) {

			e.printStackTrace();
		}
		imageView.setBackgroundDrawable(loadDrawable(is));
		// Closed only after the drawable is built, because decoding reads from the stream.
		try {
			if (is != null) {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The detector calls this activity's OnGestureListener methods; only onFling acts on them.
		gestureDetector = new GestureDetector(this);

		// 设置onTouch来监听动作
		View contentRoot = findViewById(R.id.trouble_details_content_root);
		// Long-clickable so the root keeps receiving the rest of the touch sequence a fling needs,
		// even though onDown returns false.
		contentRoot.setOnTouchListener(this);
		contentRoot.setLongClickable(true);
		
		bindButtons();
		loadLightImage();

	}
	
	void bindButtons(){
		findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				collectTrouble();
				
			}
		});
		
		findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				shareTrouble();
				
			}
		});
		
	}
	
	/**
	 * The share text is the fault name followed by its solution, then the app name in angle
	 * brackets and the link. A null imageUrl is replaced by a fixed default picture, which then
	 * stays in imageUrl.
	 */
	void shareTrouble(){
		String deviceId = "" + DeviceInfo.getInfo(this);
		String shareUrl = ServerAPI.shareTroubleLight(id, deviceId, UserSession
				.getInstance().getUserId());
		
		Log.d("TroubleDetailsActivity", "shareUrl = "+shareUrl);

		if (imageUrl == null) {
			imageUrl = "http://www.carapp.example/images/headicon/default1.png";
		}
		String shareDescription = lightName+solution;
		ShareHelper.share(this, shareDescription+ "——点击进入<"
				+ AboutUsActivity.getAppName(this) + ">" + shareUrl,
				lightName, imageUrl, shareUrl, "3");
		
	}

	// 返回
	public void goFinish(View v) {
		this.finish();
	}

	/**
	 * Thresholds for onFling: a fling counts after more than 50 pixels of horizontal travel at any
	 * non-zero horizontal speed.
	 */
	public static class GestureThresholds {
		private static final int FLING_MIN_DISTANCE = 50;
		private static final int FLING_MIN_VELOCITY = 0;

		/**
		 * 手势识别最小距离
		 */
		public static int getFlingMinDistance() {
			return FLING_MIN_DISTANCE;
		}

		/**
		 * 手势识别最小速度
		 */
		public static int getFlingMinVelocity() {
			return FLING_MIN_VELOCITY;
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A right-to-left swipe opens the next fault and a left-to-right swipe opens the previous
		// one. For example, from x=300 to x=200 the difference is 100, which is above 50, so the
		// next fault opens. Vertical travel is not checked.
		if (e1.getX() - e2.getX() > GestureThresholds.getFlingMinDistance()
				&& Math.abs(velocityX) > GestureThresholds.getFlingMinVelocity()) {

			LightActivity.openNextLight(this);
			finish();
			overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);

		} else if (e2.getX() - e1.getX() > GestureThresholds.getFlingMinDistance()
				&& Math.abs(velocityX) > GestureThresholds.getFlingMinVelocity()) {
			LightActivity.openPreviousLight(this);
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

		}
		// Returns false whether or not a swipe was acted on.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	GestureDetector gestureDetector;

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Decodes the stream to a bitmap and wraps it for use as the image view's background.
	 */
	private Drawable loadDrawable(InputStream is) {
		return toDrawable(decodeStream(is));
	}

	private Bitmap decodeStream(InputStream is) {
		return BitmapFactory.decodeStream(is);
	}

	private Drawable toDrawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	void loginForResult() {
		Intent intent = new Intent(this, LoginAcitvity.class);
		startActivityForResult(intent, LIGHT);
	}

	/**
	 * Sends collect category "3" and the fault id with the session credentials; success only shows
	 * a toast, and a logged-out user is sent to login.
	 */
	void collectTrouble() {

		if (UserSession.getInstance().isLoggedIn()) {
			ServerAPI.addCollect(UserSession.getInstance().getUserName(),
					UserSession.getInstance().getPassword(), UserSession
							.getInstance().getUserId(),

					// 收藏类别--->大灯故障 故障部位ID
					"3", id, DeviceUtils.getDeviceId(this),

					new DialogResponsHandler(this, ShopCollectDto.class) {

						@Override
						public void onRequestSuccess(BaseResult content) {
							onCollectSuccess((ShopCollectDto) content);
						}

						public void onCollectSuccess(ShopCollectDto colectDto) {
							Toast.makeText(TroubleDetailsActivity.this, "收藏成功",
									Toast.LENGTH_LONG).show();
						}

					});

		} else {
			loginForResult();
		}

	}

	/**
	 * Runs once from onCreate. Its only effect is to store LightPic in imageUrl for sharing, so a
	 * share made before the reply arrives uses the default picture.
	 */
	void loadLightImage() {
		ServerAPI.getLightImage(id, DeviceUtils.getDeviceId(this),

		new DialogResponsHandler(this, LightImageDto.class) {

			@Override
			public void onRequestSuccess(BaseResult content) {
				onLightImageLoaded((LightImageDto) content);
			}

			public void onLightImageLoaded(LightImageDto lightImage) {
				TroubleDetailsActivity.this.imageUrl = lightImage.LightPic;
				Log.d("TroubleDetailsActivity", "Light.Image = "+TroubleDetailsActivity.this.imageUrl);
			}

		});
	}
	


}
