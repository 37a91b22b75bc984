/*
 * Shows a paged list of shops filtered by shop type, area and sort order, and opens a shop's
 * detail or map screen. Every load goes through loadShops, which reads location and account values
 * from UserSession and sends the current filter codes and pageIndex; handleShops then replaces or
 * extends shopItems and redraws the adapter. Filter dialogs, home shop icons and location fixes
 * all reach the screen as broadcasts, and the receiver resets pageIndex to 0 before reloading.
 * onCreate must build the dialogs, list and adapter before registering the receiver, because
 * registration at once runs the receiver on the launch intent to make the first load.
 */
package cn.evnenia.anche.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evnenia.anche.MainActivity;
import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.base.BaseAdapterCallback;
import cn.evnenia.anche.base.BaseListAdapter;
import cn.evnenia.anche.base.RefreshTimeHelper;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.server.shop.ShopDto;
import cn.evnenia.anche.server.shop.ShopItemDto;
import cn.evnenia.anche.utils.DeviceUtils;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class ShopActivity extends BaseActivity implements OnClickListener {

    RelativeLayout shopFilterLayout, areaFilterLayout, sequenceLayout;
    LinearLayout noShopLayout;
    TextView shopFilterText, areaFilterText, filterModeText;
    XListView shopList;
    TextView baiduMapButton;

    /**
     * Built once in onCreate and read by the receiver, which asks each dialog for its current
     * selection; areaDialog is replaced when a location fix arrives.
     */
    ShopFilterDialog shopFilterDialog = null;
    AreaFilterDialog areaDialog = null;
    SequenceFilterDialog sortDialog = null;

    /**
     * handleShops changes this list in place and then notifies shopAdapter, and item clicks index
     * into it with an offset of two.
     */
    ArrayList<ShopItemDto> shopItems = new ArrayList<ShopItemDto>();
    BaseListAdapter<ShopItemDto, ShopItemHolder> shopAdapter;
    TextView specificSiteText;// 定位区域
    ImageView refreshImage;// 定位刷新图标

    /**
     * Zero-based number of the next page to request. Each non-empty response increments it, and a
     * pull-down or any broadcast resets it to 0. It is also the cursor that load-more checks
     * against PageCount.
     */
    int pageIndex = 0;
    /**
     * Type and sort codes sent with every request until a filter broadcast replaces them.
     */
    String shopTypeId = "6";
    String sortId = "4";
    /**
     * Latest server response. Its Status.PageCount bounds load-more, and it stays null until the
     * first response arrives.
     */
    ShopDto shopDto;
    BroadcastReceiver receiver;

    public static final String TAG = "ShopActivity";
    public static final String AC_SHOP_FILTER_RESULTS = "AC_SHOP_FILTER_RESULTS";
    public static final String AC_AREA_FILTER_RESULTS = "AC_AREA_FILTER_RESULTS";
    public static final String AC_SORT_FILTER_RESULTS = "AC_SORT_FILTER_RESULTS";

    public static final String AC_BROADCAST_RELOCATE = "AC_BROADCAST_RELOCATE"; // 重新定位的广播

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        baiduMapButton = (TextView) findViewById(R.id.baidu_map);
        baiduMapButton.setOnClickListener(this);

        initDialogs();
        initListView();
        initAdapter();
        registerFilterReceiver();
    }

    void initDialogs() {
        shopFilterDialog = new ShopFilterDialog(this, R.style.dialog);
        areaDialog = new AreaFilterDialog(this, R.style.dialog);
        sortDialog = new SequenceFilterDialog(this, R.style.dialog);
        // Only the type and sort dialogs drop their title bar; the area dialog keeps its default
        // window features.
        shopFilterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    void initListView() {
        shopList = (XListView) findViewById(R.id.shop_list);
        shopList.setPullLoadEnable(true);
        initHeaderView();
        noShopLayout = (LinearLayout) findViewById(R.id.no_shop_list_layout);

        shopFilterLayout = (RelativeLayout) findViewById(R.id.shop_filter);
        areaFilterLayout = (RelativeLayout) findViewById(R.id.area_filter);
        sequenceLayout = (RelativeLayout) findViewById(R.id.sequence);

        areaFilterLayout.setOnClickListener(this);
        shopFilterLayout.setOnClickListener(this);
        sequenceLayout.setOnClickListener(this);

        shopFilterText = (TextView) findViewById(R.id.shop_filter_text);
        areaFilterText = (TextView) findViewById(R.id.area_filter_text);
        filterModeText = (TextView) findViewById(R.id.filter_mode);
        shopList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                // The first two positions are not shop rows, so position 2 maps to shopItems index
                // 0. Taps on lower positions are ignored.
                if (index >= 2) {
                    openShopDetail(shopItems.get(index - 2));
                }
            }
        });

        shopList.setXListViewListener(new XListView.IXListViewListener() {
            // pull down: reload from the first page
            @Override
            public void onRefresh() {
                RefreshTimeHelper.updateRefreshTime(ShopActivity.this, shopList);
                Log.d(TAG, "下拉次数");
                // Back to the first page; handleShops clears the old rows when pageIndex is 0.
                pageIndex = 0;
                loadShops();
                // The request is asynchronous, so the refresh indicator stops as soon as the
                // request is sent, not when the response arrives.
                shopList.stopRefresh();
            }

            // pull up: load the next page while there is one
            @Override
            public void onLoadMore() {
                RefreshTimeHelper.updateRefreshTime(ShopActivity.this, shopList);

                // More pages are requested only after a non-empty response and while pageIndex is
                // below PageCount. For example, with PageCount 3, three successful loads raise
                // pageIndex to 3, and after that a pull only stops the footer.
                if (shopDto != null && shopDto.Shops != null && shopDto.Shops.size() > 0) {
                    if (pageIndex < shopDto.Status.PageCount) {
                        loadShops();
                    }
                }

                shopList.stopLoadMore();
            }
        });
    }

    void initHeaderView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.current_location, null);
        specificSiteText = (TextView) headerView.findViewById(R.id.specific_site);
        refreshImage = (ImageView) headerView.findViewById(R.id.refresh);
        // The header starts with the session's stored address; a located broadcast rewrites it.
        specificSiteText.setText(UserSession.getInstance().getUserAddress());
        shopList.addHeaderView(headerView, null, false);
        headerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the locating state until a located broadcast arrives; its handler restores
                // the refresh icon, the address and the area filter.
                specificSiteText.setText("正在定位");
                refreshImage.setVisibility(View.GONE);
                MainActivity.sendRelocateBroadcast(ShopActivity.this);
            }
        });
    }

    void initAdapter() {
        shopAdapter = new BaseListAdapter<ShopItemDto, ShopItemHolder>(this, shopItems, new BaseAdapterCallback<ShopItemDto, ShopItemHolder>() {

            @Override
            public int getLayoutId() {
                return R.layout.shop_item;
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
            public ShopItemHolder createHolder(View convertView) {
                ShopItemHolder holder = new ShopItemHolder();
                holder.shopNameText = (TextView) convertView.findViewById(R.id.shop_name);
                holder.shopImage = (ImageView) convertView.findViewById(R.id.shop_image);
                holder.addressText = (TextView) convertView.findViewById(R.id.address);
                holder.businessText = (TextView) convertView.findViewById(R.id.shop_business);
                holder.distanceText = (TextView) convertView.findViewById(R.id.distance);
                holder.ratingBar = (ProgressBar) convertView.findViewById(R.id.shop_rating);
                holder.evaluateText = (TextView) convertView.findViewById(R.id.user_evaluate);
                return holder;
            }

            @Override
            public void bindItem(ShopItemDto item, ShopItemHolder holder) {
                if (item != null) {
                    holder.shopNameText.setText(item.Name);
                    loadImage(holder.shopImage, item.ImageUrl, null);
                    holder.addressText.setText(item.Address);
                    holder.businessText.setText(item.Introduce);
                    holder.distanceText.setText(item.Distance);
                    // Score is parsed as an integer on a 0-100 scale, so "85" fills 85 of 100; a
                    // non-numeric Score makes parseInt throw.
                    holder.ratingBar.setMax(100);
                    holder.ratingBar.setProgress(Integer.parseInt(item.Score));

                    holder.evaluateText.setText(item.CommentCnt + "评价");
                }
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
        shopList.setAdapter(shopAdapter);
    }

    void loadShops() {
        String cityName = UserSession.getInstance().getCityName();
        String areaName = UserSession.getInstance().getAreaName();

        String lat = UserSession.getInstance().getCurrentLat();
        String lng = UserSession.getInstance().getCurrentLng();

        String userName = UserSession.getInstance().getUserName();
        String password = UserSession.getInstance().getPassword();
        String brandId = UserSession.getInstance().getCarBrandId();

        // A city name containing "*" or "#" loses its first character, wherever the marker sits:
        // "*Beijing" is sent as "Beijing".
        if (cityName.contains("*") || cityName.contains("#")) {
            cityName = cityName.substring(1, cityName.length());
        }

        // Requests page pageIndex with 10 shops per page; longitude is passed before latitude.
        ServerAPI.getShopList(this, userName, password, DeviceUtils.getDeviceId(this), null, cityName, areaName, shopTypeId, sortId, lng, lat, pageIndex + "", "10", brandId,
                new DialogResponsHandler(this, ShopDto.class) {
                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        handleShops((ShopDto) result);
                    }

                    public void handleShops(ShopDto shops) {
                        // Keeps the whole response so load-more can compare pageIndex with its
                        // PageCount.
                        shopDto = shops;

                        // A first-page load replaces the list instead of appending to it.
                        if (pageIndex == 0) {
                            shopItems.clear();
                        }

                        // If the first returned shop matches the first one shown, the server sent
                        // the first page again. The list then restarts from that page instead of
                        // appending duplicates, and the increment below leaves pageIndex at 1.
                        if (shopItems != null && shopItems.size() > 0 && shops.Shops != null && shops.Shops.size() > 0 && shops.Shops.get(0).Id.equals(shopItems.get(0).Id)) {
                            shopItems.clear();
                            pageIndex = 0;
                        }

                        // Only a non-empty page advances pageIndex. An empty one shows the no-shop
                        // layout and leaves the cursor where it was.
                        if (shops.Shops != null && shops.Shops.size() > 0) {
                            shopItems.addAll(shops.Shops);
                            pageIndex++;
                            noShopLayout.setVisibility(View.GONE);
                        } else {
                            noShopLayout.setVisibility(View.VISIBLE);
                        }

                        // Both outcomes notify the adapter, because a first-page load may have
                        // cleared the list before this point.
                        shopAdapter.notifyDataSetChanged();
                        shopList.stopLoadMore();
                    }
                });
    }

    /**
     * Each handled action only updates filter state. The shared tail then sets pageIndex to 0 and
     * reloads, so every broadcast refreshes the list from the first page. The intent that opened
     * the screen goes through it too: it makes the first load, under a home shop icon's type.
     */
    void registerFilterReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The launch intent may carry no action. In that case no filter changes, but the
                // shared tail still loads the first page.
                if (action != null) {
                    if (action.equals(AC_SHOP_FILTER_RESULTS)) {
                        // Reads the choice back from the dialog: its label becomes the filter
                        // text, and the result of toTypeCode becomes shopTypeId.
                        String shopType = shopFilterDialog.getSelectedType();
                        shopTypeId = ShopFilterDialog.toTypeCode(shopType);
                        shopFilterText.setText(shopType);
                    }

                    if (action.equals(AC_AREA_FILTER_RESULTS)) {
                        String areaName = areaDialog.getSelectedArea();
                        // The area is kept in UserSession rather than in a field, because
                        // loadShops reads it from there.
                        UserSession.getInstance().setAreaName(areaName);
                        areaFilterText.setText(areaName);
                    }

                    if (action.equals(AC_SORT_FILTER_RESULTS)) {
                        String sortText = sortDialog.getSelectedSequence();
                        sortId = SequenceFilterDialog.toSequenceCode(sortText);
                        filterModeText.setText(sortText);
                    }

                    if (action.equals(MainActivity.AC_BROADCAST_LOCATED)) {
                        // A located broadcast ends the locating state that the header click
                        // started.
                        refreshImage.setVisibility(View.VISIBLE);

                        // 获取区域过滤信息
                        areaDialog = new AreaFilterDialog(ShopActivity.this, R.style.dialog);
                        // The area dialog rebuilt just above supplies the selected area for both
                        // the session and the filter label.
                        UserSession.getInstance().setAreaName(areaDialog.getSelectedArea());
                        areaFilterText.setText(areaDialog.getSelectedArea());

                        specificSiteText.setText(UserSession.getInstance().getUserAddress());
                    }
                    // Home shop icons send these actions. Each one sets a fixed label and type
                    // code, replacing any earlier type choice.
                    if (intent.getAction().equals("AC_SHOP_TIRE")) {//广播
                        shopFilterText.setText("轮胎");
                        shopTypeId = "4";
                    } else if (intent.getAction().equals("AC_SHOP_FOURS")) {//广播
                        shopFilterText.setText("4S店");
                        shopTypeId = "1";
                    } else if (intent.getAction().equals("AC_SHOP_CAR_WASH")) {//广播
                        shopFilterText.setText("维修保养");
                        shopTypeId = "2";
                    } else if (intent.getAction().equals("AC_SHOP_REPAIR")) {//广播
                        shopFilterText.setText("洗车美容");
                        shopTypeId = "3";
                    }
                }

                pageIndex = 0;
                loadShops();
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(AC_SHOP_FILTER_RESULTS);
        filter.addAction(AC_AREA_FILTER_RESULTS);
        filter.addAction(AC_SORT_FILTER_RESULTS);
        filter.addAction(MainActivity.AC_BROADCAST_LOCATED);
        filter.addAction("AC_SHOP_TIRE");
        filter.addAction("AC_SHOP_FOURS");
        filter.addAction("AC_SHOP_CAR_WASH");
        filter.addAction("AC_SHOP_REPAIR");
        // ISCHANGE has no branch above, so it only triggers the reset and reload.
        filter.addAction("ISCHANGE");
        registerReceiver(receiver, filter);
        // Must stay after registration and after the views exist, since the handler writes to the
        // labels, the list and the adapter.
        receiver.onReceive(this, getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call made from onCreate.
        unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.shop_filter) {
            shopFilterDialog.show();
        } else if (view.getId() == R.id.area_filter) {
            areaDialog.show();
        } else if (view.getId() == R.id.sequence) {
            sortDialog.show();
        } else if (view.getId() == R.id.baidu_map) {
            openShopPos(shopDto);
        }
    }

    void openShopDetail(ShopItemDto shopItem) {
        // ShopDetailActivity reads the shop id back from UserSession instead of from an intent
        // extra.
        UserSession.getInstance().setShopId(shopItem.Id);
        startActivity(new Intent(this, ShopDetailActivity.class));
    }

    void openShopPos(ShopDto shops) {
        Intent intent = new Intent(this, ShopPosActivity.class);
        // toArray yields an Object[], so the Serializable overload of putExtra is chosen and the
        // shops are serialized with the array.
        intent.putExtra("CHOP_ITEM_LIST", this.shopItems.toArray());
        startActivity(intent);
    }

    /**
     * Caches the row views that createHolder looks up once, so bindItem can fill a recycled row
     * without searching again.
     */
    public static class ShopItemHolder {
        public RelativeLayout container;
        public TextView shopNameText;
        public ImageView thumbnail;
        public ImageView shopImage;
        public TextView businessText;
        public TextView addressText;
        public TextView distanceText;
        public TextView evaluateText;
        public ProgressBar ratingBar;
    }
}
