/*
 * Shows the parameter groups of one car style, two parameters per row, under sticky group headers.
 * The style id arrives as the CAR_STYLE_ID extra. loadParts requests a PartDetailDto, sets the
 * title from its Name and hands its Groups to the adapter. The adapter flattens the groups into
 * params and records in rows which flat indexes start a row. Each row lookup for list position p
 * goes through rows.get(p). A header also shows a second text when any value in its group passes
 * isSpecialValue.
 */
package cn.evnenia.anche.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.brandormodel.ParamDto;
import cn.evnenia.anche.server.brandormodel.PartDetailDto;
import cn.evnenia.anche.server.brandormodel.PartDetailItemDto;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CarPartDetailActivity extends BaseActivity {

    /**
     * CarDeployActivity puts the tapped style's Id under this key.
     */
    public static final String CAR_STYLE_ID = "CAR_STYLE_ID";
    TextView titleView;
    StickyListHeadersListView partList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_part);

        String carStyleId = this.getIntent().getStringExtra(CAR_STYLE_ID);
        initViews();
        loadParts(carStyleId);
    }

    void initViews() {
        titleView = (TextView) findViewById(R.id.title_content);
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        partList = (StickyListHeadersListView) findViewById(R.id.car_part);
    }

    void loadParts(String carStyleId) {
        ServerAPI.getCarPart(carStyleId, UserSession.getInstance().getUserName(), UserSession.getInstance().getPassword(), DeviceUtils.getDeviceId(this), new DialogResponsHandler(this, PartDetailDto.class) {
            @Override
            public void onRequestSuccess(BaseResult result) {
                showParts((PartDetailDto) result);
            }

            void showParts(PartDetailDto dto) {
                // With null or empty Groups the title stays unset and no adapter is attached.
                if (dto.Groups == null || dto.Groups.size() == 0) {
                    return;
                }
                titleView.setText(dto.Name);
                partList.setAdapter(new CarPartDetailAdapter(CarPartDetailActivity.this, dto.Groups));
            }
        });
    }

    /**
     * Row r starts at param rows[r] and pairs it with the next one of the same group. The header
     * id of a row is the group of its left param.
     */
    class CarPartDetailAdapter extends BaseAdapter implements StickyListHeadersAdapter {

        List<ParamDto> params = new ArrayList<ParamDto>();
        List<Integer> rows = new ArrayList<Integer>();
        Context context;

        /**
         * Flattens the groups into one list and writes the group index and name onto each ParamDto
         * itself; a group's 1st, 3rd, 5th... param starts a row. Every group's Params must be non-null.
         */
        public CarPartDetailAdapter(Context context, List<PartDetailItemDto> items) {
            this.context = context;
            for (int i = 0; i < items.size(); i++) {
                for (int j = 0; j < items.get(i).Params.size(); j++) {
                    ParamDto paramDto = items.get(i).Params.get(j);
                    // The group index is written into the ParamDto object itself, and getHeaderId
                    // later returns it, so each group gets its own sticky header.
                    paramDto.GroupId = i;
                    paramDto.GroupName = items.get(i).Name;
                    // Example: groups of 3 and 2 params give flat indexes 0 to 4 and rows [0, 2,
                    // 3]. Row 0 pairs 0 and 1, row 1 holds 2 alone, and row 2 pairs 3 and 4.
                    if (j % 2 == 0) rows.add(params.size());
                    params.add(paramDto);
                }
            }
        }

        @Override
        public View getHeaderView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.car_part_title, null);
            }

            TextView title = (TextView) view.findViewById(R.id.car_info);
            TextView partInfo = (TextView) view.findViewById(R.id.car_info_options);

            // i is a list row position, so the header takes its name from that row's left param.
            title.setText(params.get(rows.get(i)).GroupName);
            // Hidden first so a recycled header that showed partInfo is reset; the loop below
            // shows it again only if this group has a special value.
            partInfo.setVisibility(View.GONE);
            // Scans every flat param on each header bind, and stops at the first value in this
            // row's group that passes isSpecialValue.
            for(int j = 0; j < params.size(); j++) {
                long groupId = params.get(j).GroupId;
                if(groupId == getHeaderId(i)) {
                    String value = params.get(j).Value;
                    if(isSpecialValue(value)) {
                        partInfo.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }

            return view;
        }

        @Override
        public long getHeaderId(int i) {
            return params.get(rows.get(i)).GroupId;
        }

        @Override
        public int getCount() {
            // A group with an odd count ends in a row that fills only its left cell. For example,
            // groups of 3, 2 and 1 params give 4 rows.
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return params.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.car_part_layout, null);

            }

            TextView parameter_name0 = (TextView) convertView.findViewById(R.id.parameter_name0);
            TextView parameter_info0 = (TextView) convertView.findViewById(R.id.parameter_info0);
            TextView parameter_name1 = (TextView) convertView.findViewById(R.id.parameter_name1);
            TextView parameter_info1 = (TextView) convertView.findViewById(R.id.parameter_info1);

            // All four fields are cleared because the view may be recycled; the right cell stays
            // blank whenever it is not filled below.
            parameter_name0.setText("");
            parameter_info0.setText("");
            parameter_name1.setText("");
            parameter_info1.setText("");

            int posLeft = rows.get(position);
            int posRight = posLeft + 1;

            ParamDto left = params.get(posLeft);
            parameter_name0.setText(left.Name);
            parameter_info0.setText(left.Value);

            // The right cell is filled only when the next flat param exists and belongs to the
            // same group. For the last param of an odd-sized group, or of the whole list, it stays
            // empty.
            if (posRight < params.size()) {
                ParamDto right = params.get(posRight);
                if(right.GroupId == params.get(posLeft).GroupId) {
                    parameter_name1.setText(right.Name);
                    parameter_info1.setText(right.Value);
                }
            }
            return convertView;
        }
    }

    /**
     * Returns true when the value contains any of the listed marks or prefixes or equals "-". The
     * value must be non-null, since contains is called on it.
     */
    boolean isSpecialValue(String value) {
        if(value.contains("●") || value.contains("○") || value.equals("-") ||
                value.contains("前-") || value.contains("后-") || value.contains("主-") ||
                value.contains("副-") || value.contains("内-") || value.contains("外-"))
            return true;
        return false;
    }
}
