/*
 * Shows one question image full screen, loaded from the URL in the QUESTION_IMAGE_URL extra. The
 * layout's ImageView is the load target. When loading completes, a ZoomImageView built from the
 * bitmap is added to the root layout and the plain ImageView is hidden. A failed or cancelled load
 * leaves the ImageView as it is, and a missing URL loads nothing.
 */
package cn.evnenia.anche.question;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.evnenia.anche.R;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.base.ZoomImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class QuestionImageActivity extends BaseActivity {

	/**
	 * Intent extra key for the image address. A null value skips loading entirely.
	 */
	public static String QUESTION_IMAGE_URL = "QUESTION_IMAGE_URL";
	
	ImageView imageView;
	RelativeLayout rootLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_image);
		
		rootLayout = (RelativeLayout)findViewById(R.id.question_large_imageview_root);
		imageView = (ImageView) findViewById(R.id.question_large_imageview);
		
		Intent intent = getIntent();
		String url = intent.getStringExtra(QUESTION_IMAGE_URL);
		if (url != null) {
			
			loadImage(imageView, url, new ImageLoadingListener(){

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					
					// addView gives the new view default layout params, which are then widened to
					// fill the root in both directions.
					ZoomImageView zoomImageView = new ZoomImageView(QuestionImageActivity.this, loadedImage);
					imageView.setVisibility(View.GONE);
					rootLayout.addView(zoomImageView);
					
					ViewGroup.LayoutParams params = zoomImageView.getLayoutParams();
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					params.height = ViewGroup.LayoutParams.MATCH_PARENT;
					zoomImageView.setLayoutParams(params);
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
		}
		
	}	
}
