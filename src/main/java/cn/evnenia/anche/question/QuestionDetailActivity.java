/*
 * Shows one question with its paged replies and lets the user answer it, answer another reply,
 * share, collect or adopt a reply. onCreate reads the question id and requests page 0. Each
 * response replaces questionDetails, appends to the shared replies list and rebuilds a
 * QuestionReplyAdapter over them. Tapping a reply row sets replyingToOther and replyTargetIndex,
 * which the send button reads to pick the reply target and then resets; a layout listener also
 * resets them when the keyboard closes. Posting a reply or adopting one reloads from page 0.
 */
package cn.evnenia.anche.question;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.base.RefreshTimeHelper;
import cn.evnenia.anche.base.ShareHelper;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.server.question.AdoptionDto;
import cn.evnenia.anche.server.question.CarQuestionReplyDto;
import cn.evnenia.anche.server.question.QuestionDetailsDto;
import cn.evnenia.anche.server.question.ReplyDto;
import cn.evnenia.anche.server.user.collect.ShopCollectDto;
import cn.evnenia.anche.user.AboutUsActivity;
import cn.evnenia.anche.user.LoginAcitvity;
import cn.evnenia.anche.utils.DeviceInfo;
import cn.evnenia.anche.utils.DeviceUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class QuestionDetailActivity extends BaseActivity implements QuestionReplyAdapter.AdoptionListener {
	
	public static String TAG = "CarQuestionsDetailsActivity";
	/**
	 * Intent extra key that carries the question id.
	 */
	public static String QUESTIONID = "questionId";
	
	XListView listView;
	QuestionDetailsDto questionDetails;
	
	EditText answerInput;
	RelativeLayout rootLayout;
	
	/**
	 * Replies from every page loaded so far. The same list object is handed to each new adapter,
	 * so clearing or appending here changes what the list shows on the next rebuild.
	 */
	List<ReplyDto> replies = new ArrayList<ReplyDto>();
	String questionId = null;
	
	/**
	 * Next page to request. It grows only when a response holds replies, so an empty page is
	 * requested again on the next load-more.
	 */
	int pageIndex = 0; // 请求页号问题答案列表,不是提问列表
	
	boolean replyingToOther = false; // 回复别人,区别于回复问题
	/**
	 * Index into replies, not a list position; it is only read while replyingToOther is true.
	 */
	int replyTargetIndex = 0; // 回复数组索引
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_details);
		
		Intent intent = getIntent();
		questionId = intent.getStringExtra(QUESTIONID);
		
		// Without an id no view is bound and nothing is loaded, so the bare layout stays on
		// screen.
		if (questionId == null || questionId.length() == 0) {
			return;
		}
		
		answerInput = (EditText)findViewById(R.id.answer_content);
		
		initListView();
		bindSendButton();
		bindHeaderButtons();
		
		// pageIndex is still 0 here, so the first response also clears replies.
		loadAnswers(pageIndex);
	}
	
	void bindHeaderButtons() {
		findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Share and collect both need questionDetails, so taps made before the first response
		// arrives do nothing.
		findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (questionDetails != null) {
					shareQuestion();
				}
			}
		});
		
		findViewById(R.id.collect_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (questionDetails != null) {
					collectQuestion();
				}
			}
		});
	}
	
	// 分享问题
	void shareQuestion() {
		// Concatenating with an empty string gives a String, and gives "null" if the device info
		// is null.
		String deviceId = "" + DeviceInfo.getDeviceInfo(this);
		String linkUrl = ServerAPI.getQuestionShare(questionDetails.Question.Id, deviceId, UserSession.getInstance().getUserId());
		String shareContent = questionDetails.Question.Question + "——点击进入<" + AboutUsActivity.getAppName(this) + ">" + linkUrl;
		String title = "来自示例应用提问";
		String shareImageUrl = getShareImageUrl();
		ShareHelper.share(this, shareContent, title, shareImageUrl, linkUrl, "2");
	}
	
	/**
	 * Returns the first of the six question image URLs that is neither null nor empty, checked in
	 * order 0 to 5. If all are empty it falls back to a fixed default icon address.
	 */
	private String getShareImageUrl() {
		if (isNotEmpty(questionDetails.Question.ImageUrl0)) {
			return questionDetails.Question.ImageUrl0;
		} else if (isNotEmpty(questionDetails.Question.ImageUrl1)) {
			return questionDetails.Question.ImageUrl1;
		} else if (isNotEmpty(questionDetails.Question.ImageUrl2)) {
			return questionDetails.Question.ImageUrl2;
		} else if (isNotEmpty(questionDetails.Question.ImageUrl3)) {
			return questionDetails.Question.ImageUrl3;
		} else if (isNotEmpty(questionDetails.Question.ImageUrl4)) {
			return questionDetails.Question.ImageUrl4;
		} else if (isNotEmpty(questionDetails.Question.ImageUrl5)) {
			return questionDetails.Question.ImageUrl5;
		} else {
			return "http://www.app.example/scar/images/headicon/default1.png";
		}
	}

	@SuppressLint("NewApi")
	boolean isNotEmpty(String current) {
		if (current != null && !current.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}
	
	void bindSendButton() {
		TextView sendButton = (TextView)findViewById(R.id.send_out);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A logged-out tap opens the login screen instead and leaves replyingToOther
				// unchanged. The input is still cleared below in both cases.
				if (UserSession.getInstance().isLoggedIn()) {
					if (getInputText().length() > 0) {
						if (replyingToOther) {
							// In reply mode the reply goes to the owner of the tapped reply.
							// Otherwise an empty id posts an answer to the question itself.
							String otherId = replies.get(replyTargetIndex).OwnerId; // 回复楼主或其他
							postReply(otherId); 
						} else {
							postReply("");
						}
					} else {
						Toast.makeText(QuestionDetailActivity.this, "请输入内容", Toast.LENGTH_LONG).show();
					}
					
					// Reset even when the input was empty, so the next send goes to the question
					// unless a row is tapped again.
					replyingToOther = false;
				} else {
					Intent intent = new Intent(QuestionDetailActivity.this, LoginAcitvity.class);
					startActivity(intent);
				}
				
				// postReply has already read the input text while building its request, so
				// clearing the field here does not empty the posted reply.
				answerInput.setText("");
				answerInput.setHint("回复问题");
			}
		});
	}

	void initListView() {
		rootLayout = (RelativeLayout) findViewById(R.id.relative);
		listView = (XListView)findViewById(R.id.question_or_answer);
		listView.setPullLoadEnable(true);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 1 is the question row (adapter index 0) and reply rows start at
				// position 2, so tapping position 3 targets replies.get(1). Tapping the question
				// row does nothing.
				if (position-1 == 0) {
					//楼主
				} else { 
					//回复别人;
					replyTargetIndex = position-2; // 索引
					replyingToOther = true;
					String replyTo = "回复" + replies.get(replyTargetIndex).Owner.NickName + "：";
					focusReplyInput(replyTo);
				}
			}
		});
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Restarts from page 0, whose response clears the list. stopRefresh runs right
				// away, before that response arrives.
				RefreshTimeHelper.updateRefreshTime(QuestionDetailActivity.this, listView);
				pageIndex = 0;
				loadAnswers(pageIndex);
				listView.stopRefresh();

			}
			@Override
			public void onLoadMore() {
				RefreshTimeHelper.updateRefreshTime(QuestionDetailActivity.this, listView);
				// Loads only when the current details held replies and pageIndex is below the
				// server's page count. For example, with PageCount 3, once pages 0, 1 and 2 have
				// returned replies pageIndex is 3, and further pulls only close the footer.
				if (questionDetails != null && (questionDetails.Replys != null && questionDetails.Replys.size() > 0) && pageIndex < questionDetails.Status.PageCount) {
					loadAnswers(pageIndex);
				}
				listView.stopLoadMore();
			}
		});

		setupKeyboardListener();
	}

	void setupKeyboardListener() {
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The gap between the root view's height and this layout's height is taken as the
				// keyboard height, and a gap of 100 or less counts as closed.
				int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
				if (heightDiff <= 100) {
					// 软键盘隐藏
					if (replyingToOther == true) {
						String input = answerInput.getText().toString().trim();
						if (input != null && input.length() > 0) {
							// 清空内容
							answerInput.setText("");
						}
						
						// 不处于回复他人
						replyingToOther = false;
						answerInput.setHint("回复问题");
					}
				}
			}
		});
	}
	
	void focusReplyInput(String hint) {
		answerInput.setHint(hint);
		
		// Focus goes to the input before toggleSoftInput, and the toggle shows or hides the
		// keyboard depending on its current state.
		answerInput.setFocusable(true);
		answerInput.requestFocus();
		InputMethodManager inputManager =
		         (InputMethodManager)answerInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	void refreshAdapter() {
		// A new adapter is built on every load and registers this activity as the static adoption
		// listener, which onDestroy clears again.
		QuestionReplyAdapter adapter = new QuestionReplyAdapter(this, questionDetails, replies);
		QuestionReplyAdapter.adoption = this;
		listView.setAdapter(adapter);
	}
	
	// 问题详情 + 答案
	void loadAnswers(final int page) {
		// Requests 20 replies per page, sending the session credentials and the device id.
		ServerAPI.getQuestionAnswer(questionId, page, 20, UserSession.getInstance().getUserId(), 
				UserSession.getInstance().getUserName(), 
				UserSession.getInstance().getPassword(), 
				DeviceUtils.getDeviceId(this), 
				new DialogResponsHandler(this, QuestionDetailsDto.class){
			@Override
			public void onRequestSuccess(BaseResult baseResult) {
				handleAnswers((QuestionDetailsDto)baseResult);
			}
			
			public void handleAnswers(QuestionDetailsDto details) {
				
				// 通知获取消息
				Intent intent = new Intent(QuestionActivity.AC_READ_QUESTION_MESSAGE);
				// Sent on every successful load, before the list is updated.
				sendBroadcast(intent);
				
				// Page 0 replaces the list and later pages append to it.
				if (page == 0) {
					replies.clear();
				}
				
				if (details.Replys != null && details.Replys.size() > 0) {
					pageIndex++;
					replies.addAll(details.Replys);
				}
				
				questionDetails = details;
				// The first visible position is read before setAdapter resets the scroll, so a
				// later page can restore it.
				int top = listView.getFirstVisiblePosition();
				refreshAdapter();
				// A later page keeps the list where it was, under the replies already read.
				if (page > 0) {
					listView.setSelection(top);
				}
				listView.stopLoadMore();
			}
		});
	}
	
	String getInputText() {
		return answerInput.getText().toString().trim();
	}
	
	/**
	 * Sends the current input text as a reply. An empty otherId makes it an answer to the
	 * question, otherwise it is the id of the owner of the reply being answered. An
	 * UnsupportedEncodingException while building the request is only printed.
	 */
	void postReply(String otherId) {
		
		try {
			ServerAPI.postQuestionReply(questionId, 
					UserSession.getInstance().getUserId(), 
					UserSession.getInstance().getUserName(), 
					UserSession.getInstance().getPassword(), 
					DeviceUtils.getDeviceId(this),
					otherId,
					getInputText(), 
					new DialogResponsHandler(this, CarQuestionReplyDto.class){
				@Override
				public void onRequestSuccess(BaseResult baseResult) {
					handleReplyResult((CarQuestionReplyDto)baseResult);
				}
				
				public void handleReplyResult(CarQuestionReplyDto carQuestionReplyDto) {
					
					// Shows the server's status message whatever the error code is, and the code
					// itself is only logged.
					Toast.makeText(QuestionDetailActivity.this, carQuestionReplyDto.Status.ErrMsg, Toast.LENGTH_LONG).show();
					
					sendBroadcast(new Intent("INTEGRAL_RECEIVE"));
					Log.d(TAG, "errCode = " + carQuestionReplyDto.Status.ErrCode);
					
					// 刷新答案
					pageIndex = 0;
					// Reloading page 0 clears and refetches the list so that the new reply
					// appears.
					loadAnswers(pageIndex);
					
					hideKeyboard();
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	// 输入完毕后，收起键盘
	void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	// 收藏问题
	void collectQuestion() {
		
		if (UserSession.getInstance().isLoggedIn()) {
			// Adds the question to the user's collection with a fixed type value. The success
			// toast ignores the content of the response.
			ServerAPI.addCollect(
					UserSession.getInstance().getUserName(),
					UserSession.getInstance().getPassword(),
					UserSession.getInstance().getUserId(),
					"1", 
					questionDetails.Question.Id, 
					DeviceUtils.getDeviceId(this),
					new DialogResponsHandler(this, ShopCollectDto.class) {
	
				@Override
				public void onRequestSuccess(BaseResult baseResult) {
					handleCollect((ShopCollectDto) baseResult);
				}
	
				public void handleCollect(ShopCollectDto collectResult) {
					Toast.makeText(QuestionDetailActivity.this, "收藏成功", Toast.LENGTH_LONG).show();
				}
			});
		} else {
			gotoLogin();
		}
	}
	
	// 去登录
	void gotoLogin() {
		Intent intent = new Intent(this, LoginAcitvity.class);
		startActivity(intent);
	}

	@Override
	public void onAdoptReply(ReplyDto replyDto) {
		if (UserSession.getInstance().isLoggedIn()) {
			
			adoptReply(replyDto);
		} else {
			
			gotoLogin();
		}
	}

	// 采纳
	void adoptReply(ReplyDto replyDto) {
		String userId = UserSession.getInstance().getUserId();
		String userName = UserSession.getInstance().getUserName();
		String password = UserSession.getInstance().getPassword();
		String deviceId = DeviceUtils.getDeviceId(this);
		String answerId = replyDto.Id;
		
		// On success the answers are reloaded from page 0, so the adopted reply shows "已采纳" at once.
		ServerAPI.userAdoption(userId, userName, password, deviceId, questionId, answerId, new DialogResponsHandler(this, AdoptionDto.class) {
			
			@Override
			public void onRequestSuccess(BaseResult baseResult) {
				handleAdoption((AdoptionDto)baseResult);
				
			}
			public void handleAdoption(AdoptionDto adoption) {
				pageIndex = 0;
				loadAnswers(pageIndex);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static listener only while it still points at this activity, so a listener
		// registered by a newer detail screen is kept.
		if (QuestionReplyAdapter.adoption == this) {
			QuestionReplyAdapter.adoption = null;
		}
	}
}
