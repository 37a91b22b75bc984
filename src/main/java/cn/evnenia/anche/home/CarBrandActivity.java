/*
 * Shows car brands sorted by initial letter, with a touch-driven letter index beside the list and
 * a slide-in panel that lists the models of the tapped brand. Brands are fetched once into a
 * static list that every instance shares: loadBrands either reuses that list or asks the server,
 * and brandsLoadedListener then sorts it, binds the adapter and maps each letter to its first row.
 * The index views need the container's measured height, so they are built on the first window
 * focus change. A model tap either opens a configuration screen (price-inquiry mode) or stores the
 * choice in UserSession, broadcasts ISCHANGE and finishes with RESULT_OK.
 */
package cn.evnenia.anche.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.utils.DeviceUtils;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.base.BaseListView;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.brandormodel.CarBrandItemDto;
import cn.evnenia.anche.server.brandormodel.CarBrandListDto;
import cn.evnenia.anche.server.brandormodel.CarFactorysDto;
import cn.evnenia.anche.server.brandormodel.CarModelItemDto;
import cn.evnenia.anche.server.brandormodel.CarModelListDto;
import cn.evnenia.anche.server.item.BaseResult;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class CarBrandActivity extends BaseActivity {

	/**
	 * Static so it outlives the activity: while it is non-empty, loadBrands skips the network. It
	 * is sorted in place by the listener, so row positions follow headword order.
	 */
	static List<CarBrandItem> brands = new ArrayList<CarBrandItem>();

	private CarBrandAdapter brandAdapter;
	LinearLayout indexContainer;
	int indexItemHeight;
	LinearLayout indexLayout;
	TextView letterHint;
	ListView brandList;
	/**
	 * Null until brands have loaded, which makes scrollToLetter ignore touches until then; letters
	 * with no matching brand have no key.
	 */
	HashMap<String, Integer> letterPositions;
	private boolean indexBuilt = false;

	LinearLayout carModelContainer;
	Animation panelAnimation;
	BaseListView carModelList;
	CarModelAdapter carModelAdapter;
	ImageView brandImage;
	/**
	 * Every model of the current brand, flattened across its factories; visibleModels holds only
	 * the ones with HideInPrice "0" and is filled only in price-inquiry mode.
	 */
	List<CarModelItemDto> allCarModels = new ArrayList<CarModelItemDto>();
	List<CarModelItemDto> visibleModels = new ArrayList<CarModelItemDto>();
	/**
	 * Row of the last tapped brand, read by the brand info button and when a model is chosen; it
	 * starts at 0, so brand info opens the first brand before any tap.
	 */
	int selectedBrandIndex = 0;
	public static final String ISCHANGE = "ISCHANGE";
	public static final String TAG = "CarBrandActivity";

	/**
	 * The order here fixes both the vertical order of the index views and which letter a touch
	 * height maps to.
	 */
	private String[] letters = new String[] { "#", "*", "A", "B", "C", "D",
			"E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
			"R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private GestureDetector gestureDetector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.car_brand_choice);
		brandList = (ListView) findViewById(R.id.car_brand_list);
		indexContainer = (LinearLayout) findViewById(R.id.layout_char_index);
		indexLayout = (LinearLayout) findViewById(R.id.index_layout);
		letterHint = (TextView) findViewById(R.id.zimu);
		letterHint.setVisibility(View.GONE);
		carModelContainer = (LinearLayout) findViewById(R.id.car_model);
		brandImage = (ImageView) findViewById(R.id.car_image);
		initCarModelList();
		setupSwipeGesture();

		brandList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedBrandIndex = position;
				// If the panel is already showing, toggleModelPanel only hides it, so this tap
				// closes the panel instead of switching brands.
				toggleModelPanel(brands.get(position).id, position);
			}
		});

		findViewById(R.id.left_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		findViewById(R.id.brand_info).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String brandId = brands.get(selectedBrandIndex).id;
				Intent intent = new Intent(CarBrandActivity.this,
						BrandIntroduceActivity.class);
				intent.putExtra("BRAND_ID", brandId);
				startActivity(intent);
			}
		});
		loadBrands(this, brandsLoadedListener);
	}

	/**
	 * Both lists are emptied before the request so models of an earlier brand do not stay mixed
	 * in; handleModels appends the answer and only then calls showCarModels. An answer with no
	 * factories returns early and binds nothing new.
	 */
	void loadCarModels(String brandId) {
		if (allCarModels != null && allCarModels.size() > 0)
			allCarModels.clear();
		if (visibleModels != null && visibleModels.size() > 0)
			visibleModels.clear();
		ServerAPI.getCarModel(this, brandId, UserSession.getInstance()
				.getUserName(), UserSession.getInstance().getPassword(),
				DeviceUtils.getDeviceId(this), new DialogResponsHandler(this,
						CarModelListDto.class) {

					@Override
					public void onRequestSuccess(BaseResult result) {
						handleModels((CarModelListDto) result);
					}

					public void handleModels(CarModelListDto result) {
						if (result.Factorys == null
								|| result.Factorys.size() == 0)
							return;

						for (CarFactorysDto factory : result.Factorys)
							for (int i = 0; i < factory.Models.size(); i++)
								allCarModels.add(factory.Models.get(i));
						showCarModels();
					}
				});
	}

	/**
	 * Binds a new adapter on each call. In price-inquiry mode only models whose HideInPrice equals
	 * "0" are listed, e.g. flags "0", "1", "0" give a two-row list; otherwise all models are
	 * listed.
	 */
	void showCarModels() {
		if (UserSession.getInstance().isCarPriceInquiry()) {
			for (CarModelItemDto item : allCarModels)
				if (item.HideInPrice.equals("0"))
					visibleModels.add(item);
			carModelAdapter = new CarModelAdapter(CarBrandActivity.this,
					visibleModels);
			carModelList.setAdapter(carModelAdapter);
		} else {
			carModelAdapter = new CarModelAdapter(CarBrandActivity.this,
					allCarModels);
			carModelList.setAdapter(carModelAdapter);
		}
	}

	void initCarModelList() {
		carModelList = (BaseListView) findViewById(R.id.car_model_list);
		carModelList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps are ignored while the panel's slide animation is still running; before the
				// first toggle the animation is null, so taps pass.
				if (panelAnimation == null || panelAnimation.hasEnded()) {
					// This check must match the one in showCarModels, because position indexes
					// visibleModels in one mode and allCarModels in the other.
					if (UserSession.getInstance().isCarPriceInquiry()) {
						Gson gson = new Gson();
						Intent intent = new Intent(CarBrandActivity.this,
								CarDeployActivity.class);
						// The whole model goes to the next screen as a JSON string under this key.
						intent.putExtra("CAR_MODEL_ID",
								gson.toJson(visibleModels.get(position)));
						startActivity(intent);
					} else {
						CarModelItemDto item = allCarModels.get(position);
						UserSession.getInstance().setCarModelName(
								item.ModelName);
						UserSession.getInstance().setCarModelId(item.Id);
						UserSession.getInstance().setModelChanged(true);
						UserSession.getInstance().setBrandChanged(true);
						UserSession.getInstance().setCarBrandId(
								brands.get(selectedBrandIndex).id);
						UserSession.getInstance().setCarBrandName(
								brands.get(selectedBrandIndex).name);
						// Any receiver registered for the ISCHANGE action hears of the new choice;
						// the result is set before finish so the caller receives RESULT_OK.
						sendBroadcast(new Intent(ISCHANGE));
						hideModelPanel();
						setOkResult();
						finish();
					}
				}
			}
		});
	}

	void setOkResult() {
		setResult(RESULT_OK, new Intent());
	}

	/**
	 * For each letter the brands are scanned in order and the first match is kept. Since the list
	 * is sorted by headword first, that is the top of the letter's block, e.g. sorted headwords A,
	 * A, B give A→0 and B→2.
	 */
	void buildLetterPositions() {
		letterPositions = new HashMap<String, Integer>();
		for (int i = 0; i < letters.length; i++)
			for (int j = 0; j < brands.size(); j++)
				if (brands.get(j).headword.equalsIgnoreCase(letters[i])) {
					letterPositions.put(letters[i], j);
					break;
				}
	}

	/**
	 * Static so other screens can fill the shared list too. With brands already cached the
	 * listener runs at once on the calling thread; otherwise it runs from the server response
	 * handler.
	 */
	public static void loadBrands(Activity activity,
			BrandsLoadedListener brandsLoadedListener) {
		if (brands.size() > 0) {
			if (brandsLoadedListener != null)
				brandsLoadedListener.onBrandsLoaded();
			return;
		}

		ServerAPI.getCarBrands(UserSession.getInstance().getUserName(),
				UserSession.getInstance().getPassword(),
				DeviceUtils.getDeviceId(activity), new DialogResponsHandler(
						activity, CarBrandListDto.class) {
					@Override
					public void onRequestSuccess(BaseResult result) {
						handleBrands((CarBrandListDto) result);
					}

					public void handleBrands(CarBrandListDto result) {
						Log.d(TAG, "getCarBrandsData, success");
						// Two requests under way at once (a screen opened again before the first
						// answer) each fill the list, so an answer replaces it.
						brands.clear();
						for (CarBrandItemDto brandDto : result.Brands) {
							CarBrandItem brand = new CarBrandItem();
							brand.name = brandDto.Name;
							brand.id = brandDto.Id;
							brand.imageUrl = brandDto.ImageUrl;
							brand.headword = brandDto.Headword;
							brands.add(brand);
							if (brandsLoadedListener != null)
								brandsLoadedListener.onBrandsLoaded();
						}
					}
				});
	}

	/**
	 * All index views share one LayoutParams of height indexItemHeight, so row k spans k ×
	 * indexItemHeight up to the next row, which is what scrollToLetter's division relies on. The
	 * touch listener is attached only once the views exist.
	 */
	void buildIndexViews() {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				indexItemHeight);
		for (int i = 0; i < letters.length; i++) {
			TextView textView = new TextView(this);
			textView.setLayoutParams(params);
			textView.setText(letters[i]);
			textView.setPadding(10, 0, 10, 0);
			textView.setTextColor(getResources()
					.getColor(R.color.light_blue));
			indexContainer.addView(textView);
		}
		setIndexTouchListener();
	}

	void scrollToLetter(MotionEvent event) {
		if (letterPositions == null)
			return;

		// Integer conversion picks the row under the finger, e.g. rows 20 px high and a touch at
		// y=65 give index 3, which is "B". Because the conversion truncates toward zero, a touch
		// less than one row above the top still gives 0.
		int index = (int) (event.getY() / indexItemHeight);
		if (index <= -1 || index >= letters.length)
			return;

		String letter = letters[index];
		if (!letterPositions.containsKey(letter))
			return;

		int position = letterPositions.get(letter);
		// Header rows come before the brands in the ListView, so the position is shifted by their
		// count to bring the brand itself to the top.
		if (brandList.getHeaderViewsCount() > 0)
			brandList.setSelectionFromTop(position
					+ brandList.getHeaderViewsCount(), 0);
		else
			brandList.setSelectionFromTop(position, 0);
		letterHint.setVisibility(View.VISIBLE);
		letterHint.setText(letters[index]);
	}

	void setIndexTouchListener() {
		indexContainer.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// Runs for every action, moves included, so dragging along the index keeps the
				// list scrolling and the hint updating.
				scrollToLetter(event);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					indexLayout.setBackgroundResource(R.drawable.adj_bg);
					// Returning false on the down event declines the rest of the gesture while no
					// brands are loaded.
					if (brands == null || brands.size() == 0)
						return false;
					break;
				case MotionEvent.ACTION_UP:
					indexLayout.setBackgroundResource(0);
					letterHint.setVisibility(View.GONE);
					break;
				}
				return true;
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// The measured height exists only after layout, so the index is built here rather than in
		// onCreate; the flag stops later focus changes from adding a second set of views. E.g. a
		// 560 px container over 28 letters gives 20 px rows.
		if (!indexBuilt) {
			indexItemHeight = indexContainer.getMeasuredHeight() / letters.length;
			buildIndexViews();
			indexBuilt = true;
		}
		super.onWindowFocusChanged(hasFocus);
	}

	private BrandsLoadedListener brandsLoadedListener = new BrandsLoadedListener() {

		@Override
		public void onBrandsLoaded() {
			// Sorting must come before buildLetterPositions, because the positions it records are
			// rows of the sorted list.
			Collections.sort(brands, headwordComparator);
			brandAdapter = new CarBrandAdapter(CarBrandActivity.this, brands);
			brandList.setAdapter(brandAdapter);
			buildLetterPositions();
		}
	};

	private Comparator<CarBrandItem> headwordComparator = new Comparator<CarBrandItem>() {
		@Override
		public int compare(CarBrandItem o1, CarBrandItem o2) {
			return compareHeadwords(o1, o2);
		}

		// The compareToIgnoreCase result is narrowed to exactly -1, 0 or 1.
		int compareHeadwords(CarBrandItem o1, CarBrandItem o2) {
			long result = o1.headword.compareToIgnoreCase(o2.headword);
			if (result < 0)
				return -1;
			else if (result == 0)
				return 0;
			return 1;
		}
	};

	public static class CarBrandItem {
		public String name;
		public String headword;
		public String id;
		public String imageUrl;
	}

	public interface BrandsLoadedListener {
		void onBrandsLoaded();
	}

	void setupSwipeGesture() {
		// Only a rightward fling longer than 80 px over the model list counts, and it toggles the
		// panel, which closes it when it is open. Long presses are disabled so holding a finger
		// down does not start a long-press gesture.
		gestureDetector = new GestureDetector(new OnGestureListener() {

			@Override
			public boolean onDown(MotionEvent arg0) {
				return false;
			}

			@Override
			public boolean onFling(MotionEvent start, MotionEvent end,
					float arg2, float arg3) {
				boolean success = false;
				if (end.getX() - start.getX() > 80) {
					toggleModelPanel(null, 0);
					success = true;
				}
				return success;
			}

			@Override
			public void onLongPress(MotionEvent arg0) {

			}

			@Override
			public boolean onScroll(MotionEvent arg0, MotionEvent arg1,
					float arg2, float arg3) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent arg0) {

			}

			@Override
			public boolean onSingleTapUp(MotionEvent arg0) {
				return false;
			}
		});

		gestureDetector.setIsLongpressEnabled(false);
		carModelList.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
	}

	/**
	 * Anything but GONE counts as open and is closed with the rightward animation. Opening loads
	 * the image of the brand at position and requests models for brandId; panelAnimation is kept
	 * so model taps wait until it ends.
	 */
	void toggleModelPanel(String brandId, int position) {
		if (null != carModelContainer
				&& carModelContainer.getVisibility() != View.GONE) {
			panelAnimation = AnimationUtils.loadAnimation(this,
					R.anim.outtoright);
			carModelContainer.setAnimation(panelAnimation);
			carModelContainer.setVisibility(View.GONE);
		} else {
			panelAnimation = AnimationUtils.loadAnimation(this,
					R.anim.outtoleft);
			carModelContainer.setAnimation(panelAnimation);
			carModelContainer.setVisibility(View.VISIBLE);
			loadImage(brandImage, brands.get(position).imageUrl, null);
			loadCarModels(brandId);
		}
	}

	/**
	 * Unlike toggleModelPanel, this only closes, and only when the panel is VISIBLE.
	 */
	void hideModelPanel() {
		if (null != carModelContainer
				&& carModelContainer.getVisibility() == View.VISIBLE) {
			panelAnimation = AnimationUtils.loadAnimation(this,
					R.anim.outtoright);
			carModelContainer.setAnimation(panelAnimation);
			carModelContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean success = false;
		// Back closes an open panel and is consumed there instead of leaving the screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& null != carModelContainer
				&& carModelContainer.getVisibility() == View.VISIBLE) {
			hideModelPanel();
			success = true;
		} else
			success = super.dispatchKeyEvent(event);
		return success;
	}
}
