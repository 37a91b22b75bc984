/*
 * Lists the gifts a user has redeemed with points. onCreate binds the list and the empty-state
 * layout, then calls loadRecords, which asks the server for the user's gift list with type "2". On
 * success the records field is replaced and a new RecordAdapter is attached. The adapter reads
 * records directly, so the rows follow that field, and the empty-state layout is shown or hidden
 * from its size.
 */
package cn.evnenia.anche.user;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.activity.MyActivityItemDto;
import cn.evnenia.anche.server.activity.MyActivitysDto;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class UsedIntegrationActivity extends BaseActivity {
	ListView recordsList;
	LinearLayout noRecordsLayout;
	/**
	 * Starts empty, not null, so the size checks and the adapter work before any response.
	 */
	List<MyActivityItemDto> records = new ArrayList<MyActivityItemDto>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_used_ingration);
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		recordsList = (ListView)findViewById(R.id.exchange_records_list);
		noRecordsLayout = (LinearLayout)findViewById(R.id.no_exchange_layout);
		loadRecords();		
	}
	
	void loadRecords() {
		ServerAPI.getGiftList(UserSession.getInstance().getUserName(), 
				UserSession.getInstance().getPassword(), 
				DeviceUtils.getDeviceId(this),
				UserSession.getInstance().getUserId(),
				"2",
				new DialogResponsHandler(this, MyActivitysDto.class){
			
			@Override
			public void onRequestSuccess(BaseResult result) {
				onActivitiesLoaded((MyActivitysDto)result);
			}
			
			public void onActivitiesLoaded(MyActivitysDto activitys){
				// A null or empty reply returns early, leaving records, the adapter and the
				// empty-state layout as they were.
				if(activitys.MyActivitys == null||activitys.MyActivitys.size() == 0){
					return;
				}
				records = activitys.MyActivitys;
				// A new adapter is set each time, and it reads the records field just replaced.
				recordsList.setAdapter(new RecordAdapter(UsedIntegrationActivity.this));
				if (records != null && records.size() > 0) {
					noRecordsLayout.setVisibility(View.GONE);
				}else {
					noRecordsLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		// Runs with records as it stands when getGiftList returns, which is the initial empty list
		// unless the success callback has already replaced it, so the empty-state layout shows
		// until rows arrive.
		if (records != null && records.size() > 0) {
			noRecordsLayout.setVisibility(View.GONE);
		}else {
			noRecordsLayout.setVisibility(View.VISIBLE);
		}
	}
	
	class RecordAdapter extends BaseAdapter {

		Context context;
		public RecordAdapter(Context context){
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
			// The row id is just its position in records.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyActivityItemDto rec = records.get(position);
			// Recycled rows are reused; only a null convertView inflates a new my_gift_layout row.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.my_gift_layout, null);
			}
			TextView title = (TextView)convertView.findViewById(R.id.activity_title);
			TextView info = (TextView)convertView.findViewById(R.id.activity_info);
			ImageView icon = (ImageView)convertView.findViewById(R.id.activity_image);
			// Shows the points spent, e.g. UseScore 50 gives 消耗50积分.
			TextView usedScoreText=(TextView) convertView.findViewById(R.id.user_integration);
			usedScoreText.setText("消耗"+rec.UseScore+"积分");
			title.setText(rec.Activity.Title);
			info.setText(rec.Activity.Content);
			// The icon is cropped to fill its view before the activity image is loaded into it.
			icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			loadImage(icon, rec.Activity.ImageUrl, null);
			return convertView;
		}		
	}
}
