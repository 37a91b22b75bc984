/*
 * Shows one shop's details: a header with name, phone, rating and address, a list of the shop's
 * products, and a footer that links to its reviews. The shop id comes from UserSession. loadDetail
 * fetches the detail, and its handler stores it in shopDetail, binds the header and footer through
 * bindShop and bindBasicInfo, then flattens every group's products into prodList for the adapter.
 * An AC_SHOP_INFO broadcast repeats the whole load. Booking, reviews and collecting send a
 * logged-out user to the login screen.
 */
package cn.evnenia.anche.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.server.shop.GroupDto;
import cn.evnenia.anche.server.shop.ProdDto;
import cn.evnenia.anche.server.shop.ShopDetailDto;
import cn.evnenia.anche.server.user.collect.ShopCollectDto;
import cn.evnenia.anche.user.LoginAcitvity;
import cn.evnenia.anche.utils.DeviceUtils;

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShopDetailActivity extends BaseActivity implements ServiceItemAdapter.OnServiceClickListener {

    TextView titleLeftText, titleRightText, shopNameText, phoneText, reviewsText;
    TextView evaluationButton, serviceText;
    TextView siteText;


    ListView detailList;

    /**
     * Serializes shopDetail to JSON for the review list and map screens.
     */
    Gson gson;
    LinearLayout noContentLayout;

    ProgressBar ratingBar;
    ImageView shopImage;
    View headerView, footerView;

    RelativeLayout addressLayout;

    ServiceItemAdapter detailAdapter;
    ShopDetailDto shopDetail;

    /**
     * Shared with detailAdapter and refilled in place on each load; row positions reported by the
     * adapter index into it.
     */
    List<ProdDto> prodList = new ArrayList<ProdDto>();
    BroadcastReceiver receiver;
    public static final String SHOP_ID = "SHOP_ID";
    public static final String AC_SHOP_INFO = "AC_SHOP_INFO";

    public ShopDetailActivity() {
        gson = new Gson();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);

        initViews();
        loadDetail();
        registerRefreshReceiver();
    }

    void initViews() {
        titleLeftText = (TextView) findViewById(R.id.title_left);
        titleLeftText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleRightText = (TextView) findViewById(R.id.title_right);
        titleRightText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // collectShop reads shopDetail.Shop.Id, so taps before the first successful load
                // do nothing.
                if (shopDetail != null) {
                    collectShop();
                }
            }
        });

        detailList = (ListView) findViewById(R.id.detail_list);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = inflater.inflate(R.layout.shop_info, null);
        // Header and footer are added before setAdapter, as older ListView versions require, and
        // neither is selectable.
        detailList.addHeaderView(headerView, null, false);

        footerView = inflater.inflate(R.layout.user_evaluation, null);
        detailList.addFooterView(footerView, null, false);

        detailAdapter = new ServiceItemAdapter(this, prodList, this);
        detailList.setAdapter(detailAdapter);

        noContentLayout = (LinearLayout) findViewById(R.id.no_content);
        // Stays hidden until a load finds no products.
        noContentLayout.setVisibility(View.GONE);
    }

    /**
     * Runs on every load, looking up the header views again and replacing their listeners.
     * Everything except the booking row depends on item.Shop being present.
     */
    void bindShop(final ShopDetailDto item) {
        RelativeLayout bespeakLayout = (RelativeLayout) headerView.findViewById(R.id.bespeak_layout);
        bespeakLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is checked at tap time, so logging in later enables booking without a
                // reload.
                if (UserSession.getInstance().isLoggedIn()) {
                    Intent intent = new Intent(ShopDetailActivity.this, BespeakDetailActivity.class);
                    startActivity(intent);
                } else {
                    gotoLogin();
                }
            }
        });

        if (item.Shop != null) {
            evaluationButton = (TextView) footerView.findViewById(R.id.user_evaluation);
            serviceText = (TextView) headerView.findViewById(R.id.service_content);
            evaluationButton.setText("查看评论(" + item.Shop.CommentCnt + ")");
            serviceText.setText(item.Shop.BrandName);

            shopNameText = (TextView) headerView.findViewById(R.id.shop_name);
            phoneText = (TextView) headerView.findViewById(R.id.phone_number);
            reviewsText = (TextView) headerView.findViewById(R.id.reviews);
            ratingBar = (ProgressBar) headerView.findViewById(R.id.shop_rating);
            siteText = (TextView) headerView.findViewById(R.id.specific_site);
            addressLayout = (RelativeLayout) headerView.findViewById(R.id.shop_address_layout);
            addressLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMap();
                }
            });
            shopImage = (ImageView) headerView.findViewById(R.id.shop_image);
            headerView.findViewById(R.id.phone_number).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Turns full-width commas into ASCII ones, removes spaces, then keeps the
                    // first number: "010-1111，010-2222" dials "010-1111". ACTION_DIAL only opens
                    // the dialer with the number filled in.
                    String phone = item.Shop.ConTel.replace("，", ",").replace(" ", "");
                    if (phone.contains(",")) {
                        phone = phone.split(",")[0];
                    }

                    Uri uri = Uri.parse("tel:" + phone);
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intent);
                }
            });

            // Score is on a 0-100 scale and is shown out of 5: "90" gives "4.5" and "100" gives
            // "5.0". The pattern always prints one decimal and at least one integer digit.
            float rating = (float) Integer.parseInt(item.Shop.Score) / 20;
            DecimalFormat df = new DecimalFormat("##0.0");//格式化小数
            String num = df.format(rating);

            reviewsText.setText("" + num);

            evaluationButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!UserSession.getInstance().isLoggedIn()) {
                        gotoLogin();
                    } else {
                        Intent shopIntent = new Intent(ShopDetailActivity.this, ShopReviewListActivity.class);
                        // The review screen receives the whole detail as JSON, not just the shop
                        // id.
                        shopIntent.putExtra("SHOP_REVIEW_LIST", gson.toJson(shopDetail));
                        startActivity(shopIntent);
                    }
                }
            });

            bindBasicInfo(item);
        }
    }

    void loadDetail() {
        String shopId = UserSession.getInstance().getShopId();
        // Without a shop id nothing is requested, and the screen keeps its current content.
        if (shopId == null || shopId.length() == 0) {
            return;
        }

        ServerAPI.getShopDetailList(UserSession.getInstance().getUserName(), UserSession.getInstance().getPassword(), DeviceUtils.getDeviceId(this), shopId,
                new DialogResponsHandler(this, ShopDetailDto.class) {
                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        handleDetail((ShopDetailDto) result);
                    }

                    public void handleDetail(ShopDetailDto detailDto) {
                        // Stored before binding, since the collect, review and map actions read
                        // shopDetail later.
                        shopDetail = detailDto;
                        bindShop(detailDto);
                        // Cleared so that a reload replaces the products instead of appending to
                        // them.
                        if (prodList != null && prodList.size() > 0) {
                            prodList.clear();
                        }

                        // Groups are flattened in order, so list position follows group order and
                        // then product order within each group.
                        for (GroupDto group : detailDto.Groups) {
                            for (int j = 0; j < group.Prods.size(); j++) {
                                prodList.add(group.Prods.get(j));
                            }
                        }

                        // With no products the empty layout is shown, and the adapter still learns
                        // that its rows are gone.
                        if (prodList != null && prodList.size() != 0) {
                            noContentLayout.setVisibility(View.GONE);
                            detailAdapter.notifyDataSetChanged();
                        } else {
                            noContentLayout.setVisibility(View.VISIBLE);
                            detailAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    void bindBasicInfo(ShopDetailDto item) {
        shopNameText.setText(item.Shop.Name);
        phoneText.setText(item.Shop.ConTel);
        loadImage(shopImage, item.Shop.ImageUrl, null);
        ratingBar.setMax(100);
        // Uses the same 0-100 Score as the text rating; parseInt throws on a non-numeric value.
        ratingBar.setProgress(Integer.parseInt(item.Shop.Score));
        siteText.setText(item.Shop.Address);
    }

    /**
     * ShopProjectActivity receives the product's Id and name as extras.
     */
    void openProject(String typeId, String typeName) {
        Intent intent = new Intent(this, ShopProjectActivity.class);
        intent.putExtra("SHOP_TYPE_ID", typeId);
        intent.putExtra("SHOP_PROJECT_NAME", typeName);
        startActivity(intent);
    }

    @Override
    public void onLayoutClick(View view, View viewParent, int position, int layoutId) {
        // Only taps on a row's type layout open that product's project screen.
        if (layoutId == R.id.type_layout) {
            openProject(prodList.get(position).Id, prodList.get(position).ProdName);
        }
    }

    void registerRefreshReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any AC_SHOP_INFO broadcast refetches and rebinds the whole detail for the shop
                // id currently in the session.
                loadDetail();
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(AC_SHOP_INFO);
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made from onCreate.
        unregisterReceiver(receiver);
    }

    void gotoLogin() {
        startActivity(new Intent(this, LoginAcitvity.class));
    }

    void collectShop() {
        if (UserSession.getInstance().isLoggedIn()) {
            // Sends "2" with the loaded shop's Id; success only shows a toast, and no state on
            // this screen changes.
            ServerAPI.addCollect(UserSession.getInstance().getUserName(), UserSession.getInstance().getPassword(), UserSession.getInstance().getUserId(), "2", shopDetail.Shop.Id,
                    DeviceUtils.getDeviceId(this), new DialogResponsHandler(this, ShopCollectDto.class) {
                        @Override
                        public void onRequestSuccess(BaseResult result) {
                            handleCollect((ShopCollectDto) result);
                        }

                        public void handleCollect(ShopCollectDto dto) {
                            Toast.makeText(ShopDetailActivity.this, "收藏成功", Toast.LENGTH_LONG).show();
                        }
                    });
        } else {
            gotoLogin();
        }
    }

    void openMap() {
        Intent intent = new Intent(ShopDetailActivity.this, ShopPosActivity.class);
        // The map screen receives the full detail as JSON, from which it can read the shop's
        // address and position.
        intent.putExtra("SHOP_DETAIL", gson.toJson(shopDetail));
        startActivity(intent);
    }
}
