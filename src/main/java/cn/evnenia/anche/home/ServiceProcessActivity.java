/*
 * Shows the page at ServerAPI.serviceProcess in a WebView with JavaScript on. The title bar's left
 * button and the back key both go back through the WebView's history first, and close the activity
 * only when there is no history.
 */
package cn.evnenia.anche.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.evnenia.anche.R;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.server.ServerAPI;

public class ServiceProcessActivity extends BaseActivity {

	WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_process);

		initViews();

		WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true);
	}

	void initViews() {
		webView = (WebView) findViewById(R.id.webview);
		// The page loads as soon as the view is found, inside initViews.
		webView.loadUrl(ServerAPI.serviceProcess);
		findViewById(R.id.title_left)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (webView.canGoBack()) {
							webView.goBack();// 返回前一个页面

						} else {
							finish();
						}
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is consumed only while there is page history; otherwise the superclass
		// handles it.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();// 返回前一个页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
