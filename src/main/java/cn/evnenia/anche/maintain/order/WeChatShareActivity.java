/*
 * Shows a WeChat share panel and, when the WeChat image is tapped, shares a web page built from
 * four intent extras through ShareSDK. shareContent builds web-page ShareParams and registers this
 * activity as the platform listener, so onComplete, onError or onCancel receives the outcome. Each
 * callback puts an outcome code in a Message's arg1 and passes it through ShareSDK's UIHandler to
 * handleMessage, which shows the matching toast. The screen closes on a success, on a touch
 * outside the panel, or when the share view is tapped.
 */
package cn.evnenia.anche.maintain.order;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evnenia.anche.R;
import cn.evnenia.anche.base.BaseActivity;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

public class WeChatShareActivity extends BaseActivity implements Handler.Callback, PlatformActionListener {
	LinearLayout shareLayout;
	ImageView wechatImage;
	TextView shareButton;
	private static final int MSG_TOAST = 1;
	private static final int MSG_ACTION_CCALLBACK = 2;
	private static final int MSG_CANCEL_NOTIFY = 3;
	/**
	 * Intent extra keys the caller fills in; shareContent reads all four on each share, and an
	 * absent one comes back as null.
	 */
	public static String SHARE_URL = "share_url";
	public static String SHARE_IMAGE_URL = "share_image_url";
	public static String SHARE_TITLE = "share_title";
	public static String SHARE_CONTENT = "share_content";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wechat_share_view);
		initViews();
	}

	void initViews() {
		shareLayout = (LinearLayout) findViewById(R.id.share_layout);
		wechatImage = (ImageView) findViewById(R.id.wechat_image);
		shareButton = (TextView) findViewById(R.id.share);

		wechatImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				shareContent();
			}
		});

		// Closes the screen without sharing.
		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// The empty listener makes the panel clickable, so taps inside it are consumed there and
		// never reach onTouchEvent, which would close the screen.
		shareLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
	}

	void shareContent() {
		String url = getIntent().getStringExtra(SHARE_URL);
		String imageUrl = getIntent().getStringExtra(SHARE_IMAGE_URL);
		String title = getIntent().getStringExtra(SHARE_TITLE);
		String content = getIntent().getStringExtra(SHARE_CONTENT);

		// 去掉 "http://" 前缀
		if(url != null && url.startsWith("http://")){
			url = url.substring(7, url.length());
		}
		
		
		android.util.Log.d("WeChatShareActivity", "imageUrl = " + imageUrl);
		android.util.Log.d("WeChatShareActivity", "url = " + url);

		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(content);
		sp.setImageUrl(imageUrl);
		sp.setUrl(url);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME);
		// 设置分享事件回调
		wechat.setPlatformActionListener(this);
		// 执行分享
		wechat.share(sp);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		// arg1 3 selects the cancel toast in handleMessage.
		msg.arg1 = MSG_CANCEL_NOTIFY;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
		// Success sends arg1 1 (the success toast) through UIHandler, then closes the screen.
		Message msg = new Message();
		msg.arg1 = 1;
		UIHandler.sendMessage(msg, this);
		finish();
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		throwable.printStackTrace();
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		// arg1 2 selects the failure toast.
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = throwable;
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * 点击空白地方返回
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Runs for any touch that no view consumed, so the first down event outside the panel
		// closes the screen.
		finish();
		return true;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only arg1 is read and what is ignored, which is why onComplete can leave what unset and
		// still get the success toast.
		switch (msg.arg1) {
		case 1: {
			Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
			System.out.println("分享回调成功------------");
		}
			break;
		case 2: {
			Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
		}
			break;
		case 3: {
			Toast.makeText(this, "分享取消", Toast.LENGTH_LONG).show();
		}
			break;
		default:
			break;
		}
		return false;
	}
}
