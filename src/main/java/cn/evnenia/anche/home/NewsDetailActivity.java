/*
 * Shows one news article in a WebView and lets the reader collect or share it. The launching
 * Intent supplies the page address under NEWS_URL and the article as JSON under NEWS_DETAIL. The
 * JSON is parsed once into newsItem, and collectNews and shareNews later read the article's Id,
 * Index, title and image from it. Links tapped inside the page load in the same WebView, so the
 * back key and the left toolbar button both step back through that in-page history before closing
 * the activity.
 */
package cn.evnenia.anche.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.base.ShareHelper;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.home.HomeNewsDtoItem;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.server.user.collect.ShopCollectDto;
import cn.evnenia.anche.user.AboutUsActivity;
import cn.evnenia.anche.user.LoginAcitvity;
import cn.evnenia.anche.utils.DeviceInfo;
import cn.evnenia.anche.utils.DeviceUtils;

import com.google.gson.Gson;

public class NewsDetailActivity extends BaseActivity {

	/**
	 * The article page; onKeyDown and the left button both ask it whether there is history to go
	 * back to before finishing.
	 */
	WebView webView;

	/**
	 * Intent extra keys; NewsListActivity.openNewsDetail fills both before starting this activity.
	 */
	public final static String NEWS_URL = "NEWS_URL";
	public final static String NEWS_DETAIL = "NEWS_DETAIL";

	HomeNewsDtoItem newsItem;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_news_webpage);
		String newsUrl = getIntent().getStringExtra(NEWS_URL);
		String newsDetail = getIntent().getStringExtra(NEWS_DETAIL);
		Gson gson = new Gson();
		// Gson returns null for a null string, so newsItem is null when NEWS_DETAIL is absent. The
		// collect and share buttons check for this.
		newsItem = gson.fromJson(newsDetail, HomeNewsDtoItem.class);
		webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		// Enabled before the first loadUrl so scripts on the initial page run.
		webSettings.setJavaScriptEnabled(true);
		webView.loadUrl(newsUrl);

		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Steps back through pages opened inside this WebView first; only when there is no
				// history left does the button close the activity.
				if (webView.canGoBack()) {
					webView.goBack();// 返回前一个页面
				} else {
					finish();
				}

			}
		});

		findViewById(R.id.navi_collect).setOnClickListener(

		new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (newsItem != null) {
					collectNews();
				}

			}
		});

		findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (newsItem != null) {
					shareNews();
				}

			}
		});

		// Without this client, link taps in the page would be handed to the system instead of
		// loading here.
		webView.setWebViewClient(new InlineWebViewClient());

	}

	/**
	 * A logged-in user sends the collect request with the session credentials plus the article's
	 * Id and Index, and success shows a toast. Otherwise the login screen opens and nothing is
	 * sent.
	 */
	void collectNews() {
		if (UserSession.getInstance().isLoggedIn()) {

			ServerAPI.addNewsCollect(UserSession.getInstance().getUserName(),
					UserSession.getInstance().getPassword(), UserSession
							.getInstance().getUserId(), "4", newsItem.Id,
					newsItem.Index, DeviceUtils.getDeviceId(this),

					new DialogResponsHandler(this, ShopCollectDto.class) {

						@Override
						public void onRequestSuccess(BaseResult content) {
							onCollectSuccess((ShopCollectDto) content);
						}

						public void onCollectSuccess(ShopCollectDto colectDto) {
							Toast.makeText(NewsDetailActivity.this, "收藏成功",
									Toast.LENGTH_LONG).show();
						}

					});
		} else {
			startActivity(new Intent(this, LoginAcitvity.class));
		}

	}

	/**
	 * Builds the share link from the article's Id and Index, the device info and the user id. A
	 * null or empty image URL is replaced by a fixed default picture. The share text is the title,
	 * then the app name in angle brackets, then the link.
	 */
	void shareNews() {
		// Concatenating with an empty string turns whatever getInfo returns into a String.
		String deviceId = "" + DeviceInfo.getInfo(this);
		String shareUrl = ServerAPI.getnewsShare(newsItem.Id, newsItem.Index,
				deviceId, UserSession.getInstance().getUserId());
		String imageUrl = newsItem.ImageUrl;
		if (imageUrl == null || imageUrl.length() == 0) {
			imageUrl = "http://www.carapp.example/images/headicon/default1.png";
		}
		String title = newsItem.Title;
		ShareHelper.share(this, title + "——点击进入<"
				+ AboutUsActivity.getAppName(this) + ">" + shareUrl,
				newsItem.Title, imageUrl, shareUrl, "1");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is consumed only while the WebView has history; otherwise the superclass
		// handles it.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();// 返回前一个页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Keeps navigation inside this WebView: it loads the requested URL itself and returns true so
	 * the WebView does not also handle it.
	 */
	private class InlineWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);// 在当前的webview中跳转到新的url
			return true;
		}
	}

}
