/*
 * Draws on a map the driving route from the current position to a shop, with a sliding drawer
 * giving the shop name and the route's distance and duration. Everything arrives as extras written
 * by ShopRouteActivity; the distance and time shown are those passed values, while the map runs
 * its own driving search and draws the first route returned. The activity is both the route search
 * listener and the map click listener, and it forwards resume, pause and destroy to the MapView.
 */
package cn.evnenia.anche.shop;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

public class ShopRouteMapActivity extends BaseActivity implements BaiduMap.OnMapClickListener,OnGetRoutePlanResultListener{
	
	/**
	 * 用于显示地图状态的面板
	 */
	MapView mapView=null;
	BaiduMap mBaiduMap=null;
	RoutePlanSearch routeSearch=null;
	OverlayManager routeOverlay = null;
	RouteLine route = null;
	double endLat;
	double endLng;
	/**
	 * When false the overlay supplies no custom start or end icon.
	 */
	boolean showMarkers=false;
	
	TextView shopText;
	TextView timeText;
	TextView distanceText;
	SlidingDrawer drawer;
	ImageView arrowImage;
	
	String shopAddress;
	String shopName;
	int distance;
	int time;
	int nodeIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_route_map);
		// initData must run first: it finds the map view and creates the search object that
		// planRoute uses, and it sets distance and time, which initViews formats.
		initData();
		planRoute();
		initViews();
	}

	
	void initViews(){
		drawer=(SlidingDrawer) findViewById(R.id.slidingdraw);
		shopText=(TextView) findViewById(R.id.shop);
		timeText=(TextView) findViewById(R.id.time);
		distanceText=(TextView) findViewById(R.id.distance);
		arrowImage=(ImageView) findViewById(R.id.arrow);
		// The arrow icon follows the drawer state: up while open, down while closed.
		drawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			
			@Override
			public void onDrawerOpened() {
				arrowImage.setImageResource(R.drawable.map_button_up);	
			}
		});
		drawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			
			@Override
			public void onDrawerClosed() {
				arrowImage.setImageResource(R.drawable.map_button_down);
			}
		});
		shopText.setText(shopName);
		// Same thresholds and formatters as the route list. For example, 850 shows in metres and
		// 2300 as "2.3" kilometres; 45 seconds stays in seconds, and 90 becomes "1.5" minutes.
		if (distance<1000) {
			distanceText.setText(distance+"米");
		}else {
			distanceText.setText(ShopRouteActivity.formatKilometers(distance)+"公里");
		}
		if (time<60) {
			timeText.setText(time+"秒");
		}else {
			timeText.setText(ShopRouteActivity.formatMinutes(time)+"分钟");
		}
		
	}
	
	void initData(){
		shopAddress=getIntent().getStringExtra(ShopRouteActivity.SHOP_ADDRESS);
		endLat=getIntent().getDoubleExtra(ShopRouteActivity.END_LAT, 0);
		endLng=getIntent().getDoubleExtra(ShopRouteActivity.END_LOG, 0);
		shopName=getIntent().getStringExtra(ShopRouteActivity.SHOP_NAME);
		// Both default to 0 when absent, which shows as 0 metres and 0 seconds.
		distance=getIntent().getIntExtra(ShopRouteActivity.DISTANCE, 0);
		time=getIntent().getIntExtra(ShopRouteActivity.TIME, 0);
		mapView=(MapView) findViewById(R.id.map);
		mBaiduMap=mapView.getMap();
		mBaiduMap.setOnMapClickListener(this);
		routeSearch = RoutePlanSearch.newInstance();
        routeSearch.setOnGetRoutePlanResultListener(this);
	}
	
	void planRoute(){
		// Same location check as the route list; with no fix the map stays without a route.
		if (UserSession.getInstance().getCurrentLat().equals("-1")||UserSession.getInstance().getCurrentLng().equals("-1")) {
			Toast.makeText(this, "请检查定位服务是否开启", Toast.LENGTH_LONG).show();
		}else {
			double curLat=Double.parseDouble(UserSession.getInstance().getCurrentLat());
			double curLng=Double.parseDouble(UserSession.getInstance().getCurrentLng());
			//获取节点信息
			PlanNode from = PlanNode.withLocation(new LatLng(curLat, curLng));

			PlanNode to = PlanNode.withLocation(new LatLng(endLat, endLng));

			routeSearch.drivingSearch((new DrivingRoutePlanOption())
					.from(from)
					.to(to));
		}
		
	}
	
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// A null result only shows the toast. Any other error shows it and then either returns at
		// the ambiguity check or matches neither branch, so nothing is drawn.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
            if (result == null) {
                return;
            }
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            //起终点或途经点地址有岐义
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            nodeIndex = -1;
            // Only the first returned route line is drawn, whichever route was tapped on the
            // previous screen.
            route = result.getRouteLines().get(0);
            DrivingRouteOverlay overlay = new RouteOverlay(mBaiduMap);
            routeOverlay = overlay;
            // The overlay also receives marker clicks on the map.
            mBaiduMap.setOnMarkerClickListener(overlay);
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            overlay.zoomToSpan();
        }
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult arg0) {
		
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult arg0) {
		
	}

	@Override
	public void onMapClick(LatLng point) {
		// Tapping empty map closes any open info window.
		mBaiduMap.hideInfoWindow();
	}

	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		return false;
	}
	
	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		// The search object is released before the map view and the activity itself are torn down.
		routeSearch.destroy();
		mapView.onDestroy();
		super.onDestroy();
	}
	
	
	/**
	 * Marker icons for the route's start and end come from drawable resources only when
	 * showMarkers is set; otherwise null is returned and the base overlay decides.
	 */
	private class RouteOverlay extends DrivingRouteOverlay {

        public RouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            if (showMarkers) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
            }
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (showMarkers) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
            }
            return null;
        }
    }


}
