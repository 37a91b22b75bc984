/*
 * Shows the products available for one maintenance service type and writes the user's pick back
 * into shared state held by MainTainDetailsActivity and IntentKeys. onCreate reads the service
 * type and a JSON MaintainServerListDto from the launching Intent, binds the views, then
 * refreshList copies the matching product list into productList, which the inner adapter reads
 * directly. Tapping a row marks it as the default, copies its fields into the matching entry of
 * MainTainDetailsActivity.mServerChoiceList, stores its id for that type, recomputes the total
 * price and finishes with RESULT_FIRST_USER.
 */
package cn.evnenia.anche.maintain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.evnenia.anche.R;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.base.IntentKeys;
import cn.evnenia.anche.server.maintain.MaintainServerListDto;
import cn.evnenia.anche.server.maintain.OilFiltersDto;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ProductsActivity extends BaseActivity {

	TextView goodsTitle;
	ListView productsView;

	/**
	 * Parsed from the "commodity" extra; Gson returns null for a null JSON string, and refreshList
	 * then shows an empty list.
	 */
	MaintainServerListDto serverList;
	/**
	 * Compared against the IntentKeys type constants to choose which of serverList's product lists
	 * is shown.
	 */
	String serverType;
	Gson gson;
	/**
	 * Backing list for ProductListAdapter; refreshList clears and refills this same object rather
	 * than replacing it.
	 */
	List<OilFiltersDto> productList = new ArrayList<OilFiltersDto>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_products);
		// loadIntent and bindViews must both run before refreshList, which reads serverList and
		// serverType and writes to goodsTitle and productsView.
		loadIntent();
		bindViews();
		refreshList();
	}

	void loadIntent() {
		gson = new Gson();
		serverType = getIntent().getStringExtra("server_type");
		String jsonString = getIntent().getStringExtra("commodity");
		serverList = gson.fromJson(jsonString, MaintainServerListDto.class);
	}

	/**
	 * Rebuilds productList from the list in serverList that matches serverType and installs a new
	 * adapter; if serverList is null or no type matches, the list stays empty and no rows are
	 * shown.
	 */
	void refreshList() {
		if (productList != null && productList.size() > 0)
			productList.clear();
		if (serverList != null) {
			// 机油种类
			if (serverType.equals(IntentKeys.OIL)) {
				goodsTitle.setText("机油种类");
				productList.addAll(serverList.EngineOils);
			}
			// 机滤种类
			else if (serverType.equals(IntentKeys.OIL_FILTER)) {
				goodsTitle.setText("机滤种类");
				productList.addAll(serverList.OilFilters);
			}
			// 空气滤芯
			else if (serverType.equals(IntentKeys.ARI_FILTER)) {
				goodsTitle.setText("空气滤芯");
				productList.addAll(serverList.AirFilters);
			}
			// 空调滤芯
			else if (serverType.equals(IntentKeys.AC_FILTER)) {
				goodsTitle.setText("空调滤芯");
				productList.addAll(serverList.AirCondFilters);
			}
			// PM2.5空调滤芯
			else if (serverType.equals(IntentKeys.PM25)) {
				goodsTitle.setText("PM2.5空调滤芯");
				productList.addAll(serverList.PM25ACFilters);
			}
		}
		productsView.setAdapter(new ProductListAdapter(this));
	}

	/**
	 * Back navigation finishes without a result, which leaves it as RESULT_CANCELED, so the caller
	 * can tell a real selection apart by RESULT_FIRST_USER.
	 */
	void finishWithResult() {
		setResult(RESULT_FIRST_USER, new Intent());
		finish();
	}

	void bindViews() {
		goodsTitle = (TextView) findViewById(R.id.goods);

		productsView = (ListView) findViewById(R.id.products);
		productsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The shared state must be updated before finishing, so it is already current when
				// the caller resumes.
				selectProduct(position);
				finishWithResult();
			}
		});

		findViewById(R.id.title_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * The total starts from getServicePrice() and each choice's price is added to it. For example,
	 * a service price of 50 and two choices priced "120" and "30" gives 200. Each price is read
	 * with Integer.parseInt, so it must be an integer string.
	 */
	void selectProduct(int position) {
		MainTainDetailsActivity.mTitlePice = MainTainDetailsActivity
				.getServicePrice();

		// 设置选中项
		for (int i = 0; i < productList.size(); i++) {
			productList.get(i).IsDefault = "0";
		}
		productList.get(position).IsDefault = "1";
		OilFiltersDto dto = productList.get(position);

		for (int i = 0; i < MainTainDetailsActivity.mServerChoiceList.size(); i++) {
			MainTainDetailsActivity.MaintainItem item = MainTainDetailsActivity.mServerChoiceList
					.get(i);

			// Items are matched on Type, and every choice with that type is overwritten with the
			// selected product's fields.
			if (item.type.equals(dto.Type)) {
				MainTainDetailsActivity.mServerChoiceList.get(i).brand = dto.Brand;
				MainTainDetailsActivity.mServerChoiceList.get(i).displayName = dto.DisplayName;
				MainTainDetailsActivity.mServerChoiceList.get(i).imageUrl = dto.ImageUrl;
				MainTainDetailsActivity.mServerChoiceList.get(i).isDefault = dto.IsDefault;
				MainTainDetailsActivity.mServerChoiceList.get(i).price = dto.Price;
				MainTainDetailsActivity.mServerChoiceList.get(i).type = dto.Type;
				MainTainDetailsActivity.mServerChoiceList.get(i).itemId = dto.Id;
				// Records the chosen id in the static IntentKeys field for its type, so it is
				// visible beyond this activity.
				if (item.type.equals(IntentKeys.OIL)) {
					IntentKeys.OIL_ID = dto.Id;
				}
				if (item.type.equals(IntentKeys.OIL_FILTER)) {
					IntentKeys.OIL_FILTER_ID = dto.Id;
				}
				if (item.type.equals(IntentKeys.ARI_FILTER)) {
					IntentKeys.ARI_FILTER_ID = dto.Id;
				}
				if (item.type.equals(IntentKeys.AC_FILTER)) {
					IntentKeys.AC_FILTER_ID = dto.Id;
				}
				if (item.type.equals(IntentKeys.PM25)) {
					IntentKeys.PM25_ID = dto.Id;
				}
			}
			// Runs for every choice, matched or not, so the sum covers all items after the update.
			MainTainDetailsActivity.mTitlePice = Integer
					.parseInt(MainTainDetailsActivity.mServerChoiceList.get(i).price)
					+ MainTainDetailsActivity.mTitlePice;
		}
	}

	/**
	 * Reads the outer productList directly, and getItemId returns the row position itself.
	 */
	class ProductListAdapter extends BaseAdapter {

		Context context;

		public ProductListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return productList.size();
		}

		@Override
		public Object getItem(int position) {
			return productList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OilFiltersDto dto = productList.get(position);
			if (convertView == null) {
				// A row is inflated only when there is no recycled view to reuse.
				convertView = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.product_item, null);
			}
			TextView productName = (TextView) convertView
					.findViewById(R.id.product_name);
			TextView productInfo = (TextView) convertView
					.findViewById(R.id.product_info);
			ImageView productImage = (ImageView) convertView
					.findViewById(R.id.product_image);
			ImageView line = (ImageView) convertView.findViewById(R.id.line);
			TextView priceTV = (TextView) convertView.findViewById(R.id.price);

			// This reset is needed because a recycled row may still show a previous oil row's
			// info. Only engine-oil products show DisplayName.
			productInfo.setVisibility(View.GONE);
			if (dto.Type.equals(IntentKeys.OIL)) {
				productInfo.setVisibility(View.VISIBLE);
				productInfo.setText(dto.DisplayName);
			}
			// The divider line is hidden on the last row only.
			if (position != productList.size() - 1) {
				line.setVisibility(View.VISIBLE);
			} else {
				line.setVisibility(View.GONE);
			}
			productName.setText(dto.Brand);
			priceTV.setText("¥" + dto.Price);
			loadImage(productImage, dto.ImageUrl, null);
			return convertView;
		}

	}

}
