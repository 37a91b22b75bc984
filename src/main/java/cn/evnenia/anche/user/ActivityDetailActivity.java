/*
 * Shows the page whose address arrives in the launching intent under ACTIVITY_URI, inside a
 * JavaScript-enabled WebView that keeps followed links in the same view. Both the title-bar left
 * button and the hardware back key first step back through the page history. Once no history
 * remains, they broadcast ACTION_LOGIN_SUCCESS before the screen closes.
 */
package cn.evnenia.anche.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.evnenia.anche.R;
import cn.evnenia.anche.base.BaseActivity;

public class ActivityDetailActivity extends BaseActivity{
	public static final String ACTIVITY_URI = "ACTIVITY_URI";
	WebView webView;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_layout);
        
        // The address is read as is from the extra, so the caller must put ACTIVITY_URI in the
        // intent.
        String uri = getIntent().getStringExtra(ACTIVITY_URI);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(uri);
        webView.setWebViewClient(new ActivityDetailWebViewClient());
        
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 if(webView.canGoBack()){
					 webView.goBack();
				 }else{
					 sendBroadcast(new Intent(LoginAcitvity.ACTION_LOGIN_SUCCESS));
					 finish();
				 }
			}
		});
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
    private class ActivityDetailWebViewClient extends WebViewClient {  
        @Override  
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
            // Loading the clicked URL here and returning true keeps every link inside this WebView
            // instead of handing it to another app.
            view.loadUrl(url);  
            return true;  
        }  
    }
    
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {  
			webView.goBack();  
			return true;  
		}else if (keyCode == KeyEvent.KEYCODE_BACK) {
			sendBroadcast(new Intent(LoginAcitvity.ACTION_LOGIN_SUCCESS));
		}
		return super.onKeyDown(keyCode, event);  
	}  
    
}
