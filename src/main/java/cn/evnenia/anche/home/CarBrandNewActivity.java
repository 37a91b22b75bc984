/*
 * Lists car brands from a separate server call, sorted by headword with an A–Z touch index, and
 * opens the model screen for the tapped brand. The tapped brand reaches that screen only through
 * public static fields set just before it starts, since openModelPage adds no extras. Brands are
 * cached in a static list shared by every instance: loadBrands reuses it when it is filled, and
 * brandsLoadedListener sorts it, binds the adapter and maps letters to rows. The index views are
 * built on the first window focus change, once the container has been measured.
 */
package cn.evnenia.anche.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.utils.DeviceUtils;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.brandormodel.NewCarBrandDto;
import cn.evnenia.anche.server.brandormodel.NewCarBrandItemDtom;
import cn.evnenia.anche.server.item.BaseResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class CarBrandNewActivity extends BaseActivity {

	/**
	 * Set on each brand tap just before the model page starts; they keep the last tapped brand
	 * until the next tap.
	 */
	public static String mBrandName;
	public static String mBrandID;
	public static String mBrandImage;
	/**
	 * Static cache, distinct from CarBrandActivity's brand list; while it is non-empty, loadBrands
	 * makes no request.
	 */
	static List<NewCarBrandItem> brands = new ArrayList<NewCarBrandItem>();
	
	private CarBrandNewAdapter brandAdapter;
	LinearLayout indexContainer;
	int indexItemHeight;
	LinearLayout indexLayout;
	TextView letterHint;
	ListView brandList;
	HashMap<String, Integer> letterPositions;
	private boolean indexBuilt = false;
	int selectedPosition = 0;
	public static final String ISCHANGE = "ISCHANGE";
	public static final String TAG = "CarBrandActivity";
	
	/**
	 * Only the 26 letters, so headwords outside A–Z get no index entry and cannot be jumped to.
	 */
	private String[] letters = new String[] { "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q","R",
			"S", "T", "U", "V", "W", "X", "Y", "Z" };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_car_brand_new);
		brandList = (ListView) findViewById(R.id.car_brand_list);
		indexContainer = (LinearLayout) findViewById(R.id.layout_char_index);
		indexLayout = (LinearLayout) findViewById(R.id.index_layout);
		letterHint = (TextView) findViewById(R.id.zimu);
		letterHint.setVisibility(View.GONE);

		brandList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mBrandID = brands.get(position).id;
				mBrandName = brands.get(position).brandName;
				mBrandImage = brands.get(position).imageUrl;
				openModelPage();
			}
		});

		findViewById(R.id.left_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		findViewById(R.id.add_car).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openAddCar(CarBrandNewActivity.this);
			}
		});

		loadBrands(this, brandsLoadedListener);
	}
	
	void openModelPage() {
		Intent intent = new Intent(this, CarModelNewActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Static so any screen can open the add-car page with its own context.
	 */
	public static void openAddCar(Context context) {
		Intent intent = new Intent(context, AddNewCarActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * Keeps the first row for each letter; because brands are sorted by headword beforehand, e.g.
	 * sorted headwords B, B, D give B→0 and D→2.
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
	
	void buildIndexViews() {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				indexItemHeight);
		for (int i = 0; i < letters.length; i++) {
			TextView textView = new TextView(this);
			textView.setLayoutParams(params);
			textView.setText(letters[i]);
			textView.setPadding(5, 0, 5, 0);
			textView.setTextColor(getResources().getColor(
					R.color.bottom_tab_text_color));
			indexContainer.addView(textView);
		}
		setIndexTouchListener();
	}

	void scrollToLetter(MotionEvent event) {
		if (letterPositions == null)
			return;

		// Integer conversion picks the row under the finger, e.g. a 520 px container gives 20 px
		// rows, and a touch at y=65 gives index 3, the letter "D".
		int index = (int) (event.getY() / indexItemHeight);
		if (index <= -1 || index >= letters.length)
			return;

		String letter = letters[index];
		if (!letterPositions.containsKey(letter))
			return;

		int position = letterPositions.get(letter);
		// Header rows precede the brands, so the position is shifted by their count to bring the
		// brand itself to the top.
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
				scrollToLetter(event);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Returning false on the down event declines the rest of the gesture while no
					// brands are loaded.
					if (brands == null || brands.size() == 0)
						return false;
					break;
				case MotionEvent.ACTION_UP:
					letterHint.setVisibility(View.GONE);
					break;
				}
				return true;
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// The measured height exists only after layout, so the index is built here; the flag stops
		// a second set of views on later focus changes.
		if (!indexBuilt) {
			indexItemHeight = indexContainer.getMeasuredHeight() / letters.length;
			buildIndexViews();
			indexBuilt = true;
		}
		super.onWindowFocusChanged(hasFocus);
	}

	private Comparator<NewCarBrandItem> headwordComparator = new Comparator<NewCarBrandItem>() {
		@Override
		public int compare(NewCarBrandItem o1, NewCarBrandItem o2) {
			return compareHeadwords(o1, o2);
		}

	int compareHeadwords(NewCarBrandItem o1, NewCarBrandItem o2) {
		long result = o1.headword.compareToIgnoreCase(o2.headword);
			if (result < 0)
				return -1;
			else if (result == 0)
				return 0;
			return 1;
		}
	};

	public static void loadBrands(Activity activity,
			BrandsLoadedListener brandsLoadedListener) {
		if (brands.size() > 0) {
			if (brandsLoadedListener != null)
				brandsLoadedListener.onBrandsLoaded();
			return;
		}

		ServerAPI.getNewCarBrand(UserSession.getInstance()
				.getUserName(), UserSession.getInstance().getPassword(),
				DeviceUtils.getDeviceId(activity), new DialogResponsHandler(
						activity, NewCarBrandDto.class) {
					@Override
					public void onRequestSuccess(BaseResult result) {
						handleBrands((NewCarBrandDto) result);
					}

					public void handleBrands(NewCarBrandDto result) {
						// An empty or missing AMTBrands list returns before the clear, so an
						// already cached list is kept and the listener is not called.
						if (result.AMTBrands == null || result.AMTBrands.size() <= 0) {
							return ;
						}
						// Two requests under way at once (a screen opened again before the first
						// answer) each fill the list, so an answer replaces it.
						brands.clear();
						for (NewCarBrandItemDtom brandDto : result.AMTBrands) {
							NewCarBrandItem brand = new NewCarBrandItem();
							brand.brandName = brandDto.BrandName;
							brand.id = brandDto.Id;
							brand.imageUrl = brandDto.ImageUrl;
							brand.headword = brandDto.HeadWord;
							brands.add(brand);
							if (brandsLoadedListener != null)
								brandsLoadedListener.onBrandsLoaded();
						}
					}
				});
	}
	

	public static class NewCarBrandItem {
		String  brandName;
		String  id;
		String  imageUrl;
		String  headword;
	}
	
	public interface BrandsLoadedListener {
		void onBrandsLoaded();
	}
	
	private BrandsLoadedListener brandsLoadedListener = new BrandsLoadedListener() {

		@Override
		public void onBrandsLoaded() {
			// Sorting must come before buildLetterPositions, since the positions recorded there
			// are rows of the sorted list.
			Collections.sort(brands, headwordComparator);
			brandAdapter = new CarBrandNewAdapter(CarBrandNewActivity.this, brands);
			brandList.setAdapter(brandAdapter);
			buildLetterPositions();
		}
	};

}
