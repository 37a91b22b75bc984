/*
 * Shows a paginated list of reviews for one shop, whose details arrive as JSON in the launching
 * intent. Each page of ten comes from ServerAPI.getShopComments, and the response handler appends
 * it to the shared comments list that the adapter renders, then advances the page counter.
 * Pull-to-refresh and an "AC_SHOP_INFO" broadcast both reset the counter to 0, so the next
 * response replaces the list, while load-more fetches the following page. The title's right button
 * opens the login screen, or the review-writing screen when a session exists.
 */
package cn.evnenia.anche.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.base.BaseAdapterCallback;
import cn.evnenia.anche.base.BaseListAdapter;
import cn.evnenia.anche.base.CircleImageView;
import cn.evnenia.anche.base.RefreshTimeHelper;
import cn.evnenia.anche.question.QuestionReplyAdapter;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.server.shop.ShopCommentDto;
import cn.evnenia.anche.server.shop.ShopCommentItemDto;
import cn.evnenia.anche.server.shop.ShopDetailDto;
import cn.evnenia.anche.user.LoginAcitvity;
import cn.evnenia.anche.utils.DeviceUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class ShopReviewListActivity extends BaseActivity{
	XListView listView;
	/**
	 * The adapter wraps the comments list itself, so that list is updated in place and never
	 * reassigned.
	 */
	BaseListAdapter<ShopCommentItemDto, ViewHolder> adapter;
	
	/**
	 * Holds the last server response; its Status.PageCount limits load-more.
	 */
	ShopCommentDto commentDto;
	ShopDetailDto shopDetail;
	LinearLayout noContentLayout;
	Gson gson=new Gson();
	public static final String SHOP_REVIEW_LIST="SHOP_REVIEW_LIST";
	/**
	 * Next page to request, counted from 0; it only advances after a non-empty response.
	 */
	int page=0;
	String sortType="1";
	List<ShopCommentItemDto> comments=new ArrayList<>();
	BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_comment_list);
		String json=getIntent().getStringExtra(SHOP_REVIEW_LIST);
		shopDetail=gson.fromJson(json, ShopDetailDto.class);
		// initViews must come first: initAdapter attaches to listView, and the response handler
		// touches noContentLayout, and both are found there.
		initViews();
		initAdapter();
		loadComments();
		registerRefreshReceiver();
	}
	
	void initViews(){
		listView=(XListView) findViewById(R.id.shop_list);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				RefreshTimeHelper.updateRefreshTime(ShopReviewListActivity.this, listView);
				page=0;
				loadComments();
				listView.stopRefresh();
				
			}
			
			@Override
			public void onLoadMore() {
				RefreshTimeHelper.updateRefreshTime(ShopReviewListActivity.this, listView);
				// Example: with PageCount 3, after pages 0 and 1 have loaded page is 2, so one
				// more request is made; once page reaches 3 no more are sent. No request is made
				// either when the last response held no comments.
				if (commentDto!=null&&commentDto.Comments!=null&&commentDto.Comments.size()>0&&page<commentDto.Status.PageCount) {
					loadComments();
				}
				listView.stopLoadMore();
			}	
		});
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.title_right).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!UserSession.getInstance().isLoggedIn()) {
					gotoLogin();
				}else {
					gotoReview();
				}	
			}
		});
		noContentLayout=(LinearLayout) findViewById(R.id.no_content_layout);
		// comments is still empty at this point in onCreate, so the empty-state layout starts
		// visible until the first response arrives.
		if (comments!=null&&comments.size()>0) {
			noContentLayout.setVisibility(View.GONE);
		}else {
			noContentLayout.setVisibility(View.VISIBLE);
		}
	}
	
	void loadComments(){
		// Without a Shop in the parsed details nothing is requested and the list stays as it is.
		if (shopDetail.Shop!=null) {
			ServerAPI.getShopComments(UserSession.getInstance().getUserName(), UserSession.getInstance().getPassword(), DeviceUtils.getDeviceId(this), 
				shopDetail.Shop.Id, page, 10, sortType,new DialogResponsHandler(this, ShopCommentDto.class) {
				
				@Override
				public void onRequestSuccess(BaseResult result) {
					showComments((ShopCommentDto) result);
				}
				void showComments(ShopCommentDto data) {
					commentDto=data;
					// A page-0 response replaces the list, and a response with no comments also
					// clears it. Example: after two pages (20 items, page 2), a refresh sets page
					// to 0, so the next ten replace all twenty and page becomes 1.
					if (data.Comments==null||page==0) {
						comments.clear();
					}
					if (data.Comments!=null&&data.Comments.size()>0) {
						page++;
						comments.addAll(data.Comments);
					}
					if (comments!=null&&comments.size()>0) {
						noContentLayout.setVisibility(View.GONE);
					}else {
						noContentLayout.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
					listView.stopLoadMore();	
				}
			});
			} 	
	}
	
	
	
	void initAdapter() {
		// Rows are bound from comments through the callback; no header or footer layout is used.
		adapter=new BaseListAdapter<ShopCommentItemDto, ShopReviewListActivity.ViewHolder>(this, comments, new BaseAdapterCallback() {

			@Override
			public int getLayoutId() {
				return R.layout.shop_comment_item;
			}

			@Override
			public Object createHolder(View itemView) {
				return createViewHolder(itemView);
			}

			@Override
			public void bindHolder(Object item, Object holder) {
				bindView((ShopCommentItemDto) item, (ViewHolder) holder);	
			}

			@Override
			public int getHeaderLayoutId() {
				return 0;
			}

			@Override
			public int getFooterLayoutId() {
				return 0;
			}

			@Override
			public boolean hasHeader() {
				return false;
			}

			@Override
			public boolean hasFooter() {
				return false;
			}

			public ViewHolder createViewHolder(View v) {
				ViewHolder holder=new ViewHolder();
				holder.avatarView=(CircleImageView) v.findViewById(R.id.user_head);
				holder.timeView=(TextView) v.findViewById(R.id.time);
				holder.nameView=(TextView) v.findViewById(R.id.user_name);
				holder.contentView=(TextView) v.findViewById(R.id.comment_content);
				return holder;
			}
			void bindView(ShopCommentItemDto data,ViewHolder holder) {
				holder.nameView.setText(data.Owner.NickName);
				// Timestamp formatting is shared with the question reply list.
				holder.timeView.setText(QuestionReplyAdapter.formatTime(data.CreateTime));
				ShopReviewListActivity.this.loadImage(holder.avatarView, data.Owner.HeadUrl, null);
				holder.contentView.setText(data.Content);
			}
			
		});
		listView.setAdapter(adapter);
	}

	public static class ViewHolder{
		public CircleImageView  avatarView;
		public TextView  nameView;
		public TextView  timeView;
		public TextView contentView;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration done in onCreate.
		unregisterReceiver(receiver);
	}
	void gotoLogin(){
		startActivity(new Intent(this, LoginAcitvity.class));
	}
	void gotoReview(){
		Intent intent=new Intent(this, ShopReviewActivity.class);
		// The same shop details go on to the review screen, encoded as JSON again under a
		// different extra key.
		intent.putExtra("AC_SHOP_REVIEW", gson.toJson(shopDetail));
		startActivity(intent);
	}
	
	void registerRefreshReceiver(){
		receiver=new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				page=0;
				loadComments();
			}
		};
		IntentFilter filter=new IntentFilter();
		// Any broadcast with this action reloads the list from the first page.
		filter.addAction("AC_SHOP_INFO");
		registerReceiver(receiver, filter);
	}
}
