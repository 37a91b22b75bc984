/*
 * Lets a logged-in user rate a shop on two five-star scales and post a written review. The shop
 * comes from JSON in the intent, and without it no views or listeners are set up. Star taps set
 * attitudeScore and qualityScore to strings from "1" to "5". The release button checks the input,
 * then posts on an AsyncTask. The activity finishes at once, while the response handler later
 * shows the server's message and sends an "AC_SHOP_INFO" broadcast through the application
 * context.
 */
package cn.evnenia.anche.shop;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.server.shop.ShopDetailDto;
import cn.evnenia.anche.server.shop.ShopReviewDto;
import cn.evnenia.anche.utils.DeviceUtils;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ShopReviewActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Intent extra key holding the shop detail as a JSON string.
	 */
	public static final String AC_SHOP_REVIEW = "AC_SHOP_REVIEW";
	EditText reviewContent;
	TextView cancelButton;
	TextView shopNameView;
	ImageView shopImage;
	ShopDetailDto shopDetail;
	
	ImageView attitudeStar0; 
	ImageView attitudeStar1; 
	ImageView attitudeStar2; 
	ImageView attitudeStar3; 
	ImageView attitudeStar4; 
	
	ImageView qualityStar0; 
	ImageView qualityStar1; 
	ImageView qualityStar2; 
	ImageView qualityStar3; 
	ImageView qualityStar4; 
	
	List<ImageView> attitudeStars = new ArrayList<ImageView>();
	List<ImageView> qualityStars = new ArrayList<ImageView>();
	
	/**
	 * Scores stay "5" unless a star is tapped, so an untouched form posts 5 and 5.
	 */
	String attitudeScore = "5";
	String qualityScore = "5";
	/**
	 * Sent unchanged as the review type with every post.
	 */
	String reviewType = "1";
	
	Gson gson = new Gson();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_review);
		
		String shopInfo = getIntent().getStringExtra(AC_SHOP_REVIEW);
		shopDetail = gson.fromJson(shopInfo, ShopDetailDto.class);
		// If the JSON is missing or parses to null, the screen is left without listeners, so
		// nothing can be posted.
		if(shopDetail != null) {
			initViews();
			initStarViews();
		}
	}
	
	void initViews() {
		reviewContent = (EditText)findViewById(R.id.review_content);
		cancelButton = (TextView)findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		shopNameView = (TextView)findViewById(R.id.shop_name);
		shopNameView.setText(shopDetail.Shop.Name);
		shopImage = (ImageView)findViewById(R.id.shop_image);

		loadImage(shopImage, shopDetail.Shop.ImageUrl, null);
		findViewById(R.id.release).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validateAndSubmit();
			}
		});
	}
	
	void initStarViews() {
		attitudeStar0 = (ImageView)findViewById(R.id.attitude_star_0);
		attitudeStar1 = (ImageView)findViewById(R.id.attitude_star_1);
		attitudeStar2 = (ImageView)findViewById(R.id.attitude_star_2);
		attitudeStar3 = (ImageView)findViewById(R.id.attitude_star_3);
		attitudeStar4 = (ImageView)findViewById(R.id.attitude_star_4);
		attitudeStar0.setOnClickListener(this);
		attitudeStar1.setOnClickListener(this);
		attitudeStar2.setOnClickListener(this);
		attitudeStar3.setOnClickListener(this);
		attitudeStar4.setOnClickListener(this);
		
		// List position matches the star's id suffix, so tapping star i fills positions 0 to i.
		attitudeStars.add(attitudeStar0);
		attitudeStars.add(attitudeStar1);
		attitudeStars.add(attitudeStar2);
		attitudeStars.add(attitudeStar3);
		attitudeStars.add(attitudeStar4);
		
		qualityStar0 = (ImageView)findViewById(R.id.quality_star_0);
		qualityStar1 = (ImageView)findViewById(R.id.quality_star_1);
		qualityStar2 = (ImageView)findViewById(R.id.quality_star_2);
		qualityStar3 = (ImageView)findViewById(R.id.quality_star_3);
		qualityStar4 = (ImageView)findViewById(R.id.quality_star_4);
		qualityStar0.setOnClickListener(this);
		qualityStar1.setOnClickListener(this);
		qualityStar2.setOnClickListener(this);
		qualityStar3.setOnClickListener(this);
		qualityStar4.setOnClickListener(this);
		
		qualityStars.add(qualityStar0);
		qualityStars.add(qualityStar1);
		qualityStars.add(qualityStar2);
		qualityStars.add(qualityStar3);
		qualityStars.add(qualityStar4);
	}
	
	/**
	 * Greys every star so that a lower rating clears stars left yellow by a higher one.
	 */
	void resetAttitudeStars() {
		for (int i = 0; i < attitudeStars.size(); i++) {
			attitudeStars.get(i).setImageResource(R.drawable.star_big_gray);
		}
	}
	
	void resetQualityStars() {
		for (int i = 0; i < qualityStars.size(); i++) {
			qualityStars.get(i).setImageResource(R.drawable.star_big_gray);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Star k (0-based) turns stars 0 to k yellow and sets the score to k+1: for example,
		// attitude_star_2 fills three stars and sets "3".
		if(v.getId() == R.id.attitude_star_0) {
			resetAttitudeStars();
			attitudeStars.get(0).setImageResource(R.drawable.star_big_yellow);
			attitudeScore = "1";
		} else if(v.getId() == R.id.attitude_star_1) {
			resetAttitudeStars();
			attitudeStars.get(0).setImageResource(R.drawable.star_big_yellow);
			attitudeStars.get(1).setImageResource(R.drawable.star_big_yellow);
			attitudeScore = "2";
		} else if(v.getId() == R.id.attitude_star_2) {
			resetAttitudeStars();
			for (int i = 0; i < 3; i++) {
				attitudeStars.get(i).setImageResource(R.drawable.star_big_yellow);
			}
			attitudeScore = "3";
		} else if(v.getId() == R.id.attitude_star_3) {
			resetAttitudeStars();
			for (int i = 0; i < 4; i++) {
				attitudeStars.get(i).setImageResource(R.drawable.star_big_yellow);
			}
			attitudeScore = "4";
		} else if(v.getId() == R.id.attitude_star_4) {
			// No reset is needed here, because all five stars are set yellow anyway.
			for (int i = 0; i < 5; i++) {
				attitudeStars.get(i).setImageResource(R.drawable.star_big_yellow);
			}
			attitudeScore = "5";
		} else if(v.getId() == R.id.quality_star_0) {
			resetQualityStars();
			qualityStar0.setImageResource(R.drawable.star_big_yellow);
			qualityScore = "1";
		} else if(v.getId() == R.id.quality_star_1) {
			resetQualityStars();
			qualityStar0.setImageResource(R.drawable.star_big_yellow);
			qualityStar1.setImageResource(R.drawable.star_big_yellow);
			qualityScore = "2";
		} else if(v.getId() == R.id.quality_star_2) {
			resetQualityStars();
			for (int i = 0; i < 3; i++) {
				qualityStars.get(i).setImageResource(R.drawable.star_big_yellow);
			}
			qualityScore = "3";
		} else if(v.getId() == R.id.quality_star_3) {
			resetQualityStars();
			for (int i = 0; i < 4; i++) {
				qualityStars.get(i).setImageResource(R.drawable.star_big_yellow);
			}
			qualityScore = "4";
		} else if(v.getId() == R.id.quality_star_4) {
			resetQualityStars();
			for (int i = 0; i < 5; i++) {
				qualityStars.get(i).setImageResource(R.drawable.star_big_yellow);
			}
			qualityScore = "5";
		}
	}
	
	/**
	 * Runs the post on the AsyncTask background thread, passing the review text as the single
	 * String parameter.
	 */
	void submitReview(String content) {
		new AsyncTask() {
			
			// Built along with the task, on the calling thread; the result is only handled through
			// onRequestSuccess.
			DialogResponsHandler<ShopReviewDto> handler = new DialogResponsHandler(ShopReviewActivity.this, ShopReviewDto.class) {
				@Override
				public void onRequestSuccess(BaseResult result) {
					showResult((ShopReviewDto)result);
				}
				
				public void showResult(ShopReviewDto result) {
					Toast.makeText(ShopReviewActivity.this.getApplicationContext(), result.Status.ErrMsg, Toast.LENGTH_LONG).show();
					// Broadcast so that other components listening for "AC_SHOP_INFO" can react to
					// the new review.
					ShopReviewActivity.this.getApplicationContext().sendBroadcast(new Intent("AC_SHOP_INFO"));
				}
			};

			@Override
			protected Object doInBackground(Object... params) {
				// The cast works because execute received a String[], which becomes the varargs
				// array.
				return postReview((String[])params);
			}

			protected String postReview(String... params) {
				try {
					// Scores are read when the task runs, and the two null arguments are passed as
					// they are.
					ServerAPI.postShopComment(ShopReviewActivity.this, UserSession.getInstance().getUserId(), 
							UserSession.getInstance().getUserName(), UserSession.getInstance().getPassword(),
							DeviceUtils.getDeviceId(ShopReviewActivity.this), reviewType, shopDetail.Shop.Id, 
							null, params[0], null, attitudeScore, qualityScore, handler);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The task's own result is always null; the outcome arrives through the handler.
				return null;
			}
			
		}.execute(new String[]{content});
	}
	
	void validateAndSubmit() {
		// Trimming means text made only of spaces counts as empty.
		String text = reviewContent.getText().toString().trim();
		// Checks run in order: login, then non-empty text, then the shop's presence; if Shop is
		// null, nothing happens and no message is shown.
		if(!UserSession.getInstance().isLoggedIn()) {
			Toast.makeText(this, "请登录", Toast.LENGTH_LONG).show();
		} else if(text == null || text.length() == 0) {
			Toast.makeText(getApplicationContext(), "请输入内容", Toast.LENGTH_LONG).show();
		} else if(shopDetail.Shop != null){
			submitReview(text);
			// Finishes without waiting for the server, which is why the handler uses the
			// application context for its toast and broadcast.
			finish();
		}
	}
}
