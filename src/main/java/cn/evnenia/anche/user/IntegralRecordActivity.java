/*
 * Shows a fixed score page in a JavaScript-enabled WebView whose client keeps followed links in
 * the same view. The hardware back key walks back through that page history and falls through to
 * default handling once none remains. The left button always closes the screen at once, without
 * stepping back.
 */
package cn.evnenia.anche.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.evnenia.anche.R;
import cn.evnenia.anche.base.BaseActivity;

@SuppressLint("SetJavaScriptEnabled")
public class IntegralRecordActivity extends BaseActivity{
	
	WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("http://www.scores.example/score.html");
        webView.setWebViewClient(new IntegralWebViewClient());
        
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
	
    private class IntegralWebViewClient extends WebViewClient {  
        @Override  
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
            // Loading the URL and returning true keeps navigation inside this WebView.
            view.loadUrl(url);  
            return true;  
        }  
    }
    
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {  
			webView.goBack();  
			// Consuming the key keeps the activity open while earlier pages remain.
			return true;  
		}  
		return super.onKeyDown(keyCode, event);  
	}  
}
