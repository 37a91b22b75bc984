/*
 * Shows the signed-in user's collected shops, questions, warning lights and news in four tabs.
 * Each tab has its own XListView, item list, adapter, page counter and set of ticked ids. onClick
 * shows one list and hides the other three, and most other methods find the current tab by
 * checking which list is visible. Each load method sends the credentials held in userInfo and
 * pages through results 10 at a time, clearing on page 0. Edit mode shows tick icons, and the
 * remove button sends the ticked ids to the server and then reloads that tab from page 0.
 */
package cn.evnenia.anche.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evnenia.anche.MainActivity;
import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.ACGridView;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.base.BaseAdapterCallback;
import cn.evnenia.anche.base.BaseListAdapter;
import cn.evnenia.anche.base.CircleImageView;
import cn.evnenia.anche.base.RefreshTimeHelper;
import cn.evnenia.anche.base.TroubleLightLoader;
import cn.evnenia.anche.home.NewsDetailActivity;
import cn.evnenia.anche.home.TroubleDetailsActivity;
import cn.evnenia.anche.question.ItemViewHolder;
import cn.evnenia.anche.question.QuestionActivity;
import cn.evnenia.anche.question.QuestionDetailActivity;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.home.CollectNewsDto;
import cn.evnenia.anche.server.home.CollectNewsItemDto;
import cn.evnenia.anche.server.home.LightDto;
import cn.evnenia.anche.server.home.TroubleLight;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.server.question.CarQuestionItemDto;
import cn.evnenia.anche.server.question.CarQuestionListDto;
import cn.evnenia.anche.server.shop.ShopDto;
import cn.evnenia.anche.server.shop.ShopItemDto;
import cn.evnenia.anche.server.user.CancelCollectDto;
import cn.evnenia.anche.shop.ShopActivity;
import cn.evnenia.anche.shop.ShopDetailActivity;
import cn.evnenia.anche.utils.DeviceInfo;
import cn.evnenia.anche.utils.DeviceUtils;

import com.google.gson.Gson;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import me.maxwin.view.XListView;

