/*
 * Shows one car model's configuration. The launching intent carries a JSON CarModelItemDto under
 * CAR_MODEL_ID, which supplies the image and title. Its Id drives a server request whose result
 * fills a header block and a list of styles. A non-selectable header view is added in initViews,
 * so list positions run one ahead of deployItems indexes. Tapping a style row opens
 * CarPartDetailActivity with that style's Id. initViews must run before loadDeploy because the
 * request callback writes into the views it looks up.
 */
package cn.evnenia.anche.home;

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
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.brandormodel.CarDeployDto;
import cn.evnenia.anche.server.brandormodel.CarDeployItemDto;
import cn.evnenia.anche.server.brandormodel.CarModelItemDto;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.utils.DeviceUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CarDeployActivity extends BaseActivity {

    /**
     * The value under this key is a whole CarModelItemDto serialized as JSON, which loadDeploy
     * parses with Gson, not a bare id.
     */
    public static final String CAR_MODEL_ID = "CAR_MODEL_ID";

    ImageView carImageView;
    TextView countryNameView;
    TextView gradeNameView;
    TextView oilConsumeView;
    TextView titleView;

    ListView carParameterList;
    /**
     * Backing list handed to CarDeployAdapter as the same object, not a copy; filled once in
     * showDeploy and indexed by the click handler.
     */
    List<CarDeployItemDto> deployItems = new ArrayList<CarDeployItemDto>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_deploy);
        initViews();
        loadDeploy();
    }

    void initViews() {
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = (TextView) findViewById(R.id.title_content);
        carParameterList = (ListView) findViewById(R.id.car_parameter);
        carParameterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CarDeployActivity.this, CarPartDetailActivity.class);
                // The header view takes list position 0, so the first style row is position 1 and
                // maps to deployItems index 0. For example, a tap on position 3 opens the style at
                // index 2.
                intent.putExtra(CarPartDetailActivity.CAR_STYLE_ID, deployItems.get(position - 1).Id);
                startActivity(intent);
            }
        });

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View basicInfo = inflater.inflate(R.layout.car_basic_info, null);
        // The header is added with isSelectable false so taps on it never reach the item listener,
        // which would otherwise index deployItems at -1.
        carParameterList.addHeaderView(basicInfo, null, false);
        countryNameView = (TextView) basicInfo.findViewById(R.id.country_name);
        gradeNameView = (TextView) basicInfo.findViewById(R.id.grade_name);
        oilConsumeView = (TextView) basicInfo.findViewById(R.id.oil_consume_text);
        carImageView = (ImageView) basicInfo.findViewById(R.id.car_image);
    }

    void loadDeploy() {
        Gson gson = new Gson();
        // The model's Id, ImageUrl and ModelName are all read below, so the extra must be present
        // and hold valid JSON for this type.
        CarModelItemDto carModelDto = gson.fromJson(getIntent().getStringExtra(CAR_MODEL_ID), CarModelItemDto.class);

        loadImage(carImageView, carModelDto.ImageUrl, null);
        titleView.setText(carModelDto.ModelName);

        // Sends the model id with the session's user name, password and device id. The handler is
        // given CarDeployDto.class, and the result passed to onRequestSuccess is cast to that
        // type.
        ServerAPI.getCarDeploy(carModelDto.Id, UserSession.getInstance().getUserName(), UserSession.getInstance().getPassword(), DeviceUtils.getDeviceId(this), new DialogResponsHandler(this, CarDeployDto.class) {
            @Override
            public void onRequestSuccess(BaseResult result) {
                showDeploy((CarDeployDto) result);
            }

            void showDeploy(CarDeployDto dto) {
                countryNameView.setText(dto.Factory);
                gradeNameView.setText(dto.Type);
                oilConsumeView.setText(dto.Fuel);
                // With null or empty Styles no adapter is set, so the header text fields are
                // written but no style rows are added.
                if (dto.Styles != null && dto.Styles.size() > 0) {
                    deployItems.addAll(dto.Styles);
                    carParameterList.setAdapter(new CarDeployAdapter(CarDeployActivity.this, deployItems));
                }
            }
        });
    }

    /**
     * Binds each style's Name and Price into a two-text row. It indexes the list it was given
     * directly, without the header offset, which the ListView applies itself.
     */
    class CarDeployAdapter extends BaseAdapter {

        List<CarDeployItemDto> items;
        Context context;

        public CarDeployAdapter(Context context, List<CarDeployItemDto> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when the ListView offers no recycled view; both text fields are
            // rebound on every call, so reused rows never keep stale text.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.car_deploy_layout, null);
            }

            TextView name = (TextView) convertView.findViewById(R.id.parameter);
            TextView price = (TextView) convertView.findViewById(R.id.price);

            name.setText(items.get(position).Name);
            price.setText(items.get(position).Price);

            return convertView;
        }
    }
}
