/*
 * Shows a set of shops on a Baidu map and helps the user reach one of them. onCreate builds
 * shopItems from the intent: first the serialized item array, then the shop from the JSON detail,
 * if there is one. addShopMarkers adds one marker per shop in the same order, so an index into
 * markers is also an index into shopItems. A marker tap enlarges that marker, fills the info
 * panel, stores the shop in selectedIndex and selectedShop, and starts a driving route search
 * whose callback draws the first route found. A registered broadcast receiver redraws the user's
 * own marker after each location fix, and the lifecycle overrides forward to the MapView and
 * release the receiver and the route search.
 */
package cn.evnenia.anche.shop;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evnenia.anche.MainActivity;
import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.server.shop.ShopDetailDto;
import cn.evnenia.anche.server.shop.ShopItemDto;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ShopPosActivity extends BaseActivity implements BaiduMap.OnMapClickListener, OnGetRoutePlanResultListener {

	/**
	 * Intent extra key for the shop detail, passed as a JSON string and parsed with Gson in
	 * onCreate.
	 */
	public static final String SHOP_DETAIL = "SHOP_DETAIL";
	/**
	 * Intent extra key for a serializable Object array; loadShopData casts each element to
	 * ShopItemDto.
	 */
	public static final String SHOP_ITEM_LIST = "CHOP_ITEM_LIST";
	MapView mapView = null;
	BaiduMap baiduMap;
	
	/**
	 * Read by RouteMarkerOverlay; while false, the route overlay is given null start and end
	 * icons.
	 */
	boolean showRouteMarkers = false;

	TextView shopNameView;
	RelativeLayout mapLayout;
	TextView addressView;
	Button locationButton;
	Button detailsButton;

	String shopPhone;
	Marker selfMarker;
	/**
	 * Shared index into markers and shopItems, set by the marker click listener and read by the
	 * details button.
	 */
	int selectedIndex;
	/**
	 * Small icon for unselected shops; each marker tap resets every marker to this icon.
	 */
	BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.marked_small);
	
	ShopDetailDto shopDetail;
	Object[] itemArray;
	/**
	 * Filled in step with shopItems by addShopMarkers, so markers.get(i) is the marker for
	 * shopItems.get(i).
	 */
	List<Marker> markers = new ArrayList<Marker>();
	List<ShopItemDto> shopItems = new ArrayList<ShopItemDto>();
	double myLatitude;
	double myLongitude;
	BroadcastReceiver locationReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baidu_map);		
		
		Gson gson = new Gson();
		itemArray = (Object[])getIntent().getSerializableExtra(SHOP_ITEM_LIST);
		String shopInfo = getIntent().getStringExtra(SHOP_DETAIL);
		shopDetail = gson.fromJson(shopInfo, ShopDetailDto.class);
		
		// Order matters: loadShopData fills shopItems and initViews creates baiduMap and
		// routeSearch, and addShopMarkers needs both.
		loadShopData();
		initViews();
		addShopMarkers();
		registerLocationReceiver();
	}
	
	void loadShopData() {
		// Items go in first and the detail shop is appended last, so with 3 items they take
		// indices 0 to 2 and the detail shop takes index 3.
		if(itemArray != null && itemArray.length > 0) {
			for(int i=0;i<itemArray.length;i++){
				ShopItemDto shop = (ShopItemDto)itemArray[i];
				shopItems.add(shop);
			}					
		}
		
		if(shopDetail != null) {
			shopItems.add(shopDetail.Shop);
		}
		
		// With no location stored yet the session gives "-1", which searchDrivingRoute checks for.
		// These values stay fixed for the activity's life and are the start point for every route
		// and navigation.
		myLatitude = Double.parseDouble(UserSession.getInstance().getCurrentLat());
		myLongitude = Double.parseDouble(UserSession.getInstance().getCurrentLng());
	}
	
	
	void initViews() {
		// Created here and destroyed in onDestroy; every driving search and its result callback go
		// through this instance.
		routeSearch = RoutePlanSearch.newInstance();

        routeSearch.setOnGetRoutePlanResultListener(this);
    	detailsButton = (Button)findViewById(R.id.shop_details);
    	shopNameView = (TextView)findViewById(R.id.shop_name);
    	mapLayout = (RelativeLayout)findViewById(R.id.map_layout);
    	addressView = (TextView)findViewById(R.id.address);
    	
    	// The info panel stays hidden until a marker tap calls showShopInfo.
    	mapLayout.setVisibility(View.GONE);
    	mapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
		detailsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        // Passes the chosen shop to the next screen through the session shop id, not
		        // through the intent.
		        UserSession.getInstance().setShopId(shopItems.get(selectedIndex).Id);
				Intent activityIntent = new Intent(ShopPosActivity.this, ShopDetailActivity.class);
				startActivity(activityIntent);
			}
		});
		
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				BitmapDescriptor selectedIcon = BitmapDescriptorFactory.fromResource(R.drawable.marked_big);
				// Every marker is reset to the small icon, and only the tapped one, matched by
				// reference, gets the large icon and drives the info panel.
				for (int i = 0; i < markers.size(); i++) {
					markers.get(i).setIcon(markerIcon);
					if (marker == markers.get(i)) {
						marker.setIcon(selectedIcon);
						selectedIndex = i;
						showShopInfo(shopItems.get(i));
					}
				}
			    // Returning true marks the tap as handled by this listener.
			    return true;
			}
		});
        
        locationButton = (Button) findViewById(R.id.location);
        bindClickListeners();
	}	
	
	void bindClickListeners() {
		findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes all overlays from the map before the activity closes.
				baiduMap.clear();
				finish();
			}
		});
		locationButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Asks for a new location fix; the answer arrives as the located broadcast, which
				// calls showSelfMarker.
				MainActivity.sendRelocateBroadcast(ShopPosActivity.this);
			}
		});
		
		findViewById(R.id.navigation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openNavigation();
			}
		});
	}
	
	void showShopInfo(ShopItemDto shop) {
		mapLayout.setVisibility(View.VISIBLE);
		shopNameView.setText(shop.Name);
		addressView.setText(shop.Address);
		shopPhone = shop.ConTel;
		// Kept for openNavigation, which routes to the shop from the last marker tap.
		selectedShop = shop;
		searchDrivingRoute(shop);
	}
	
	void addShopMarkers() {
		if(shopItems == null || shopItems.size() == 0) return;
		LatLng shopCenter = null;
        for (int i = 0; i < shopItems.size(); i++) {
        	ShopItemDto shop = shopItems.get(i);
        	// Coordinates arrive as strings and are parsed to float; a non-numeric value throws
        	// NumberFormatException here.
        	float latitude = Float.parseFloat(shop.Latitude);
        	float longitude = Float.parseFloat(shop.Longitude);
        	shopCenter = new LatLng(latitude, longitude);
	        MarkerOptions option = new MarkerOptions()
	        .position(shopCenter)
	        .icon(markerIcon)
	        .zIndex(0)
	        .draggable(false);
	        Marker marker = (Marker) baiduMap.addOverlay(option);
	        //设置marker的锚点,默认的锚点是图片底边的中心
	        marker.setAnchor(0.5f, 1.0f);
	        markers.add(marker);
		}
        // The camera centres on the last shop added, which is the detail shop when one was passed
        // in.
        moveCamera(shopCenter);
	}
	
	/**
	 * Keeps at most one self marker: any previous one is removed before a new one is added at the
	 * session's current coordinates.
	 */
	void showSelfMarker() {
		//移除上一次的marker
		if(selfMarker != null) {
			selfMarker.remove();
			baiduMap.hideInfoWindow();
		}
		
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.marked_me);
        try {
        	float latitude = Float.parseFloat(UserSession.getInstance().getCurrentLat());
	        float longitude = Float.parseFloat(UserSession.getInstance().getCurrentLng());
	        LatLng selfPosition = new LatLng(latitude, longitude);
	        // z-index 12 draws the self marker above the shop markers, which use 0.
	        MarkerOptions option = new MarkerOptions()
	        .position(selfPosition)
	        .icon(icon)
	        .zIndex(12)
	        .draggable(false);
	        
	        selfMarker = (Marker) baiduMap.addOverlay(option);
	        moveCamera(selfPosition);
        } catch(Exception e) {
        	Toast.makeText(this, "获取经纬度失败", Toast.LENGTH_LONG).show();
        }
	}
	
	/**
	 * Registered once in onCreate and unregistered in onDestroy, so the two calls must stay
	 * paired.
	 */
	void registerLocationReceiver() {
        locationReceiver =  new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
	            String action = intent.getAction();
	            if (action.equals(MainActivity.AC_BROADCAST_LOCATED)) {
		        	showSelfMarker();
	            }		
			}
		};
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MainActivity.AC_BROADCAST_LOCATED);
		registerReceiver(locationReceiver, intentFilter);		
	}
	
	private void moveCamera(LatLng center) {
        
        // Always zoom level 13, animated to the given centre.
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(center, 13);
        //要动画过程
        baiduMap.animateMapStatus(update);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the receiver, the map view and the route search, which were all set up in
		// onCreate.
		unregisterReceiver(locationReceiver);
		mapView.onDestroy();
		routeSearch.destroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//在activity执行onResume时必须调用mMapView. onResume ()
		mapView.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		//在activity执行onPause时必须调用mMapView. onPause ()
		mapView.onPause();
	}
	
	@Override
	public void onMapClick(LatLng point) {
		
	}
	
	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		// Returning false leaves point-of-interest taps unhandled here.
		return false;
	}
	
	ShopItemDto selectedShop;
	/**
	 * Navigates from the location captured in loadShopData, not from later location broadcasts, to
	 * the shop from the last marker tap.
	 */
	void openNavigation() {
		LatLng startPoint = new LatLng(myLatitude, myLongitude);
		LatLng endPoint = new LatLng(Double.parseDouble(selectedShop.Latitude),Double.parseDouble(selectedShop.Longitude));
		NaviPara para = new NaviPara();
	    para.startPoint = startPoint;
	    para.startName = "我的位置";
	    para.endPoint = endPoint;
	    para.endName = selectedShop.Name;
		try {
			BaiduMapNavigation.openBaiduMapNavi(para, this);
		} catch (BaiduMapAppNotSupportNaviException e) {
		  e.printStackTrace();
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
		    builder.setTitle("提示");
		    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
		    	
		       @Override
		       public void onClick(DialogInterface dialog, int which) {
		          dialog.dismiss();
		          BaiduMapNavigation.getLatestBaiduMapApp(ShopPosActivity.this);
		       }
		    });
	  
		    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		       @Override
		       public void onClick(DialogInterface dialog, int which) {
		          dialog.dismiss();
		       }
		    });
	  
		    builder.create().show();
		}
	}
	
	RoutePlanSearch routeSearch = null;
	OverlayManager routeOverlay = null;
	int selectedRouteIndex = -1;
	
	/**
	 * Removes the previous route first so that only one route is shown.
	 */
	void searchDrivingRoute(ShopItemDto shop) {
        if (routeOverlay != null) {
            routeOverlay.removeFromMap();
        }
        // Checks the current session strings rather than myLatitude and myLongitude, so a fix
        // stored after onCreate passes this test while the route still starts from the values
        // captured then.
        if(!UserSession.getInstance().getCurrentLat().equals("-1") 
        		&& !UserSession.getInstance().getCurrentLng().equals("-1")) {
	    	PlanNode stNode = PlanNode.withLocation(new LatLng(myLatitude, myLongitude));
	        PlanNode enNode = PlanNode.withLocation(new LatLng(Double.parseDouble(shop.Latitude), 
	        		Double.parseDouble(shop.Longitude)));
        	routeSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));
        } else {
        	Toast.makeText(this, "请检查定位服务是否开启", Toast.LENGTH_LONG).show();
        }
	}
	
	@Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
	}
	
	@Override
    public void onGetTransitRouteResult(TransitRouteResult result) {
	}
	
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        // A null result or any error code ends with a toast and draws nothing.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
            return;
        }
        if (result.error != SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR && result.error == SearchResult.ERRORNO.NO_ERROR) {
            selectedRouteIndex = -1;
            DrivingRouteOverlay overlay = new RouteMarkerOverlay(baiduMap);
            routeOverlay = overlay;
            // Only the first route line is drawn; zoomToSpan then fits the camera to it.
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            overlay.zoomToSpan();
        }
    }
    
    /**
     * Driving route overlay whose start and end icons depend on showRouteMarkers; returns null for
     * both while it is false.
     */
    private class RouteMarkerOverlay extends DrivingRouteOverlay {

        public RouteMarkerOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            if (showRouteMarkers) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
            }
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (showRouteMarkers) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
            }
            return null;
        }
    }
    
}