public class UserCollectAcitivity extends BaseActivity implements
				View.OnClickListener, ACGridView.OnBlankClickListener {
	DisplayMetrics screenMetrics;
	/**
	 * Read by updateTabUnderline, which sizes each tab underline to a quarter of this width.
	 */
	DisplayMetrics displayMetrics;
	/**
	 * The highlight underline for the selected tab; the unselected tabs get a separate
	 * voltage_underline_two drawable.
	 */
	Drawable underlineDrawable;
	/**
	 * Shown in place of content when the visible tab's list is empty; onClick and updateEmptyView
	 * keep it in step.
	 */
	LinearLayout emptyLayout;
	Button shopButton;
	Button questionButton;
	Button lightButton;
	Button newsButton;
	ImageView leftIcon;
	TextView rightText;
	/**
	 * Visible only while editMode is true; a tap sends the ticked ids of the visible tab.
	 */
	Button removeButton;

	/**
	 * Visible only when a user is logged in and MainActivity holds at least one favourite question
	 * id.
	 */
	ImageView newMessageMark;

	/**
	 * Last successful shop response; onLoadMore reads its Shops and Status.PageCount to decide
	 * whether another page exists.
	 */
	ShopDto shopDto;
	/**
	 * The visibility of these four lists is the tab state: after onClick exactly one is VISIBLE,
	 * and every dispatch below tests them in the order shop, question, light, news.
	 */
	static XListView shopListView;
	/**
	 * Backing list of shopAdapter; the same instance is cleared and refilled, so
	 * notifyDataSetChanged is enough to redraw.
	 */
	List<ShopItemDto> shopItems = new ArrayList<ShopItemDto>();
	BaseListAdapter<ShopItemDto, ShopActivity.ShopItemHolder> shopAdapter;

	CarQuestionListDto questionListDto;// 问答页面问题数据集合
	static XListView questionListView;// 问答页面XListView
	List<CarQuestionItemDto> questionItems = new ArrayList<CarQuestionItemDto>();
	BaseListAdapter<CarQuestionItemDto, ItemViewHolder> questionAdapter;

	static XListView lightListView;
	LightDto lightDto;
	List<TroubleLight> lightItems = new ArrayList<TroubleLight>();
	BaseListAdapter<TroubleLight, LightHolder> lightAdapter;

	static XListView newsListView;
	CollectNewsDto newsDto;
	List<CollectNewsItemDto> newsItems = new ArrayList<CollectNewsItemDto>();
	BaseListAdapter<CollectNewsItemDto, NewsHolder> newsAdapter;

	/**
	 * Each counter holds the number of non-empty pages loaded so far and is sent as the next page
	 * index; refresh and removal reset it to 0.
	 */
	int shopPage = 0;
	int questionPage = 0;
	int lightPage = 0;
	int newsPage = 0;

	/**
	 * Four strings in a fixed order (user name, password, user id, device id); every load method
	 * reads them by index 0 to 3.
	 */
	List<String> userInfo = new ArrayList<String>();

	/**
	 * Ids ticked in edit mode, one set per tab; the remove handlers clear the set before sending
	 * the request.
	 */
	HashSet<String> selectedShopIds = new HashSet<String>();
	HashSet<String> selectedQuestionIds = new HashSet<String>();
	HashSet<String> selectedLightIds = new HashSet<String>();
	HashSet<String> selectedNewsIds = new HashSet<String>();

	/**
	 * When true, every adapter shows the tick icons; switching tabs or pressing Back turns it off.
	 */
	boolean editMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_collect);

		screenMetrics = getResources().getDisplayMetrics();
		// Must come before loadAllCollections, because each load reads userInfo.get(0) to get(3)
		// and would fail on an empty list.
		loadUserInfo();
		initViews();
		// Runs after initViews because its onClick(shopButton) call uses emptyLayout, the tab
		// buttons and underlineDrawable set there.
		initListViews();
		loadAllCollections();
		// The receiver registered here is unregistered in onDestroy.
		registerMessageReceiver();
	}

	void initViews() {
		displayMetrics = getResources().getDisplayMetrics();
		underlineDrawable = getResources().getDrawable(
						R.drawable.voltage_underline);

		emptyLayout = (LinearLayout) findViewById(R.id.no_content_layout);

		shopButton = (Button) findViewById(R.id.shop_btn);
		questionButton = (Button) findViewById(R.id.question_btn);
		lightButton = (Button) findViewById(R.id.light_btn);
		newsButton = (Button) findViewById(R.id.news_btn);

		newMessageMark = (ImageView) findViewById(R.id.new_message_mark);

		shopButton.setOnClickListener(this);
		questionButton.setOnClickListener(this);
		lightButton.setOnClickListener(this);
		newsButton.setOnClickListener(this);

		leftIcon = (ImageView) findViewById(R.id.left_text);
		rightText = (TextView) findViewById(R.id.right_text);
		removeButton = (Button) findViewById(R.id.remove);

		leftIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// Edit mode can only be entered when the visible tab has items; it can always be left via
		// the same text, since emptiness is checked only to start it.
		rightText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isCurrentListEmpty()) {
					toggleEditMode();
				}

			}
		});

		// Dispatch by visible list: type code "2" goes with shops, "1" with questions and "3" with
		// lights, while news uses its own endpoint and id format.
		removeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (shopListView.getVisibility() == View.VISIBLE) {
					cancelSelected("2", selectedShopIds);
				} else if (questionListView.getVisibility() == View.VISIBLE) {
					cancelSelected("1", selectedQuestionIds);
				} else if (lightListView.getVisibility() == View.VISIBLE) {
					cancelSelected("3", selectedLightIds);
				} else if (newsListView.getVisibility() == View.VISIBLE) {
					deleteSelectedNews(selectedNewsIds);
				}

			}
		});
		updateMessageMark();

	}

	/**
	 * Sets the mark from the login state and MainActivity's favourite question ids; the message
	 * receiver calls it again whenever a question message arrives.
	 */
	void updateMessageMark() {
		if (UserSession.getInstance().isLoggedIn()) {
			if (MainActivity.getFavQuestionIds().size() > 0) {
				newMessageMark.setVisibility(View.VISIBLE);
			} else {
				newMessageMark.setVisibility(View.GONE);
			}
		} else {
			newMessageMark.setVisibility(View.GONE);
		}

	}

	/**
	 * Returns the emptiness of the visible tab's list, and false if no list is visible.
	 */
	boolean isCurrentListEmpty() {
		if (shopListView.getVisibility() == View.VISIBLE) {
			return shopItems.size() == 0 ? true : false;
		} else if (questionListView.getVisibility() == View.VISIBLE) {
			return questionItems.size() == 0 ? true : false;
		} else if (lightListView.getVisibility() == View.VISIBLE) {
			return lightItems.size() == 0 ? true : false;
		} else if (newsListView.getVisibility() == View.VISIBLE) {
			return newsItems.size() == 0 ? true : false;
		}

		return false;
	}

	void initListViews() {
		shopListView = (XListView) findViewById(R.id.shop_list);
		questionListView = (XListView) findViewById(R.id.question_list);
		// The light list's layout id is R.id.light.
		lightListView = (XListView) findViewById(R.id.light);
		newsListView = (XListView) findViewById(R.id.news_list);

		setLoadListener(shopListView);
		setLoadListener(questionListView);
		setLoadListener(lightListView);
		setLoadListener(newsListView);

		bindItemClick(shopListView);
		bindItemClick(questionListView);
		bindItemClick(lightListView);
		bindItemClick(newsListView);

		// Selects the shop tab before any adapter exists; this is safe because editMode is still
		// false, so onClick never reaches refreshEditState and its adapter calls.
		onClick(shopButton);

		initShopAdapter();
		initQuestionAdapter();
		initLightAdapter();
		initNewsAdapter();
	}

	/**
	 * Each list gets its own listener, but the handler picks the data by which list is visible,
	 * not by the parent argument; for example, a tap at position 3 opens item 2 of the visible
	 * tab.
	 */
	void bindItemClick(XListView listView) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
				// the first row is the list header
				int realPosition = position - 1;
				if (realPosition >= 0) {
					if (shopListView.getVisibility() == View.VISIBLE) {
						openShopDetail(shopItems.get(realPosition));
					} else if (questionListView.getVisibility() == View.VISIBLE) {
						openQuestionDetail(questionItems.get(realPosition).Id);
					} else if (lightListView.getVisibility() == View.VISIBLE) {
						openLightDetail(lightItems.get(realPosition));
					} else if (newsListView.getVisibility() == View.VISIBLE) {
						openNewsDetail(realPosition);
					}
				}

			}
		});

	}

	/**
	 * Builds the share URL from the item's Id and Index, the app version name prefixed with "VA",
	 * and the user id, and also passes the whole item as JSON so the detail screen receives its
	 * fields.
	 */
	void openNewsDetail(int position) {
		Gson gson = new Gson();
		String newsUrl = ServerAPI.getnewsShare(
						newsItems.get(position).Id,
						newsItems.get(position).Index,
						"VA" + DeviceInfo.getVersionName(this),
						UserSession.getInstance()
										.getUserId());
		Intent it = new Intent(this, NewsDetailActivity.class);
		it.putExtra("NEWS_URL", newsUrl);
		it.putExtra("NEWS_DETAIL",
						gson.toJson(newsItems.get(position)));
		startActivity(it);
	}

	/**
	 * Fires all four first-page requests at once; each handler fills only its own list, in
	 * whatever order the responses arrive.
	 */
	void loadAllCollections() {
		loadQuestions();
		loadShops();
		loadLights();
		loadNews();
	}

	/**
	 * Flips editMode, switches the right text between "取消" and "编辑", shows or hides removeButton,
	 * and redraws only the visible adapter, which is enough because leaving a tab always ends edit
	 * mode.
	 */
	void toggleEditMode() {
		if (editMode == false) {
			editMode = true;
			rightText.setText("取消");
			removeButton.setVisibility(View.VISIBLE);
			notifyCurrentAdapter();
		} else {
			editMode = false;
			rightText.setText("编辑");
			removeButton.setVisibility(View.GONE);
			notifyCurrentAdapter();
		}
	}

	/**
	 * Applies the current editMode to the header and visible list without changing it; callers set
	 * editMode first.
	 */
	void refreshEditState() {
		if (editMode) {
			rightText.setText("取消");
			removeButton.setVisibility(View.VISIBLE);
			notifyCurrentAdapter();
		} else {
			rightText.setText("编辑");
			removeButton.setVisibility(View.GONE);
			notifyCurrentAdapter();
		}
	}

	/**
	 * Only the visible tab's adapter is notified; hidden lists redraw when they are shown.
	 */
	void notifyCurrentAdapter() {
		if (shopListView.getVisibility() == View.VISIBLE) {
			shopAdapter.notifyDataSetChanged();
		} else if (questionListView.getVisibility() == View.VISIBLE) {
			questionAdapter.notifyDataSetChanged();
		} else if (lightListView.getVisibility() == View.VISIBLE) {
			lightAdapter.notifyDataSetChanged();
		} else if (newsListView.getVisibility() == View.VISIBLE) {
			newsAdapter.notifyDataSetChanged();
		}
	}

	void initShopAdapter() {
		// The callback gives BaseListAdapter the row layout, builds a holder from a row view and
		// binds an item into that holder.
		shopAdapter = new BaseListAdapter<ShopItemDto, ShopActivity.ShopItemHolder>(this,
						shopItems, new BaseAdapterCallback() {

							@Override
							public int getLayoutId() {
								return R.layout.shop_item;
							}

							@Override
							public Object createHolder(View view) {
								return createShopItemHolder(view);
							}

							@Override
							public void bindView(final Object item, Object holder) {
								bindShopItem((ShopItemDto) item,
												(ShopActivity.ShopItemHolder) holder);
							}

							@Override
							public boolean isClickable() {
								return false;
							}

							@Override
							public int getAnchorViewId() {
								return 0;
							}

							@Override
							public int getExtraViewId() {
								return 0;
							}

							@Override
							public boolean isDividable() {
								return false;
							}

							private ShopActivity.ShopItemHolder createShopItemHolder(
											View view) {
								ShopActivity.ShopItemHolder holder = new ShopActivity.ShopItemHolder();
								holder.shopNameText = (TextView) view
												.findViewById(R.id.shop_name);
								holder.shopImage = (ImageView) view
												.findViewById(R.id.shop_image);
								holder.addressText = (TextView) view
												.findViewById(R.id.address);
								holder.businessText = (TextView) view
												.findViewById(R.id.shop_business);
								holder.distanceText = (TextView) view
												.findViewById(R.id.distance);
								holder.ratingBar = (ProgressBar) view
												.findViewById(R.id.shop_rating);
								holder.thumbnail = (ImageView) view
												.findViewById(R.id.selected);
								holder.container = (RelativeLayout) view
												.findViewById(R.id.shop_layout);
								return holder;
							}

							@SuppressWarnings("deprecation")
							private void bindShopItem(final ShopItemDto item,
											final ShopActivity.ShopItemHolder holder) {
								// A null item leaves the row as it was.
								if (item != null) {
									holder.container
													.setBackgroundResource(R.drawable.chat_bg);
									if (editMode) {
										holder.thumbnail
														.setVisibility(View.VISIBLE);

										if (item.isChanged) {
											holder.thumbnail
															.setImageResource(R.drawable.select_on);
										} else {
											holder.thumbnail
															.setImageResource(R.drawable.select_off);
										}

									} else {
										holder.thumbnail
														.setVisibility(View.GONE);
									}

									// The tick listener is set again on every bind, so it acts on
									// the item currently bound to this row.
									holder.thumbnail
													.setOnClickListener(new View.OnClickListener() {

														@Override
														public void onClick(
																		View v) {
															toggleShopSelect(
																			item,
																			holder.thumbnail);

														}
													});
									holder.shopNameText.setText(item.Name);
									loadImage(holder.shopImage, item.ImageUrl, null);
									holder.addressText.setText(item.Address);
									holder.businessText
													.setText(item.Introduce);
									holder.distanceText.setText(item.Distance);
									// Score must be an integer string out of 100; for example,
									// "85" fills 85 of 100, and a non-numeric Score throws
									// NumberFormatException.
									holder.ratingBar.setMax(100);
									holder.ratingBar.setProgress(Integer
													.parseInt(item.Score));

								}
							}
						});
		shopListView.setAdapter(shopAdapter);
	}

	void initQuestionAdapter() {
		questionAdapter = new BaseListAdapter<CarQuestionItemDto, ItemViewHolder>(
						this, questionItems, new BaseAdapterCallback() {
							@Override
							public int getLayoutId() {

								return R.layout.question_item;
							}

							@Override
							public Object createHolder(View view) {
								return createQuestionItemHolder(view);
							}

							@Override
							public void bindView(
											final Object item,
											Object holder) {
								bindQuestionItem(
												(CarQuestionItemDto) item,
												(ItemViewHolder) holder);
							}

							@Override
							public boolean isClickable() {
								return true;
							}

							@Override
							public int getAnchorViewId() {
								return R.id.user_head;
							}

							@Override
							public int getExtraViewId() {
								return 0;
							}

							@Override
							public boolean isDividable() {
								return false;
							}

							// 用来创建ViewHolder
							protected ItemViewHolder createQuestionItemHolder(
											View convertView) {
								ItemViewHolder holder = new ItemViewHolder();
								holder.answerCount = (TextView) convertView
												.findViewById(R.id.answer_number);
								holder.content = (TextView) convertView
												.findViewById(R.id.question_content);
								holder.time = (TextView) convertView
												.findViewById(R.id.question_time);
								holder.userName = (TextView) convertView
												.findViewById(R.id.user_name);
								holder.userHead = (CircleImageView) convertView
												.findViewById(R.id.user_head);
								holder.itemLayout = (LinearLayout) convertView
												.findViewById(R.id.question_item_layout);
								holder.imageGrid = (ACGridView) convertView
												.findViewById(R.id.images_gridlayout);
								// A tap on an empty part of the image grid calls this activity's
								// onBlankClick, which opens the question's detail.
								holder.imageGrid.blankListener = UserCollectAcitivity.this;
								holder.selectedImage = (ImageView) convertView
												.findViewById(R.id.selected);
								holder.newMessageIcon = (ImageView) convertView
												.findViewById(R.id.new_message_image);
								holder.extraText = (TextView) convertView
												.findViewById(R.id.car_category);
								return holder;
							}

							private void bindQuestionItem(
											final CarQuestionItemDto item,
											final ItemViewHolder holder) {
								if (item != null) {
									// The new-message icon follows QuestionActivity.hasNewMessage
									// for this question id; the receiver redraws these rows when
									// messages arrive.
									if (QuestionActivity
													.hasNewMessage(item.Id)) {
										holder.newMessageIcon
														.setVisibility(View.VISIBLE);
									} else {
										holder.newMessageIcon
														.setVisibility(View.GONE);
									}
									holder.itemLayout.setBackgroundResource(R.drawable.chat_bg);
									if (editMode) {
										holder.selectedImage
														.setVisibility(View.VISIBLE);

										if (item.isChanged) {
											holder.selectedImage
															.setImageResource(R.drawable.select_on);
										} else {
											holder.selectedImage
															.setImageResource(R.drawable.select_off);
										}

									} else {
										holder.selectedImage
														.setVisibility(View.GONE);
									}
									holder.selectedImage
													.setOnClickListener(new View.OnClickListener() {

														@Override
														public void onClick(
																		View v) {
															toggleQuestionSelect(
																			item,
																			holder.selectedImage);

														}
													});
									// For example, a ReplyCount of 3 shows "3人回答".
									holder.answerCount.setText(item.ReplyCount
													+ "人回答");
									holder.content.setText(item.Question);

									holder.time.setText(item.LastReplyTime);
									// Expects Owner to be non-null for every question.
									holder.userName.setText(item.Owner.NickName
													+ "问：");
									// The head image is loaded only when the URL is neither null
									// nor empty; otherwise the view is left unchanged.
									if (item.Owner.HeadUrl != null
													&& !item.Owner.HeadUrl
																	.equals("")) {
										loadImage(holder.userHead,
														item.Owner.HeadUrl,
														null);
									}
									// Type "1" shows only the brand; any other type shows
									// "Brand-Model", for example "A-B" for brand A and model B.
									if (item.Type.equals("1")) {
										holder.extraText
														.setText(item.BrandName);
									} else {
										holder.extraText.setText(item.BrandName
														+ "-" + item.ModelName);
									}
									holder.imageGrid
													.bind(item,
																	UserCollectAcitivity.this);
								}
							}
						});
		questionListView.setAdapter(questionAdapter);

	}

	void initLightAdapter() {
		// Light rows show a bundled asset image and the light's name, plus a tick icon in edit
		// mode.
		lightAdapter = new BaseListAdapter<TroubleLight, LightHolder>(this,
						lightItems, new BaseAdapterCallback() {

							@Override
							public int getLayoutId() {
								return R.layout.lights_item;
							}

							@Override
							public Object createHolder(View view) {
								return createLightHolder(view);
							}

							@Override
							public void bindView(final Object item, Object holder) {
								bindLight((TroubleLight) item,
												(LightHolder) holder);
							}

							@Override
							public boolean isClickable() {
								return false;
							}

							@Override
							public int getAnchorViewId() {
								return 0;
							}

							@Override
							public int getExtraViewId() {
								return 0;
							}

							@Override
							public boolean isDividable() {
								return false;
							}

							private LightHolder createLightHolder(View view) {
								LightHolder holder = new LightHolder();
								holder.selectIcon = (ImageView) view
												.findViewById(R.id.selected);
								holder.image = (ImageView) view
												.findViewById(R.id.light_image);
								holder.modelText = (TextView) view
												.findViewById(R.id.car_model);

								return holder;
							}

							@SuppressWarnings("deprecation")
							private void bindLight(final TroubleLight item,
											final LightHolder holder) {
								if (item != null) {
									if (editMode) {

										holder.selectIcon
														.setVisibility(View.VISIBLE);
										if (item.isChanged) {
											holder.selectIcon
															.setImageResource(R.drawable.select_on);
										} else {
											holder.selectIcon
															.setImageResource(R.drawable.select_off);
										}
									} else {
										holder.selectIcon
														.setVisibility(View.GONE);
									}

									holder.selectIcon
													.setOnClickListener(new View.OnClickListener() {

														@Override
														public void onClick(
																		View v) {
															toggleLightSelect(
																			item,
																			holder.selectIcon);

														}
													});
									// Light images come from the app's assets by file name, not
									// from the network.
									loadAssetImage(item.troubleLight_url, holder.image);
									holder.modelText
													.setText(item.troubleLight_name);

								}

							}
						});
		lightListView.setAdapter(lightAdapter);

	}

	void initNewsAdapter() {
		// News rows reuse the lights_item layout, so the title goes in the car_model text and the
		// image in light_image.
		newsAdapter = new BaseListAdapter<CollectNewsItemDto, NewsHolder>(this,
						newsItems, new BaseAdapterCallback() {

							@Override
							public int getLayoutId() {
								return R.layout.lights_item;
							}

							@Override
							public Object createHolder(View view) {
								return createNewsHolder(view);
							}

							@Override
							public void bindView(final Object item, Object holder) {
								bindNews((CollectNewsItemDto) item,
												(NewsHolder) holder);
							}

							@Override
							public boolean isClickable() {
								return false;
							}

							@Override
							public int getAnchorViewId() {
								return 0;
							}

							@Override
							public int getExtraViewId() {
								return 0;
							}

							@Override
							public boolean isDividable() {
								return false;
							}

							private NewsHolder createNewsHolder(View view) {
								NewsHolder holder = new NewsHolder();
								holder.selectIcon = (ImageView) view
												.findViewById(R.id.selected);
								holder.image = (ImageView) view
												.findViewById(R.id.light_image);
								holder.modelText = (TextView) view
												.findViewById(R.id.car_model);

								return holder;
							}

							@SuppressWarnings("deprecation")
							private void bindNews(final CollectNewsItemDto item,
											final NewsHolder holder) {
								if (item != null) {
									if (editMode) {

										holder.selectIcon
														.setVisibility(View.VISIBLE);
										if (item.isChanged) {
											holder.selectIcon
															.setImageResource(R.drawable.select_on);
										} else {
											holder.selectIcon
															.setImageResource(R.drawable.select_off);
										}
									} else {
										holder.selectIcon
														.setVisibility(View.GONE);
									}

									holder.selectIcon
													.setOnClickListener(new View.OnClickListener() {

														@Override
														public void onClick(
																		View v) {
															toggleNewsSelect(
																			item,
																			holder.selectIcon);

														}
													});
									holder.modelText.setText(item.Title);
									loadImage(holder.image, item.ImageUrl, null);
									// Center-crops network news images to fill the view.
									holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

								}

							}
						});
		newsListView.setAdapter(newsAdapter);
		newsAdapter.notifyDataSetChanged();

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// Any tab change ends edit mode first, so tick icons never carry over to the newly shown
		// list.
		if (editMode) {
			editMode = false;
			refreshEditState();
		}
		// Each branch sets the empty view from that tab's own list, highlights its button and
		// underline, then shows its list and hides the other three.
		if (v.getId() == R.id.shop_btn) {
			if (shopItems == null || shopItems.size() == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
			} else {
				emptyLayout.setVisibility(View.GONE);
			}
			updateTabColor(R.id.shop_btn);
			updateTabUnderline(underlineDrawable, R.id.shop_btn);

			shopListView.setVisibility(View.VISIBLE);
			questionListView.setVisibility(View.GONE);
			lightListView.setVisibility(View.GONE);
			newsListView.setVisibility(View.GONE);
		} else if (v.getId() == R.id.question_btn) {
			if (questionItems == null || questionItems.size() == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
			} else {
				emptyLayout.setVisibility(View.GONE);
			}
			updateTabColor(R.id.question_btn);
			updateTabUnderline(underlineDrawable, R.id.question_btn);

			shopListView.setVisibility(View.GONE);
			questionListView.setVisibility(View.VISIBLE);
			lightListView.setVisibility(View.GONE);
			newsListView.setVisibility(View.GONE);
		} else if (v.getId() == R.id.light_btn) {
			if (lightItems == null || lightItems.size() == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
			} else {
				emptyLayout.setVisibility(View.GONE);
			}
			updateTabColor(R.id.light_btn);
			updateTabUnderline(underlineDrawable, R.id.light_btn);

			shopListView.setVisibility(View.GONE);
			questionListView.setVisibility(View.GONE);
			lightListView.setVisibility(View.VISIBLE);
			newsListView.setVisibility(View.GONE);
		} else if (v.getId() == R.id.news_btn) {
			if (newsItems == null || newsItems.size() == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
			} else {
				emptyLayout.setVisibility(View.GONE);
			}
			updateTabColor(R.id.news_btn);
			updateTabUnderline(underlineDrawable, R.id.news_btn);

			shopListView.setVisibility(View.GONE);
			questionListView.setVisibility(View.GONE);
			lightListView.setVisibility(View.GONE);
			newsListView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Pull-down reloads page 0 of the list's tab; pull-up asks for the next page only when one is
	 * known to exist.
	 */
	void setLoadListener(final XListView listView) {
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			// pull down to refresh
			@Override
			public void onRefresh() {
				// Records the refresh time on the list being pulled.
				RefreshTimeHelper.updateRefreshTime(UserCollectAcitivity.this,
								listView);
				if (listView == shopListView) {
					shopPage = 0;
					loadShops();
				} else if (listView == questionListView) {
					questionPage = 0;
					loadQuestions();
				} else if (listView == lightListView) {
					lightPage = 0;
					loadLights();
				} else if (listView == newsListView) {
					newsPage = 0;
					loadNews();
				}

				// The indicator stops right after the request is sent, before the response
				// arrives.
				listView.stopRefresh();

			}

			// pull up to load the next page
			@Override
			public void onLoadMore() {
				RefreshTimeHelper.updateRefreshTime(UserCollectAcitivity.this,
								listView);
				if (listView == shopListView) {
					// A pull-up load waits for an earlier successful response, because shopDto is
					// assigned only in loadShops' success handler. A further page is requested
					// only if the last page was non-empty and fewer than PageCount pages have been
					// loaded.
					if (shopDto != null && shopDto.Shops != null
									&& shopDto.Shops.size() > 0
									&& shopPage < shopDto.Status.PageCount) {
						loadShops();
					}
				} else if (listView == questionListView) {

					// Same rule as for shops: a non-empty last page and fewer loaded pages than
					// PageCount; for example, with PageCount 3, after pages 0, 1 and 2
					// questionPage is 3 and nothing more is requested.
					if (questionListDto != null && questionListDto.Questions != null
									&& questionListDto.Questions
													.size() > 0
									&& questionPage < questionListDto.Status.PageCount) {
						loadQuestions();
					}
				} else if (listView == lightListView) {
					if (lightDto != null && lightDto.Lights != null
									&& lightDto.Lights.size() > 0
									&& lightPage < lightDto.Status.PageCount) {
						loadLights();
					}
				} else if (listView == newsListView) {
					if (newsDto != null && newsDto.News != null && newsDto.News.size() > 0
									&& newsPage < newsDto.Status.PageCount) {
						loadNews();
					}
				}
				// Stopped at once here as well; each success handler also calls stopLoadMore when
				// its page arrives.
				listView.stopLoadMore();

			}
		});

	}

	@SuppressWarnings("deprecation")
	void updateTabUnderline(Drawable underlineDrawable, int selectedId) {
		Drawable tempDrawable = getResources().getDrawable(
						R.drawable.voltage_underline_two);

		underlineDrawable.setBounds(0, 0, displayMetrics.widthPixels / 4,
						DeviceInfo.dip2px(this, 2.0F));
		tempDrawable.setBounds(0, 0, displayMetrics.widthPixels / 4,
						DeviceInfo.dip2px(this, 2.0F));
		shopButton.setCompoundDrawables(null, null, null, tempDrawable);
		questionButton.setCompoundDrawables(null, null, null, tempDrawable);
		lightButton.setCompoundDrawables(null, null, null, tempDrawable);
		newsButton.setCompoundDrawables(null, null, null, tempDrawable);

		if (selectedId == R.id.shop_btn) {
			shopButton.setCompoundDrawables(null, null, null, underlineDrawable);
		} else if (selectedId == R.id.question_btn) {
			questionButton.setCompoundDrawables(null, null, null,
							underlineDrawable);
		} else if (selectedId == R.id.light_btn) {
			lightButton
							.setCompoundDrawables(null, null, null, underlineDrawable);
		} else if (selectedId == R.id.news_btn) {
			newsButton.setCompoundDrawables(null, null, null, underlineDrawable);
		}

	}

	@SuppressWarnings("deprecation")
	void updateTabColor(int selectedId) {
		shopButton.setTextColor(getResources().getColor(
						R.color.service_content_color));
		questionButton.setTextColor(getResources().getColor(
						R.color.service_content_color));
		lightButton.setTextColor(getResources().getColor(
						R.color.service_content_color));
		newsButton.setTextColor(getResources().getColor(
						R.color.service_content_color));
		if (selectedId == R.id.shop_btn) {
			shopButton.setTextColor(getResources().getColor(R.color.light_blue));
		} else if (selectedId == R.id.question_btn) {
			questionButton.setTextColor(getResources().getColor(
							R.color.light_blue));
		} else if (selectedId == R.id.light_btn) {
			lightButton
							.setTextColor(getResources().getColor(R.color.light_blue));
		} else if (selectedId == R.id.news_btn) {
			newsButton.setTextColor(getResources().getColor(R.color.light_blue));
		}
	}

	@Override
	public void onBlankClick(ACGridView grid) {
		openQuestionDetail(grid.questionId);

	}

	/**
	 * Used both for question row taps and for blank-grid taps.
	 */
	public void openQuestionDetail(String questionId) {
		// 跳转到问题详情页面
		Intent it = new Intent(this, QuestionDetailActivity.class);
		it.putExtra(QuestionDetailActivity.QUESTIONID, questionId);
		startActivity(it);

	}

	// 加载问答页面
	void loadQuestions() {
		// The arguments are user name, password and user id from userInfo, type "1", the page
		// index, page size 10, and the device id.
		ServerAPI.getQusetionCollect(userInfo.get(0), userInfo.get(1),
						userInfo.get(2), "1", questionPage, 10, userInfo.get(3),
						new DialogResponsHandler(this, CarQuestionListDto.class) {

							@Override
							public void onRequestSuccess(BaseResult response) {
								questionListDto = (CarQuestionListDto) response;
								// On page 0 the list is replaced rather than appended to, so a
								// refresh does not duplicate rows.
								if (questionPage == 0) {
									questionItems.clear();
								}
								// An empty page leaves the counter unchanged, so the next request
								// asks for the same page index.
								if (questionListDto.Questions != null
												&& questionListDto.Questions
																.size() > 0) {
									questionItems
													.addAll(questionListDto.Questions);
									questionPage++;
								}
								questionAdapter.notifyDataSetChanged();
								// Recomputes the empty view for the visible tab, whichever tab
								// this response belongs to.
								updateEmptyView();
								questionListView.stopLoadMore();

							}
						});
	}

	// 加载店铺页
	void loadShops() {
		// 加载数据
		ServerAPI.getCollectShop(userInfo.get(0), userInfo.get(1),
						userInfo.get(2), "2", shopPage, 10, userInfo.get(3),
						new DialogResponsHandler(this, ShopDto.class) {

							@Override
							public void onRequestSuccess(BaseResult response) {
								// Stored for onLoadMore, which uses it to decide whether another
								// shop page exists.
								shopDto = (ShopDto) response;
								if (shopPage == 0) {
									shopItems.clear();
								}
								if (shopDto.Shops != null
												&& shopDto.Shops.size() > 0) {
									shopItems.addAll(shopDto.Shops);
									shopPage++;
								}
								shopAdapter.notifyDataSetChanged();
								updateEmptyView();
								shopListView.stopLoadMore();

							}

						});

	}

	void loadLights() {
		// 加载灯圈数据
		ServerAPI.getLightsCollect(userInfo.get(0), userInfo.get(1),
						userInfo.get(2), "3", lightPage, 10, userInfo.get(3),
						new DialogResponsHandler(this, LightDto.class) {

							@Override
							public void onRequestSuccess(BaseResult response) {
								// The server's Lights entries are light ids, which are resolved
								// below to full TroubleLight objects.
								lightDto = (LightDto) response;
								if (lightPage == 0) {
									lightItems.clear();
								}
								if (lightDto.Lights != null
												&& lightDto.Lights.size() > 0) {
									for (int i = 0; i < lightDto.Lights.size(); i++) {
										// findLightById returns a blank TroubleLight for an
										// unknown id, so every returned id adds a row.
										lightItems.add(findLightById(lightDto.Lights
														.get(i)));
									}
									lightPage++;
								}
								lightAdapter.notifyDataSetChanged();
								updateEmptyView();
								lightListView.stopLoadMore();

							}
						});
	}

	void loadNews() {
		// 加载数据
		ServerAPI.getNewsCollect(userInfo.get(0), userInfo.get(1),
						userInfo.get(2), "4", newsPage, 10, userInfo.get(3),
						new DialogResponsHandler(this, CollectNewsDto.class) {

							@Override
							public void onRequestSuccess(BaseResult response) {
								// Same page rule as the other tabs; on page 0 the news list is
								// replaced.
								newsDto = (CollectNewsDto) response;
								if (newsPage == 0) {
									newsItems.clear();
								}
								if (newsDto.News != null
												&& newsDto.News.size() > 0) {
									newsItems.addAll(newsDto.News);
									newsPage++;
								}
								newsAdapter.notifyDataSetChanged();
								updateEmptyView();
								newsListView.stopLoadMore();

							}

						});

	}

	/**
	 * Called once from onCreate; the add order fixes indexes 0 to 3, so a second call would only
	 * append another set after them.
	 */
	void loadUserInfo() {
		String userName = UserSession.getInstance().getUserName();
		String userPwd = UserSession.getInstance().getPassword();
		String userId = UserSession.getInstance().getUserId();
		String deviceId = DeviceUtils.getDeviceId(this);

		userInfo.add(userName);
		userInfo.add(userPwd);
		userInfo.add(userId);
		userInfo.add(deviceId);

	}

	/**
	 * Scans TroubleLightLoader.mFilterLights for the first entry whose troubleLight_id equals id
	 * and returns that shared object; with no match it returns a fresh TroubleLight.
	 */
	TroubleLight findLightById(String id) {
		Log.d("UserCollectAcitivity", "" + TroubleLightLoader.mFilterLights.size());
		TroubleLight item = new TroubleLight();
		for (int i = 0; i < TroubleLightLoader.mFilterLights.size(); i++) {
			if (id.equals(TroubleLightLoader.mFilterLights.get(i).troubleLight_id)) {
				item = TroubleLightLoader.mFilterLights.get(i);
				break;
			}
		}
		return item;
	}

	/**
	 * Joins the ids with commas and trims the final one, for example {"7","9"} gives "7,9" in
	 * HashSet iteration order, then sends them with the type code.
	 */
	void cancelSelected(String type, HashSet<String> idSet) {
		if (idSet.size() != 0) {
			Iterator<String> it = idSet.iterator();
			String selectedParams = "";
			while (it.hasNext()) {
				selectedParams = selectedParams + it.next() + ",";
			}
			// The set is emptied before the request is sent, so the selection is gone whether or
			// not the request succeeds.
			idSet.clear();

			// Setting editMode to true and then toggling it always leaves edit mode and hides
			// removeButton.
			editMode = true;
			toggleEditMode();

			ServerAPI.userCancelCollect(
							UserSession.getInstance().getUserName(),
							UserSession.getInstance().getPassword(),
							UserSession.getInstance().getUserId(), type,
							selectedParams.substring(0,
											selectedParams.length() - 1),
							DeviceUtils.getDeviceId(this),
							new DialogResponsHandler(this, CancelCollectDto.class) {

								@Override
								public void onRequestSuccess(
												BaseResult response) {
									// The tab to reload is chosen by visibility when the response
									// arrives, and it reloads from page 0.
									if (shopListView.getVisibility() == View.VISIBLE) {
										shopPage = 0;
										loadShops();
									} else if (questionListView
													.getVisibility() == View.VISIBLE) {
										questionPage = 0;
										loadQuestions();
									} else if (lightListView.getVisibility() == View.VISIBLE) {
										lightPage = 0;
										loadLights();
									}

								}
							});
		} else {
			// Nothing is sent when nothing is ticked; the toast asks for at least one choice.
			Toast.makeText(this, "至少选择一项", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Same flow as cancelSelected, but with the "Id+Index" keys, type "4", and the user id sent
	 * before the name and password.
	 */
	void deleteSelectedNews(HashSet<String> idSet) {
		if (idSet.size() != 0) {
			Iterator<String> it = idSet.iterator();
			String selectedParams = "";
			while (it.hasNext()) {
				selectedParams = selectedParams + it.next() + ",";
			}
			idSet.clear();

			editMode = true;
			toggleEditMode();

			ServerAPI.deleteNewsCollect(UserSession.getInstance().getUserId(),
							UserSession.getInstance().getUserName(),
							UserSession.getInstance().getPassword(), "4",
							selectedParams.substring(0,
											selectedParams.length() - 1),
							DeviceUtils.getDeviceId(this),
							new DialogResponsHandler(this, CollectNewsDto.class) {

								@Override
								public void onRequestSuccess(
												BaseResult response) {
									// Reloads news from page 0 so the removed items drop out.
									newsPage = 0;
									loadNews();

								}
							});
		} else {
			Toast.makeText(this, "至少选择一项", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * isChanged marks a ticked item. A tap on an unticked item adds its id, shows it checked and
	 * sets the flag. The next tap removes the id and clears the flag again.
	 */
	void toggleShopSelect(final ShopItemDto item, ImageView selectIcon) {
		if (!item.isChanged) {
			selectedShopIds.add(item.Id);
			selectIcon.setImageResource(R.drawable.select_on);
			item.isChanged = true;
		} else {
			selectedShopIds.remove(item.Id);
			selectIcon.setImageResource(R.drawable.select_off);
			item.isChanged = false;
		}
		Log.d("UserCollectAcitivity", "mShopId.size = " + selectedShopIds.size());

	}

	/**
	 * Same toggle as for shops, keyed by the question Id.
	 */
	void toggleQuestionSelect(final CarQuestionItemDto item, ImageView selectIcon) {
		if (!item.isChanged) {
			selectedQuestionIds.add(item.Id);
			selectIcon.setImageResource(R.drawable.select_on);
			item.isChanged = true;
		} else {
			selectedQuestionIds.remove(item.Id);
			selectIcon.setImageResource(R.drawable.select_off);
			item.isChanged = false;
		}

	}

	/**
	 * Keyed by troubleLight_id; the isChanged flag is set on the shared object that findLightById
	 * took from TroubleLightLoader.mFilterLights.
	 */
	void toggleLightSelect(final TroubleLight item, ImageView selectIcon) {
		if (!item.isChanged) {
			selectedLightIds.add(item.troubleLight_id);
			selectIcon.setImageResource(R.drawable.select_on);
			item.isChanged = true;
		} else {
			selectedLightIds.remove(item.troubleLight_id);
			selectIcon.setImageResource(R.drawable.select_off);
			item.isChanged = false;
		}

	}

	/**
	 * The set key is "Id+Index", as deleteSelectedNews sends it, so that add and remove match.
	 */
	void toggleNewsSelect(final CollectNewsItemDto item, ImageView selectIcon) {
		if (!item.isChanged) {
			selectedNewsIds.add(item.Id + "+" + item.Index);
			selectIcon.setImageResource(R.drawable.select_on);
			item.isChanged = true;
		} else {
			selectedNewsIds.remove(item.Id + "+" + item.Index);
			selectIcon.setImageResource(R.drawable.select_off);
			item.isChanged = false;
		}
		Log.d("UserCollectAcitivity", "newsItem.Index = " + item.Index);
		Log.d("UserCollectAcitivity", "newsItem.Id = " + item.Id);
		Log.d("UserCollectAcitivity", "size=" + selectedNewsIds.size());

	}

	/**
	 * The shop id is passed through UserSession rather than as an intent extra.
	 */
	void openShopDetail(ShopItemDto shop) {
		UserSession.getInstance().setShopId(shop.Id);
		Intent intent = new Intent(this, ShopDetailActivity.class);
		startActivity(intent);
	}

	/**
	 * Passes the light's fields as extras under the keys light_name, solution, path, tip and id.
	 */
	void openLightDetail(TroubleLight troubleLight) {
		Intent intent = new Intent(this, TroubleDetailsActivity.class);

		String troubleLight_name = troubleLight.getTroubleLight_name();
		String troubleLight_solution = troubleLight.getTroubleLight_solution();
		String troubleLight_url = troubleLight.getTroubleLight_url();
		String troubleLight_tip = troubleLight.getTroubleLight_tip();
		String troubleLight_id = troubleLight.getTroubleLight_id();
		intent.putExtra("light_name", troubleLight_name);
		intent.putExtra("solution", troubleLight_solution);
		intent.putExtra("path", troubleLight_url);
		intent.putExtra("tip", troubleLight_tip);
		intent.putExtra("id", troubleLight_id);
		startActivity(intent);
	}

	/**
	 * Uses only the part after the last '/', so "a/b/c.png" opens the asset "troubleLight/c.png";
	 * a null path leaves the view as it was.
	 */
	void loadAssetImage(String filePath, ImageView view) {
		if (filePath != null) {
			String fileName = filePath
							.substring(filePath.lastIndexOf('/') + 1);
			InputStream in = null;
			try {
				in = getApplicationContext().getResources()
								.getAssets()
								.open("troubleLight/" + fileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			view.setBackgroundDrawable(DeviceInfo.streamToDrawable(in));
		}
	}

	/**
	 * Views of one lights_item row, filled in by createLightHolder.
	 */
	class LightHolder {
		ImageView selectIcon;
		ImageView image;
		TextView modelText;

	}

	/**
	 * Uses the same fields and view ids as LightHolder, because news rows are built from the same
	 * layout.
	 */
	class NewsHolder {
		ImageView selectIcon;
		ImageView image;
		TextView modelText;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends edit mode and consumes the event only on the first press (repeat count 0);
		// every other case gets default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (editMode) {
				editMode = false;
				refreshEditState();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Kept so that onDestroy can unregister the same receiver.
	 */
	BroadcastReceiver mReceiver;
	void registerMessageReceiver() {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// On a question message, refreshes the header mark and redraws question rows so
				// their new-message icons are current.
				if (intent.getAction().equals(MainActivity.AC_QUESTION_MESSAGE)) {
					updateMessageMark();
					questionAdapter.notifyDataSetChanged();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(MainActivity.AC_QUESTION_MESSAGE);
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Balances registerReceiver in registerMessageReceiver.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * Called by every load handler; shows emptyLayout only when the visible tab's list has no
	 * items.
	 */
	void updateEmptyView() {
		if (shopListView.getVisibility() == View.VISIBLE) {
			if (shopItems == null || shopItems.size() == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
			} else {
				emptyLayout.setVisibility(View.GONE);
			}
		} else if (questionListView.getVisibility() == View.VISIBLE) {
			if (questionItems == null || questionItems.size() == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
			} else {
				emptyLayout.setVisibility(View.GONE);
			}
		} else if (lightListView.getVisibility() == View.VISIBLE) {
			if (lightItems == null || lightItems.size() == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
			} else {
				emptyLayout.setVisibility(View.GONE);
			}
		} else if (newsListView.getVisibility() == View.VISIBLE) {
			if (newsItems == null || newsItems.size() == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
			} else {
				emptyLayout.setVisibility(View.GONE);
			}
		}

	}

}
