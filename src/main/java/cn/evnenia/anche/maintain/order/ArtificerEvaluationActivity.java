/*
 * Lets the user rate an order on two five-star scales and write a text review, then submits it to
 * the server. onCreate reads "order_id", wires the cancel and release buttons, and sets this
 * activity as the click listener for all ten star images. onClick recolours the stars and stores
 * the score as a string from "1" to "5" in attitudeScore or qualityScore. validateAndSubmit checks
 * the login state and that the text is not empty before submitEvaluation calls
 * ServerAPI.addEvaluation. On success it shows the server's message, broadcasts "refresh_order"
 * (OrderDetailsActivity listens for it) and finishes.
 */
package cn.evnenia.anche.maintain.order;

import android.content.Intent;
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
import cn.evnenia.anche.server.maintain.EvaluationDto;
import cn.evnenia.anche.utils.DeviceUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ArtificerEvaluationActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	public static final String AC_SHOP_REVIEW = "AC_SHOP_REVIEW";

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

	EditText contentInput;
	TextView cancelView;
	String orderId;
	/**
	 * Index i holds star i, so colouring indices 0 to n-1 lights the first n stars. bindStars must
	 * add them in order.
	 */
	List<ImageView> attitudeStars = new ArrayList<ImageView>();
	List<ImageView> qualityStars = new ArrayList<ImageView>();

	/**
	 * Both scores are sent as strings and default to "5" if the user never taps a star.
	 */
	String attitudeScore = "5";
	String qualityScore = "5";

	Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_review);
		// Passed unchanged to the server as the order being reviewed.
		orderId = getIntent().getStringExtra("order_id");
		bindViews();
		bindStars();
	}

	void bindViews() {
		contentInput = (EditText) findViewById(R.id.review_content);
		cancelView = (TextView) findViewById(R.id.cancel);
		cancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.release).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				validateAndSubmit();
			}
		});
	}

	/**
	 * Finds the five attitude and five quality star views, registers this activity as their click
	 * listener, and fills the two ordered lists.
	 */
	void bindStars() {
		attitudeStar0 = (ImageView) findViewById(R.id.attitude_star_0);
		attitudeStar1 = (ImageView) findViewById(R.id.attitude_star_1);
		attitudeStar2 = (ImageView) findViewById(R.id.attitude_star_2);
		attitudeStar3 = (ImageView) findViewById(R.id.attitude_star_3);
		attitudeStar4 = (ImageView) findViewById(R.id.attitude_star_4);

		attitudeStar0.setOnClickListener(this);
		attitudeStar1.setOnClickListener(this);
		attitudeStar2.setOnClickListener(this);
		attitudeStar3.setOnClickListener(this);
		attitudeStar4.setOnClickListener(this);
		attitudeStars.add(attitudeStar0);

		attitudeStars.add(attitudeStar1);
		attitudeStars.add(attitudeStar2);
		attitudeStars.add(attitudeStar3);
		attitudeStars.add(attitudeStar4);

		qualityStar0 = (ImageView) findViewById(R.id.quality_star_0);
		qualityStar1 = (ImageView) findViewById(R.id.quality_star_1);
		qualityStar2 = (ImageView) findViewById(R.id.quality_star_2);
		qualityStar3 = (ImageView) findViewById(R.id.quality_star_3);
		qualityStar4 = (ImageView) findViewById(R.id.quality_star_4);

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
	 * Turns every star in the row gray before a selection colours the first stars of the row.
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

	/**
	 * Chooses a branch by view id. Each branch colours every star up to and including the tapped
	 * one and sets that count as the score. For example, tapping quality_star_2 colours indices 0,
	 * 1 and 2 and sets qualityScore to "3". The attitude_star_4 branch colours all five stars, so
	 * it needs no gray reset first.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.attitude_star_0) {
			resetAttitudeStars();
			attitudeStars.get(0).setImageResource(R.drawable.star_big_yellow);
			attitudeScore = "1";
		} else if (v.getId() == R.id.attitude_star_1) {
			resetAttitudeStars();
			attitudeStars.get(0).setImageResource(R.drawable.star_big_yellow);
			attitudeStars.get(1).setImageResource(R.drawable.star_big_yellow);
			attitudeScore = "2";
		} else if (v.getId() == R.id.attitude_star_2) {
			resetAttitudeStars();
			for (int i = 0; i < 3; i++) {
				attitudeStars.get(i).setImageResource(R.drawable.star_big_yellow);
			}
			attitudeScore = "3";
		} else if (v.getId() == R.id.attitude_star_3) {
			resetAttitudeStars();
			for (int i = 0; i < 4; i++) {
				attitudeStars.get(i).setImageResource(R.drawable.star_big_yellow);
			}
			attitudeScore = "4";
		} else if (v.getId() == R.id.attitude_star_4) {
			for (int i = 0; i < 5; i++) {
				attitudeStars.get(i).setImageResource(R.drawable.star_big_yellow);
			}
			attitudeScore = "5";
		} else if (v.getId() == R.id.quality_star_0) {
			resetQualityStars();
			qualityStar0.setImageResource(R.drawable.star_big_yellow);
			qualityScore = "1";
		} else if (v.getId() == R.id.quality_star_1) {
			resetQualityStars();
			qualityStar0.setImageResource(R.drawable.star_big_yellow);
			qualityStar1.setImageResource(R.drawable.star_big_yellow);
			qualityScore = "2";
		} else if (v.getId() == R.id.quality_star_2) {
			resetQualityStars();
			for (int i = 0; i < 3; i++) {
				qualityStars.get(i).setImageResource(R.drawable.star_big_yellow);
			}
			qualityScore = "3";
		} else if (v.getId() == R.id.quality_star_3) {
			resetQualityStars();
			for (int i = 0; i < 4; i++) {
				qualityStars.get(i).setImageResource(R.drawable.star_big_yellow);
			}
			qualityScore = "4";
		} else if (v.getId() == R.id.quality_star_4) {
			resetQualityStars();
			for (int i = 0; i < 5; i++) {
				qualityStars.get(i).setImageResource(R.drawable.star_big_yellow);
			}
			qualityScore = "5";
		}
	}

	/**
	 * Sends the UserSession credentials and user id, the order id, the review text, both scores
	 * and the device id. The handler is built with EvaluationDto.class, which is why the result is
	 * cast to that type.
	 */
	void submitEvaluation(String content) {
		ServerAPI.addEvaluation(this, UserSession.getInstance().getUserName(),
				UserSession.getInstance().getPassword(), UserSession
						.getInstance().getUserId(), orderId, content,
				attitudeScore, qualityScore, DeviceUtils
						.getDeviceId(this),
				new DialogResponsHandler(this, EvaluationDto.class) {

					@Override
					public void onRequestSuccess(BaseResult result) {
						handleEvaluation((EvaluationDto) result);
					}

					public void handleEvaluation(EvaluationDto dto) {
						// Shows the server's Status.ErrMsg whether it reports success or an error
						// text.
						Toast.makeText(ArtificerEvaluationActivity.this,
								dto.Status.ErrMsg, Toast.LENGTH_LONG).show();
						// Makes an open OrderDetailsActivity reload the order, so its status shows
						// the new review.
						sendBroadcast(new Intent("refresh_order"));
						finish();
					}
				});
	}

	void validateAndSubmit() {
		// Trimming makes text that is only whitespace count as empty.
		String content = contentInput.getText().toString().trim();
		// The login check comes first, so a logged-out user gets the login prompt even if the text
		// is empty.
		if(!UserSession.getInstance().isLoggedIn()){
			Toast.makeText(ArtificerEvaluationActivity.this,"请登录",Toast.LENGTH_LONG).show();
			return ;
		}
		if (content == null || content.length() == 0) {
			Toast.makeText(getApplicationContext(), "请输入内容",
					Toast.LENGTH_LONG).show();
		} else {
			// Only non-empty text reaches the server; otherwise a prompt asks for content.
			submitEvaluation(content);
		}
	}
}
