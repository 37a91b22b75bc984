/*
 * Lists driving routes from the device's current position to a shop and opens a map for the one
 * the user picks. The shop's name, address and coordinates arrive as intent extras; onCreate
 * builds the views and the search object, then starts one driving search. Its result replaces
 * routeLines, which RouteAdapter reads directly to show each route's duration and distance in
 * seconds or minutes and in metres or kilometres. Tapping a row passes the shop extras plus that
 * route's distance and duration to ShopRouteMapActivity, which plans the route again itself.
 */
package cn.evnenia.anche.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShopRouteActivity extends BaseActivity {
	public static final String TAG="ShopRouteActivity";
	TextView shopText;
	ListView routeList;
	RoutePlanSearch routeSearch;
	double endLat;
	double endLng;
	/**
	 * Extra keys shared with ShopRouteMapActivity, which reads its inputs through these same
	 * constants.
	 */
	public static final String SHOP_ADDRESS="SHOP_ADDRESS";
	public static final String SHOP_NAME="SHOP_NAME";
	public static final String END_LAT="END_LAT";
	public static final String END_LOG="END_LOG";
	public static final String DISTANCE="DISTANCE";
	public static final String TIME="TIME";
	
	String shopAddress;
	String shopName;
	/**
	 * Replaced wholesale by each successful search result; the adapter and the click handler both
	 * index into whatever list is current.
	 */
	List<DrivingRouteLine> routeLines=new ArrayList<DrivingRouteLine>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_route);
		initViews();
		planRoute();
	}
	
	void initViews(){
		shopAddress=getIntent().getStringExtra(SHOP_ADDRESS);
		// Missing coordinates default to 0.
		endLat=getIntent().getDoubleExtra(END_LAT, 0);
		endLng=getIntent().getDoubleExtra(END_LOG, 0);
		shopName=getIntent().getStringExtra(SHOP_NAME);
		
		routeList=(ListView) findViewById(R.id.shop_route);
		routeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position maps directly onto routeLines because the list has no header rows.
				DrivingRouteLine routeLine=routeLines.get(position);
				int time=routeLine.getDuration();
				int distance=routeLine.getDistance();
				Intent intent=new Intent(ShopRouteActivity.this, ShopRouteMapActivity.class);
				intent.putExtra(SHOP_ADDRESS, shopAddress);
				intent.putExtra(END_LAT, endLat);
				intent.putExtra(END_LOG, endLng);
				intent.putExtra(SHOP_NAME, shopName);
				// Distance in metres and duration in seconds, as read from the route line; the map
				// screen formats them with the same thresholds.
				intent.putExtra(DISTANCE, distance);
				intent.putExtra(TIME, time);
				startActivity(intent);
			}
		});
		shopText=(TextView) findViewById(R.id.shop);
		shopText.setText(shopName);
		// The listener is attached before planRoute runs, so the search result has a receiver.
		routeSearch=RoutePlanSearch.newInstance();
		routeSearch.setOnGetRoutePlanResultListener(routeResultListener);
		shopText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {		
			}
		});
		
	}
	
	OnGetRoutePlanResultListener routeResultListener=new OnGetRoutePlanResultListener() {

		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult arg0) {
			
		}
		
		@Override
		public void onGetTransitRouteResult(TransitRouteResult arg0) {	
		}
		
		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
			// A null result shows the toast and stops. An error result shows it, logs the code,
			// and then matches none of the checks below, so the list is left unchanged.
			if (drivingRouteResult == null || drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
                
                Toast.makeText(ShopRouteActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                if (drivingRouteResult == null) {
                	return;
                }
                
                Log.d(TAG, "error="+drivingRouteResult.error);
            }
            if (drivingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            	
            }
            if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                // The adapter keeps no copy and reads this field, so a new adapter is set after
                // each replacement.
                routeLines=drivingRouteResult.getRouteLines();
                updateRouteList();
            }    
		}
	};
	
	
	
	void updateRouteList(){
		// With an empty or missing list no adapter is set, so any earlier one stays.
		if (routeLines!=null&&routeLines.size()>0) {
			routeList.setAdapter(new RouteAdapter(this));
		}
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Converts seconds to minutes with one decimal place. Example: 125 seconds is 2.083 minutes,
	 * shown as "2.1"; 600 gives "10.0". Callers use it only from 60 seconds upward, so the integer
	 * part is never empty.
	 */
	public static String formatMinutes(int seconds){
		double time=(double)seconds/60;
		DecimalFormat df=new DecimalFormat("#.0");
		return df.format(time);
	}
	
	/**
	 * Converts metres to kilometres the same way: 1500 gives "1.5", 12345 gives "12.3".
	 */
	public static String formatKilometers(int distance){
		double kilometers=(double)distance/1000;
		DecimalFormat df=new DecimalFormat("#.0");
		return df.format(kilometers);
	}
	
	public class RouteAdapter extends BaseAdapter{
		Context context;
		
		public RouteAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			return routeLines.size();
		}

		@Override
		public Object getItem(int position) {
			return routeLines.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are looked up on every call; the holder is not stored on the row.
			RouteViewHolder holder=new RouteViewHolder ();
			if (convertView==null) {
				LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView=inflater.inflate(R.layout.shop_path_layout,null);
			}
			holder.addressText=(TextView) convertView.findViewById(R.id.address);
			holder.timeText=(TextView) convertView.findViewById(R.id.time);
			holder.distanceText=(TextView) convertView.findViewById(R.id.distance);
			
			holder.addressText.setText(shopAddress);
			// Under a minute the raw seconds are shown, otherwise minutes; distances under 1000
			// metres show in metres, otherwise in kilometres.
			if (routeLines.get(position).getDuration()<60) {
				holder.timeText.setText(routeLines.get(position).getDuration()+"秒");
			}else {
				holder.timeText.setText(formatMinutes(routeLines.get(position).getDuration())+"分钟");
			}
			if (routeLines.get(position).getDistance()<1000) {
				holder.distanceText.setText(routeLines.get(position).getDistance()+"米");
			}else {
				holder.distanceText.setText(formatKilometers(routeLines.get(position).getDistance())+"公里");
			}
			return convertView;
		}
		
	}
	
	
	class RouteViewHolder{
		TextView addressText;
		TextView timeText;
		TextView distanceText;
	}
	
	void planRoute(){
		// The current position is held as strings in UserSession. A "-1" (no fix yet) in either
		// one means no search is started.
		if (UserSession.getInstance().getCurrentLat().equals("-1")||UserSession.getInstance().getCurrentLng().equals("-1")) {
			Toast.makeText(this, "请检查定位服务是否开启", Toast.LENGTH_LONG).show();
		}else {
			double curLat=Double.parseDouble(UserSession.getInstance().getCurrentLat());
			double curLng=Double.parseDouble(UserSession.getInstance().getCurrentLng());
			PlanNode from = PlanNode.withLocation(new LatLng(curLat, curLng));

			PlanNode to = PlanNode.withLocation(new LatLng(endLat, endLng));
			
			// Only the driving search is used; the walking and transit callbacks do nothing.
			routeSearch.drivingSearch((new DrivingRoutePlanOption()).from(from).to(to));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the search object created in initViews.
		routeSearch.destroy();
	}

	


}
