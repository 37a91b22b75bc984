/*
 * Fetches the user's maintenance records from the server when the screen opens and on each
 * pull-to-refresh, and lists them. The response handler refills the shared records list in place
 * and notifies the inner adapter, which builds every row from that same list and maps type and
 * status codes to display labels. Tapping a row opens OrderDetailsActivity with that record's Id
 * and Type. The empty-state layout is shown at setup and hidden only once a non-empty record list
 * arrives.
 */
package cn.evnenia.anche.maintain.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.base.RefreshTimeHelper;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.server.maintain.MaintainRecordItemDto;
import cn.evnenia.anche.server.maintain.MaintainRecordListDto;
import cn.evnenia.anche.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

/**
 * 类描述：保养记录
 */
public class OrderRecordActivity extends BaseActivity {

	public static final String TAG = "OrderRecordActivity";
	/**
	 * Backing list shared by the response handler, the adapter and the click listener; it is
	 * cleared and refilled rather than replaced, so the adapter keeps reading the same object.
	 */
	List<MaintainRecordItemDto> records = new ArrayList<MaintainRecordItemDto>();
	XListView listView;
	RecordAdapter adapter;
	LinearLayout emptyLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_record);

		initViews();
		loadRecords();
	}

	/**
	 * 方法描述：初始化页面控件
	 */
	void initViews() {
		emptyLayout = (LinearLayout) findViewById(R.id.no_content_layout);
		listView = (XListView) findViewById(R.id.check_record_list);
		// A refresh updates the stored refresh time, re-requests the records and calls stopRefresh
		// straight after the request is issued; load-more does nothing because it is disabled
		// below.
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onLoadMore() {
			}

			@Override
			public void onRefresh() {
				RefreshTimeHelper.updateRefreshTime(OrderRecordActivity.this, listView);
				loadRecords();
				listView.stopRefresh();
			}
		});
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表头部占用第一个位置
				openOrderDetails(records.get(position - 1).Id, records.get(position - 1).Type);
			}

		});
		adapter = new RecordAdapter(this);
		listView.setAdapter(adapter);
		// Starts visible; showRecords hides it once records arrive.
		emptyLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Passes the record's id and type to the details screen under the "order_id" and "order_type"
	 * extras.
	 */
	void openOrderDetails(String id, String orderType) {
		Intent intent = new Intent(this, OrderDetailsActivity.class);
		intent.putExtra("order_id", id);
		intent.putExtra("order_type", orderType);
		startActivity(intent);
	}

	/**
	 * 方法描述：加载保养记录
	 */
	void loadRecords() {
		// Sends the user name twice, then the password and the device id; the handler is built to
		// parse the reply as MaintainRecordListDto.
		ServerAPI.getMaintainList(OrderRecordActivity.this, UserSession.getInstance().getUserName(), UserSession
				.getInstance().getUserName(), UserSession.getInstance().getPassword(), DeviceUtils
				.getDeviceId(OrderRecordActivity.this), new DialogResponsHandler(OrderRecordActivity.this,
				MaintainRecordListDto.class) {

			@Override
			public void onRequestSuccess(BaseResult result) {
				showRecords((MaintainRecordListDto) result);
			}

			public void showRecords(MaintainRecordListDto data) {
				// A null or empty reply returns here, so earlier rows stay on screen and the empty
				// layout keeps its current visibility.
				if (data.MTRecords == null || data.MTRecords.size() == 0)
					return;

				// Clearing before addAll makes each refresh replace the rows instead of appending
				// duplicates.
				if (records != null && records.size() > 0) {
					records.clear();
				}
				emptyLayout.setVisibility(View.GONE);
				records.addAll(data.MTRecords);
				adapter.notifyDataSetChanged();
			}
		});

	}

	class RecordAdapter extends BaseAdapter {
		Context context;

		public RecordAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			MaintainRecordItemDto record = records.get(position);
			String mileage = record.Mileage;

			// Rows are recycled: a layout is inflated only when no view is passed in, and every
			// field is then rewritten from the record at this position.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.user_conserver_item, null);
			}

			ImageView carBrandImage = (ImageView) view.findViewById(R.id.user_car_brand);
			TextView timeText = (TextView) view.findViewById(R.id.time);
			TextView typeMileageText = (TextView) view.findViewById(R.id.mation_type_km);
			TextView statusText = (TextView) view.findViewById(R.id.evaluation);

			loadImage(carBrandImage, record.ImageUrl, null);

			// A missing or empty MaintainTime shows a fixed notice instead of a time.
			if (record.MaintainTime != null && record.MaintainTime.length() > 0) {
				timeText.setText(record.MaintainTime);
			} else {
				timeText.setText("本次保养尚未完成");
			}

			String shownMileage = "";
			// Mileage is left blank when null, empty or equal to the placeholder "待服务时确认"; e.g.
			// Type "type2" with Mileage "5000" gives "大保养 5000", and with the placeholder gives
			// "大保养 ".
			if (mileage != null && mileage.length() != 0 && !mileage.equals("待服务时确认"))
				shownMileage = record.Mileage;

			if (record.Type.equals("type1")) {
				typeMileageText.setText("小保养" + " " + shownMileage);
			} else if (record.Type.equals("type2")) {
				typeMileageText.setText("大保养" + " " + shownMileage);
			} else if (record.Type.equals("typePM25")) {
				typeMileageText.setText("更换pm2.5空调滤芯" + " " + shownMileage);
			}
			setStatusText(statusText, record);

			return view;
		}
	}

	/**
	 * Maps six known ServiceStatus codes to their labels; any other code leaves the view's current
	 * text as it was.
	 */
	void setStatusText(TextView status, MaintainRecordItemDto data) {
		if (data.ServiceStatus.equals("toconfirm")) {
			status.setText("待确认");
		} else if (data.ServiceStatus.equals("confirmed")) {
			status.setText("已确认");
		} else if (data.ServiceStatus.equals("assigned")) {
			status.setText("已派工");
		} else if (data.ServiceStatus.equals("maintained")) {
			status.setText("已保养");
		} else if (data.ServiceStatus.equals("finished")) {
			status.setText("已完成");
		} else if (data.ServiceStatus.equals("canceled")) {
			status.setText("已取消");
		}
	}
}
