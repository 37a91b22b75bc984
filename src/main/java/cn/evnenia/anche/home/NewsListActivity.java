/*
 * Shows a paged list of news groups, each row holding up to five articles, and opens an article
 * when it is tapped. loadNews requests the current page with 10 entries. On success it stores the
 * response in advertDto, clears newsItems when the page is 0, appends the returned groups,
 * advances page, and refreshes the adapter bound to newsItems. Pull-to-refresh resets page to 0,
 * and load-more asks again only while page is below the server's PageCount. A tap reads the
 * article stored as the view's tag: content starting with "http" opens as an activity page for
 * logged-in users, and anything else opens NewsDetailActivity.
 */
package cn.evnenia.anche.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseAdapterCallback;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.base.BaseListAdapter;
import cn.evnenia.anche.base.RefreshTimeHelper;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.home.HomeAdvertDto;
import cn.evnenia.anche.server.home.HomeAdvertItemDto;
import cn.evnenia.anche.server.home.HomeNewsDtoItem;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.user.ActivityDetailActivity;
import cn.evnenia.anche.user.LoginAcitvity;
import cn.evnenia.anche.user.UserIntegralActivity;
import cn.evnenia.anche.utils.DeviceInfo;
import cn.evnenia.anche.utils.DeviceUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class NewsListActivity extends BaseActivity {

	XListView newsListView;

	/**
	 * Renders newsItems directly, so changes to that list appear after notifyDataSetChanged.
	 */
	BaseListAdapter<HomeAdvertItemDto, NewsItemHolder> adapter;
	DisplayMetrics displayMetrics;
	/**
	 * The last non-null response; onLoadMore reads its ScrollInfos and Status.PageCount to decide
	 * whether more pages exist.
	 */
	HomeAdvertDto advertDto;

	/**
	 * The list shared with the adapter; loadNews only clears and appends to it and never replaces
	 * it, so the adapter keeps seeing the same list.
	 */
	List<HomeAdvertItemDto> newsItems = new ArrayList<HomeAdvertItemDto>();

	/**
	 * Zero-based index of the next page to request. It advances only when a response carries at
	 * least one group, so after pages 0 and 1 load it is 2.
	 */
	int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_list);
		displayMetrics = getResources().getDisplayMetrics();
		// Order matters: initViews finds newsListView, initAdapter attaches the adapter to it, and
		// loadNews comes last because its callback uses the adapter.
		initViews();
		initAdapter();
		loadNews();
	}

	void initViews() {
		findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		newsListView = (XListView) findViewById(R.id.news_view);
		newsListView.setPullLoadEnable(true);
		newsListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onLoadMore() {
				RefreshTimeHelper.updateRefreshTime(NewsListActivity.this,
						newsListView);
				// Loads more only if the last response had groups and fewer pages have been taken
				// than PageCount. For example, with PageCount 3 and page already 3 after three
				// loads, nothing is requested.
				if (advertDto != null && advertDto.ScrollInfos != null && advertDto.ScrollInfos.size() > 0) {
					if (page < advertDto.Status.PageCount) {
						loadNews();
					} 
				}
				// The footer stops at once; a request started above stops it again in
				// onNewsLoaded.
				newsListView.stopLoadMore();
			}

			@Override
			public void onRefresh() {
				RefreshTimeHelper.updateRefreshTime(NewsListActivity.this,
						newsListView);
				// Going back to page 0 makes the next successful response clear the list before
				// adding.
				page = 0;
				loadNews();
				// stopRefresh runs right after the request is sent, not when the response arrives.
				newsListView.stopRefresh();
			}
		});
	}

	void loadNews() {

		ServerAPI.getNewsList(UserSession.getInstance().getUserName(),
				UserSession.getInstance().getPassword(), page,
				10, DeviceUtils.getDeviceId(this),

				new DialogResponsHandler(this, HomeAdvertDto.class) {

					@Override
					public void onRequestSuccess(BaseResult content) {
						onNewsLoaded((HomeAdvertDto) content);
					}

					public void onNewsLoaded(HomeAdvertDto advertDto) {
						// A null response changes nothing, so the list and page stay as they were.
						if (advertDto != null) {
							NewsListActivity.this.advertDto = advertDto;
							// Clearing only for page 0 replaces everything on refresh but keeps
							// earlier pages on load-more. It happens in the callback, so the old
							// rows stay visible until new data arrives.
							if (page == 0) {
								newsItems.clear();
							}

							if (advertDto.ScrollInfos != null) {
								// An empty page neither advances page nor adds rows. Because
								// advertDto now holds this empty response, onLoadMore stops
								// requesting.
								if (advertDto.ScrollInfos.size() > 0) {
									page++;
									newsItems.addAll(advertDto.ScrollInfos);
								}
							}

							adapter.notifyDataSetChanged();
							newsListView.stopLoadMore();
						}
					}
				});
	}

	void initAdapter() {
		// Every row inflates news_item, which has five slots: slot 0 is the large lead article and
		// slots 1 to 4 are smaller ones.
		adapter = new BaseListAdapter<HomeAdvertItemDto, NewsItemHolder>(this,
				newsItems, new BaseAdapterCallback<HomeAdvertItemDto, NewsItemHolder>() {

					@Override
					public int getLayoutId() {
						return R.layout.news_item;
					}

					@Override
					public NewsItemHolder createHolder(View view) {
						NewsItemHolder holder = new NewsItemHolder();
						holder.nameView = (TextView) view.findViewById(R.id.news_name);
						holder.title1View = (TextView) view.findViewById(R.id.news_title1);
						holder.title2View = (TextView) view.findViewById(R.id.news_title2);
						holder.title3View = (TextView) view.findViewById(R.id.news_title3);
						holder.title4View = (TextView) view.findViewById(R.id.news_title4);
						holder.image0View = (ImageView) view.findViewById(R.id.news_image);
						holder.image1View = (ImageView) view.findViewById(R.id.news_image1);
						holder.image2View = (ImageView) view.findViewById(R.id.news_image2);
						holder.image3View = (ImageView) view.findViewById(R.id.news_image3);
						holder.image4View = (ImageView) view.findViewById(R.id.news_image4);
						holder.image0View.setScaleType(ImageView.ScaleType.CENTER_CROP);
						holder.image1View.setScaleType(ImageView.ScaleType.CENTER_CROP);
						holder.image2View.setScaleType(ImageView.ScaleType.CENTER_CROP);
						holder.image3View.setScaleType(ImageView.ScaleType.CENTER_CROP);
						holder.image4View.setScaleType(ImageView.ScaleType.CENTER_CROP);

						// The containers of the five slots. layout0 then gets a fixed size from
						// the screen width: a width of 1080 pixels gives 1080 by 607, because the
						// integer division drops the .5 from 607.5.
						holder.layout0 = (RelativeLayout) view
								.findViewById(R.id.news_layout);
						holder.layout1 = (RelativeLayout) view
								.findViewById(R.id.news_layout1);
						holder.layout2 = (RelativeLayout) view
								.findViewById(R.id.news_layout2);
						holder.layout3 = (RelativeLayout) view
								.findViewById(R.id.news_layout3);
						holder.layout4 = (RelativeLayout) view
								.findViewById(R.id.news_layout4);

						// 首条新闻按屏幕宽度 16:9 显示
						holder.layout0
								.setLayoutParams(new RelativeLayout.LayoutParams(
										displayMetrics.widthPixels,
										displayMetrics.widthPixels * 9 / 16));
						return holder;
					}

					@Override
					public void bindHolder(HomeAdvertItemDto item,
							NewsItemHolder holder) {
						// All slots are hidden first so that only the slots filled below show; a
						// group with two articles shows slots 0 and 1 and hides 2 to 4.
						holder.layout0.setVisibility(View.GONE);
						holder.layout1.setVisibility(View.GONE);
						holder.layout2.setVisibility(View.GONE);
						holder.layout3.setVisibility(View.GONE);
						holder.layout4.setVisibility(View.GONE);
						if (item.News.size() != 0) {
							holder.advertItem = item;

							// Article i goes to slot i; bindNewsItem ignores indexes above 4, so a
							// sixth or later article is not shown.
							for (int i = 0; i < item.News.size(); i++) {
								bindNewsItem(holder, i, item.News
										.get(i));
							}
						}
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
				});
		newsListView.setAdapter(adapter);
	}

	/**
	 * One listener serves every slot of every row. The article to open comes from the view's tag
	 * set in bindNewsItem, and a view with no tag does nothing.
	 */
	View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			HomeNewsDtoItem homeNewsDto = (HomeNewsDtoItem) v.getTag();
			if (homeNewsDto != null) {
				// Content starting with "http" is treated as an activity page that needs a
				// logged-in user.
				if (homeNewsDto.Content.startsWith("http")) {
					if (UserSession.getInstance().isLoggedIn()) {
						openActivityUrl(homeNewsDto.Content);
					} else {
						openLogin();
					}

				} else {
					openNewsDetail(homeNewsDto);
				}
			}

		}
	};

	void openLogin() {
		startActivity(new Intent(this, LoginAcitvity.class));
	};

	/**
	 * Appends the user name and the current time as query parameters starting with "?", so the
	 * given URL must carry no query of its own; a URL ending in /act becomes
	 * /act?PhoneNo=<name>&DateTime=<time>.
	 */
	void openActivityUrl(String url) {
		url += "?PhoneNo=" + UserSession.getInstance().getUserName()
				+ "&DateTime="
				+ UserIntegralActivity.currentDateTime();
		Log.d("UserIntegralActivity", "url=" + url);
		Intent intent = new Intent(this, ActivityDetailActivity.class);
		intent.putExtra("ACTIVITY_URI", url);
		startActivity(intent);
	}

	/**
	 * The page URL is built by getnewsShare, as in NewsDetailActivity.shareNews, but with "VA" put
	 * before the device info. The article is passed as JSON, which NewsDetailActivity parses back.
	 */
	void openNewsDetail(HomeNewsDtoItem homeNewsDto) {

		Gson gson = new Gson();
		String deviceId = "VA" + DeviceInfo.getInfo(this);

		String url = ServerAPI.getnewsShare(homeNewsDto.Id,
				homeNewsDto.Index, deviceId, UserSession.getInstance()
						.getUserId());

		Intent intent = new Intent(this, NewsDetailActivity.class);
		intent.putExtra(NewsDetailActivity.NEWS_URL, url);
		intent.putExtra(NewsDetailActivity.NEWS_DETAIL, gson.toJson(homeNewsDto));

		startActivity(intent);
	}

	/**
	 * Fills slot index with the article. Slot 0 puts the title in nameView and slots 1 to 4 put it
	 * in the matching titleNView. Each case shows its container, loads the picture, and tags the
	 * container with the article for itemClickListener.
	 */
	void bindNewsItem(NewsItemHolder holder, int index,
			HomeNewsDtoItem homeNewsDto) {
		switch (index) {
		case 0:
			holder.layout0.setVisibility(View.VISIBLE);
			holder.nameView.setText(homeNewsDto.Title);
			loadImage(holder.image0View,
					homeNewsDto.ImageUrl, null);
			holder.layout0.setOnClickListener(itemClickListener);
			holder.layout0.setTag(homeNewsDto);
			break;
		case 1:
			holder.layout1.setVisibility(View.VISIBLE);
			holder.title1View.setText(homeNewsDto.Title);
			loadImage(holder.image1View,
					homeNewsDto.ImageUrl, null);
			holder.layout1.setOnClickListener(itemClickListener);
			holder.layout1.setTag(homeNewsDto);
			break;
		case 2:
			holder.layout2.setVisibility(View.VISIBLE);
			holder.title2View.setText(homeNewsDto.Title);
			loadImage(holder.image2View,
					homeNewsDto.ImageUrl, null);
			holder.layout2.setOnClickListener(itemClickListener);
			holder.layout2.setTag(homeNewsDto);
			break;

		case 3:
			holder.layout3.setVisibility(View.VISIBLE);
			holder.title3View.setText(homeNewsDto.Title);
			loadImage(holder.image3View,
					homeNewsDto.ImageUrl, null);
			holder.layout3.setOnClickListener(itemClickListener);
			holder.layout3.setTag(homeNewsDto);
			break;

		case 4:
			holder.layout4.setVisibility(View.VISIBLE);
			holder.title4View.setText(homeNewsDto.Title);
			loadImage(holder.image4View,
					homeNewsDto.ImageUrl, null);
			holder.layout4.setOnClickListener(itemClickListener);
			holder.layout4.setTag(homeNewsDto);
			break;
		default:
			break;

		}
	}

	/**
	 * Views of the five slots, looked up once in createHolder; advertItem records the group last
	 * bound to the row.
	 */
	class NewsItemHolder {
		TextView nameView;
		TextView title1View;
		TextView title2View;
		TextView title3View;
		TextView title4View;

		ImageView image0View;
		ImageView image1View;
		ImageView image2View;
		ImageView image3View;
		ImageView image4View;
		RelativeLayout layout0;
		RelativeLayout layout1;
		RelativeLayout layout2;
		RelativeLayout layout3;
		RelativeLayout layout4;

		HomeAdvertItemDto advertItem;

	}

}
