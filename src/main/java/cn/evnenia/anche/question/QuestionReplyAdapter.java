/*
 * Feeds the question detail list. Index 0 is the question itself and each later index n is
 * replies.get(n-1), so the count is the number of replies plus one. Every getView inflates a fresh
 * row and fills a new ItemViewHolder; it does not reuse the recycled view. Reply rows keep their
 * ReplyDto in the adopt button's tag and pass it to the static adoption listener, which the
 * activity sets when it builds the adapter. The current user id and the question owner id are read
 * once in the constructor and decide how the adopt buttons appear.
 */
package cn.evnenia.anche.question;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.ACGridView;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.base.CircleImageView;
import cn.evnenia.anche.server.question.QuestionDetailsDto;
import cn.evnenia.anche.server.question.ReplyDto;

import java.util.List;

public class QuestionReplyAdapter extends BaseAdapter {

	BaseActivity context;
	QuestionDetailsDto details;
	List<ReplyDto> replies;
	String currentUserId = null;
	String questionOwnerId = null;
	
	public interface AdoptionListener {
		void onAdoptReply(ReplyDto reply);
	}
	/**
	 * One listener shared by all adapter instances. While it is null, adopt taps do nothing.
	 */
	public static AdoptionListener adoption = null;
	
	public QuestionReplyAdapter(BaseActivity aContext, QuestionDetailsDto questionDetails, List<ReplyDto> replyDtos) {
		context = aContext;
		details = questionDetails;
		replies = replyDtos;
		
		currentUserId = UserSession.getInstance().getUserId();
		// The question details must already hold a Question with an Owner when the adapter is
		// built.
		questionOwnerId = questionDetails.Question.Owner.Id;
	}
	
	@Override
	public int getCount() {
		if (details != null || replies != null) {
			return replies.size() + 1;
	    } else {
	    	return 0;
	    }
	}

	@Override
	public Object getItem(int index) {
		// Index 0 returns the question DTO and other indexes are offset by one, so index 1 is the
		// first reply.
		if (index == 0) {
			return details.Question;
		} else {
			return replies.get(index-1);
		}
	}

	@Override
	public long getItemId(int index) {
		// The row index doubles as the item id.
		return index;
	}

