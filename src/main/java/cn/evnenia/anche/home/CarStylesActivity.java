/*
 * Lists the styles of one series and records the tapped one as the home car in UserSession before
 * opening MainActivity. The series id and name arrive as the car_model_id_new and
 * car_new_model_name extras. The brand name, id and image come from CarBrandNewActivity's static
 * fields. The inner adapter reads the activity's styles list, so it is attached empty and
 * refreshed after the request returns.
 */
package cn.evnenia.anche.home;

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

import cn.evnenia.anche.MainActivity;
import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.brandormodel.StyleItemDto;
import cn.evnenia.anche.server.brandormodel.StylesDto;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class CarStylesActivity extends BaseActivity {

    ListView stylesList;
    CarStylesAdapter adapter;
    List<StyleItemDto> styles = new ArrayList<StyleItemDto>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_styles);
        // The same extra key is filled by both CarModelActivity and CarModelNewActivity, so either
        // can start this screen.
        final String modelId = getIntent().getStringExtra("car_model_id_new");
        initViews();
        loadStyles(modelId);
    }

    void initViews() {
        String modelName = getIntent().getStringExtra("car_new_model_name");
        TextView model = (TextView) findViewById(R.id.model);
        // Without the name extra the model view keeps its layout text. With it, the view shows the
        // brand name and series name joined by ">".
        if (modelName != null) {
            model.setText(CarBrandNewActivity.mBrandName + ">" + modelName);
        }

        //添加新车
        findViewById(R.id.add_car).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarBrandNewActivity.openAddCar(CarStylesActivity.this);
            }
        });

        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        stylesList = (ListView) findViewById(R.id.car_styles_view);
        stylesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes styles directly, since this list has no header view.
                saveSelectedStyle(position);
                openMainActivity();
            }
        });
    }

    /**
     * The brand is taken from CarBrandNewActivity's statics. The series name and id, the style id
     * and the style name are all taken from the tapped StyleItemDto, its own SeriesName and
     * MTSeriesId, not the extras that opened this screen.
     */
    void saveSelectedStyle(int position) {
        UserSession.getInstance().setHomeCarBrandName(CarBrandNewActivity.mBrandName);
        UserSession.getInstance().setHomeCarBrandId(CarBrandNewActivity.mBrandID);
        UserSession.getInstance().setHomeCarModelName(styles.get(position).SeriesName);
        UserSession.getInstance().setHomeCarModelId(styles.get(position).MTSeriesId);
        UserSession.getInstance().setHomeCarStylesId(styles.get(position).Id);
        Log.d("CarStylesActivity", "styleId = " + styles.get(position).Id);
        UserSession.getInstance().setHomeCarStylesName(styles.get(position).ModelName);
        Log.d("CarStylesActivity", "mStylesName = " + styles.get(position).ModelName);
        // The image saved for the home car is the brand image, not one tied to the chosen style.
        UserSession.getInstance().setHomeCarImage(CarBrandNewActivity.mBrandImage);
    }

    void loadStyles(String modelId) {
        adapter = new CarStylesAdapter(this);
        stylesList.setAdapter(adapter);
        // Cleared before the request so a repeated load does not duplicate rows.
        if (styles != null && styles.size() > 0) {
            styles.clear();
        }

        ServerAPI.getNewCarStyle(modelId, UserSession.getInstance().getUserName(), UserSession.getInstance().getPassword(), DeviceUtils.getDeviceId(this), new DialogResponsHandler(this, StylesDto.class) {
            @Override
            public void onRequestSuccess(BaseResult result) {
                showStyles((StylesDto) result);
            }

            void showStyles(StylesDto dto) {
                if (dto.AMTModels != null && dto.AMTModels.size() > 0) {
                    styles.addAll(dto.AMTModels);
                }
                // Called even when AMTModels is null or empty, in which case the list simply stays
                // empty.
                adapter.notifyDataSetChanged();
            }
        });
    }

    void openMainActivity() {
        // The session flag is set to true before MainActivity starts; this activity is not
        // finished here.
        UserSession.getInstance().setCarBrandBack(true);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Reads the outer styles list directly and shows each style's ModelName in a single text
     * field.
     */
    class CarStylesAdapter extends BaseAdapter {

        Context context;

        public CarStylesAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return styles.size();
        }

        @Override
        public Object getItem(int position) {
            return styles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled view is offered; the text is rebound on every call.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.car_styles_item, null);
            }

            TextView styleName = (TextView) convertView.findViewById(R.id.car_styles_text);
            styleName.setText(styles.get(position).ModelName);
            return convertView;
        }
    }
}
