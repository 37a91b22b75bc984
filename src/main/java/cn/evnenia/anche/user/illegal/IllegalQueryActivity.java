/*
 * Shows the traffic violation records of the user's chosen car. On start and on each
 * pull-to-refresh it fetches the user's cars, picks one and puts its plate in the title; the
 * records request is made only from that fetch's success callback, so the two calls run in that
 * order. Records are kept in histories and shown by HistoryAdapter, while EmptyHintAdapter is
 * shown when there are none. The title's right button opens the garage screen for a result, and a
 * result code of ADD_CAR or CHANGE_CAR from any child screen starts the whole load again.
 */
package cn.evnenia.anche.user.illegal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.base.EmptyHintAdapter;
import cn.evnenia.anche.base.RefreshTimeHelper;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.server.user.IllegalHistorysDto;
import cn.evnenia.anche.server.user.IllegalQueryDto;
import cn.evnenia.anche.server.user.UserCarItemDto;
import cn.evnenia.anche.server.user.UserCarListDto;
import cn.evnenia.anche.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class IllegalQueryActivity extends BaseActivity{
    TextView titleText;
    /**
     * Result codes that make this screen reload; ModelEditorActivity sets them after adding or
     * changing a car, and CHANGE_CAR is also the request code used for the garage screen.
     */
    public static final int ADD_CAR=1;
    public static final int CHANGE_CAR=2;
    XListView queryList;
    /** 违法记录 */
    List<IllegalHistorysDto> histories = new ArrayList<IllegalHistorysDto>();
    /**
     * The car whose records are shown; set in handleCarList and read by loadIllegalRecords.
     */
    UserCarItemDto selectedCar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_illegal_query);
        initViews();
        loadUserCars();
    }
    void initViews(){
        titleText = (TextView)findViewById(R.id.center);
        findViewById(R.id.title_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGarage();
            }
        });
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        queryList=(XListView)findViewById(R.id.query_list);

        queryList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // stopRefresh is called as soon as loadUserCars returns, not from the server
                // callback.
                RefreshTimeHelper.updateRefreshTime(IllegalQueryActivity.this, queryList);
                loadUserCars();
                queryList.stopRefresh();
            }
            @Override
            public void onLoadMore() {

            }
        });
        // Loading more is turned off, in line with the empty onLoadMore.
        queryList.setPullLoadEnable(false);
        // Placeholder adapter shown until the first records arrive.
        queryList.setAdapter(new EmptyHintAdapter(this,"未查到违章信息"));
    }
    void openGarage(){
        Intent intent=new Intent(this,UserGarageAcitivity.class);
        this.startActivityForResult(intent,CHANGE_CAR);
    }
    void loadUserCars() {
        // Sends the session's stored credentials and the device id; the handler casts the reply to
        // UserCarListDto.
        ServerAPI.getUserCarList(UserSession.getInstance().getUserName(), UserSession.getInstance().getPassword(),
                 UserSession.getInstance().getUserId(), DeviceUtils.getDeviceId(this), new DialogResponsHandler(this,UserCarListDto.class) {

                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        handleCarList((UserCarListDto)result);
                    }
                    void handleCarList(UserCarListDto dto){
                        // With no cars there is nothing to query, so the screen closes.
                        if (dto.Ucars == null || dto.Ucars.size()==0) {
                            finish();
                            return;
                        }
                        // Takes the first car whose IsDefault is "1". If none matches, the first car
                        // is taken.
                        selectedCar=dto.Ucars.get(0);
                        for(int i=0;i<dto.Ucars.size();i++){
                            if(dto.Ucars.get(i).IsDefault.equals("1")){
                                selectedCar=dto.Ucars.get(i);
                                break;
                            }
                        }
                        titleText.setText(selectedCar.LicenseNo);
                        loadIllegalRecords();
                    }
                });
    }
    void loadIllegalRecords(){
		/* 车架号 */
        String vin = selectedCar.StructNo;
		/* 发动机号 */
        String engineNo = selectedCar.EngineNo;
		/* 查询城市 */
        String cityName = selectedCar.QueryCity;

        // Missing frame and engine numbers are sent as empty strings, while the query city is
        // passed unchanged.
        if (vin == null) {
            vin = "";
        }
        if (engineNo == null) {
            engineNo = "";
        }
        ServerAPI.queryIllegalList(selectedCar.LicenseNo, vin, engineNo, cityName, "02", UserSession.getInstance().getUserId(), UserSession.getInstance().getPassword(), DeviceUtils.getDeviceId(this), new DialogResponsHandler(this,IllegalQueryDto.class ) {

            @Override
            public void onRequestSuccess(BaseResult result) {
                handleIllegalList((IllegalQueryDto)result);
            }
            public void handleIllegalList(IllegalQueryDto dto) {
                // Cleared before filling, so a refresh replaces the records instead of appending
                // to them.
                if (histories != null && histories.size() > 0) {
                    histories.clear();
                }
                if (dto.Violation.historys != null && dto.Violation.historys.size() > 0) {
                    histories.addAll(dto.Violation.historys);
                    // A new adapter is set each time because the list may currently hold the
                    // empty-hint adapter.
                    queryList.setAdapter(new HistoryAdapter(IllegalQueryActivity.this));
                } else {
                    queryList.setAdapter(new EmptyHintAdapter(IllegalQueryActivity.this, "未查到违章信息"));
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Tests resultCode, not requestCode, so any child that finishes with 1 or 2 triggers a
        // reload.
        if (resultCode == ADD_CAR || resultCode == CHANGE_CAR) {
            loadUserCars();
        }
    }

    class HistoryAdapter extends BaseAdapter {
        Context context;

        public HistoryAdapter(Context ctx) {
            this.context = ctx;
        }

        @Override
        public int getCount() {
            // Reads the activity's histories list directly, so the adapter keeps no copy of the
            // records.
            return histories.size();
        }

        @Override
        public Object getItem(int position) {
            return histories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IllegalHistorysDto history = histories.get(position);
            View view;
            // Reuses a recycled row when one is given and inflates a new row otherwise.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.illegal_query_item, null);
            } else {
                view = convertView;
            }
            TextView time = (TextView) view.findViewById(R.id.time);
            TextView queryType = (TextView) view.findViewById(R.id.query_type);
            TextView place = (TextView) view.findViewById(R.id.place);
            TextView illegal = (TextView) view.findViewById(R.id.illegal_info);
            TextView fineMoney = (TextView) view.findViewById(R.id.fine_money);
            TextView fraction = (TextView) view.findViewById(R.id.fraction);
            TextView line = (TextView) view.findViewById(R.id.line);
            // Reset first because a recycled row may come from the last position, where the line
            // was made visible.
            line.setVisibility(View.GONE);


            time.setText(history.occur_date);
            // "N" shows the unprocessed label; every other status shows the processed label.
            if(history.status.equals("N")){
                queryType.setText("未处理");
            }else{
                queryType.setText("已处理");
            }
            // Only the last row shows the line view.
            if (position == histories.size() - 1) {

                line.setVisibility(View.VISIBLE);
            }


            place.setText(history.occur_area);
            illegal.setText(history.info);
            fineMoney.setText(history.money);
            fraction.setText(history.fen);
            return view;
        }
    }
}