	@Override
	public View getView(int index, View recycle, ViewGroup parent) {
		
		ItemViewHolder holder = new ItemViewHolder();
		
		if (index == 0) {
			//楼主
			View view = LayoutInflater.from(context).inflate(R.layout.question_item_detail, null);
			
			holder.content = (TextView) view.findViewById(R.id.question_content);
			holder.userName = (TextView) view.findViewById(R.id.user_name);
			holder.userHead = (CircleImageView) view.findViewById(R.id.user_head);
			holder.time = (TextView) view.findViewById(R.id.question_time);
			holder.carCategory = (TextView) view.findViewById(R.id.car_category);
			holder.answerCount = (TextView) view.findViewById(R.id.answer_number);
			holder.imageGrid = (ACGridView) view.findViewById(R.id.images_gridlayout);
			
			holder.content.setText(details.Question.Question);
			holder.userName.setText(details.Question.Owner.NickName);
			holder.time.setText(formatTime(details.Question.CreateTime));
			holder.answerCount.setText(details.Question.ReplyCount+"人回答");
			
			if (details.Question.Owner.HeadUrl != null && !details.Question.Owner.HeadUrl.equals("")) {
				context.loadImage(holder.userHead, details.Question.Owner.HeadUrl, null);
			}
			
			// Type "1" shows only the brand name; any other type shows brand and model joined by a
			// hyphen.
			if (details.Question.Type.equals("1")) {
				holder.carCategory.setText(details.Question.BrandName);
			} else {
				holder.carCategory.setText(details.Question.BrandName + "-" + details.Question.ModelName);
			}
			
			holder.imageGrid.bind(details.Question, context);
			return view;
		} else {
			
			// 回复别人;
			
			ReplyDto replyDto = replies.get(index-1);
			View view = LayoutInflater.from(context).inflate(R.layout.question_reply_item, null);
			
			holder.otherName = (TextView) view.findViewById(R.id.other_name);
			holder.content = (TextView) view.findViewById(R.id.answer_content);
			holder.userName = (TextView) view.findViewById(R.id.user_name);
			holder.userHead = (CircleImageView) view.findViewById(R.id.user_head);
			holder.time = (TextView) view.findViewById(R.id.question_time);
			holder.adoptButton = (TextView) view.findViewById(R.id.adoption);
			holder.firstFloorLabel = (TextView)view.findViewById(R.id.first_floor);
			holder.secondFloorLabel = (TextView)view.findViewById(R.id.two_floor);
			holder.answerLabel = (TextView)view.findViewById(R.id.answer);		
			// The tag carries this row's DTO to the shared click listener, which reads it back
			// from the clicked view.
			holder.adoptButton.setTag(replyDto);
			
			// 界面调整
			if (replyDto.PreOwnerId != null && replyDto.PreOwnerId.length() != 0 && !replyDto.PreOwnerId.equals("-1")) {
				holder.userName.setText(replyDto.Owner.NickName);
				holder.otherName.setText(replyDto.PreOwner.NickName); // 被回复者
				holder.firstFloorLabel.setText("回复 ");
				holder.firstFloorLabel.setVisibility(View.VISIBLE);
				holder.otherName.setVisibility(View.VISIBLE);
				holder.secondFloorLabel.setVisibility(View.VISIBLE);
				holder.answerLabel.setVisibility(View.GONE);
			} else {
				holder.userName.setText(replyDto.Owner.NickName);
				holder.answerLabel.setText("回答：");
				holder.answerLabel.setVisibility(View.VISIBLE);
				holder.firstFloorLabel.setVisibility(View.GONE);
				holder.otherName.setVisibility(View.GONE);
				holder.secondFloorLabel.setVisibility(View.GONE);
			}
			
			holder.content.setText(replyDto.Content);
			holder.time.setText(formatTime(replyDto.CreateTime));
			
			if (replyDto.Owner.HeadUrl != null && !replyDto.Owner.HeadUrl.equals("")) {
				
				context.loadImage(holder.userHead, replyDto.Owner.HeadUrl, null);
			}
			
			// 采纳
			holder.adoptButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ReplyDto reply = (ReplyDto)v.getTag();
					if (adoption != null) {
						adoption.onAdoptReply(reply);
					}
				}
			});
			
			// 是否为提问者登录
			if (currentUserId != null && currentUserId.length() != 0 
				&& questionOwnerId != null
				&& currentUserId.equals(questionOwnerId)) {
				
				// 已经采纳
				if (replyDto.IsAdopted.equals("1")) {
					
					holder.adoptButton.setText("已采纳");
					holder.adoptButton.setClickable(false);
					
				} else {
					// 是否采纳楼主问题
					if (replies.get(0).IsAdopted.equals("1")) {
						holder.adoptButton.setVisibility(View.GONE); // 不需要显示
					} else {
						holder.adoptButton.setVisibility(View.VISIBLE);
					}
				}
				
			} else {
				
				// For every other user an adopted reply shows "已采纳" and is unclickable, and an
				// unadopted reply's button is hidden on both paths.
				if (replyDto.IsAdopted.equals("1")) {
					
					holder.adoptButton.setText("已采纳");
					holder.adoptButton.setClickable(false);
					
				} else {
					// 是否采纳楼主问题
					if (replies.get(0).equals("1")) {
						holder.adoptButton.setVisibility(View.GONE); // 不需要显示
					} else {
						holder.adoptButton.setVisibility(View.GONE);
					}
				}
			}
			
			return view;
		}
	}

	/**
	 * Drops the last three characters, so a 19-character timestamp comes back with 16. Null or
	 * empty input returns null, and any other input needs at least three characters.
	 */
	public static String formatTime(String timeStr){
		if (timeStr != null && timeStr.length() > 0) {
			return timeStr.substring(0, timeStr.length()-3);
		} else {
			return null;
		}
	}
}
