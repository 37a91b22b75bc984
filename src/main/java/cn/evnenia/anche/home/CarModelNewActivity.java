/*
 * Lists the series of the brand held in CarBrandNewActivity's static mBrandID and mBrandName,
 * grouped by factory, and opens CarStylesActivity for the tapped series. The inner adapter reads
 * the activity's models list directly, so it is attached empty first and refreshed with
 * notifyDataSetChanged once the request fills the list. Rows show a factory label only at the
 * start of each factory run and a divider only between rows of the same factory. This relies on
 * the list staying in the server's factory order. An add-car button hands off to
 * CarBrandNewActivity.openAddCar.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.brandormodel.CarModelItemDto;
import cn.evnenia.anche.server.brandormodel.NewCarModelDto;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class CarModelNewActivity extends BaseActivity {

    ListView modelList;
    CarModelNewAdapter adapter;
    List<CarModelItemDto> models = new ArrayList<CarModelItemDto>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_model);
        // The brand comes from static fields on CarBrandNewActivity, not from this activity's
        // intent.
        setupViews(CarBrandNewActivity.mBrandID);
    }

    void setupViews(String carBrandId) {
        modelList = (ListView) findViewById(R.id.car_model_list);
        ((TextView) findViewById(R.id.brand)).setText(CarBrandNewActivity.mBrandName);
        modelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // SeriesName is sent as the model name; CarStylesActivity reads both values under
                // car_model_id_new and car_new_model_name.
                openStyles(models.get(position).Id, models.get(position).SeriesName);
            }
        });

        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.add_car).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开添加新车
                CarBrandNewActivity.openAddCar(CarModelNewActivity.this);
            }
        });

        loadModels(carBrandId);
    }

    /**
     * Only the series id and name are passed; CarStylesActivity takes the brand from
     * CarBrandNewActivity's static fields.
     */
    void openStyles(String modelId,String modelName) {
        Intent intent = new Intent(this, CarStylesActivity.class);
        intent.putExtra("car_new_model_name", modelName);
        intent.putExtra("car_model_id_new", modelId);
        startActivity(intent);
    }

    void loadModels(String carBrandId) {
        // Attached before the request so the list is already bound when showModels later calls
        // notifyDataSetChanged.
        adapter = new CarModelNewAdapter(this);
        modelList.setAdapter(adapter);
        if (models != null && models.size() > 0) {
            models.clear();
        }

        ServerAPI.getNewCarModel(carBrandId, UserSession.getInstance().getUserName(), UserSession.getInstance().getPassword(), DeviceUtils.getDeviceId(this), new DialogResponsHandler(this, NewCarModelDto.class) {
            @Override
            public void onRequestSuccess(BaseResult result) {
                showModels((NewCarModelDto) result);
            }

            void showModels(NewCarModelDto dto) {
                if (dto.Factorys == null || dto.Factorys.size() == 0) {
                    return;
                }
                // Appends each factory's MTSeries in order, so series of one factory stay
                // contiguous, which the label and divider logic in getView depends on. Each
                // MTSeries must be non-null.
                for (int i = 0; i < dto.Factorys.size(); i++) {
                    for (CarModelItemDto modelDto : dto.Factorys.get(i).MTSeries) {
                        models.add(modelDto);
                    }
                }
                // Skipped when Factorys is null or empty, leaving the list empty.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Holds no list of its own; count, items and rows all come from the outer models field.
     */
    class CarModelNewAdapter extends BaseAdapter {
        Context context;

        public CarModelNewAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public Object getItem(int position) {
            return models.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CarModelItemDto modelDto = models.get(position);
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.car_model_new_item, null);
            }

            RelativeLayout carModelLayout = (RelativeLayout) convertView.findViewById(R.id.car_model_layout);
            ImageView line = (ImageView) convertView.findViewById(R.id.line);
            TextView factorys = (TextView) convertView.findViewById(R.id.factorys);
            TextView title = (TextView) convertView.findViewById(R.id.car_model);

            title.setText(modelDto.SeriesName);
            String factoryName = modelDto.FactoryName;
            factorys.setText(factoryName);

            // The factory label shows on the first row and wherever the factory differs from the
            // previous row. For A, A, B, rows 0 and 2 show it and row 1 hides it. Every branch
            // sets visibility because convertView may be recycled from a row in the other state.
            if (position == 0) {
                factorys.setVisibility(View.VISIBLE);

            } else if (position > 0) {
                String frontName = models.get(position - 1).FactoryName;
                // The current row's FactoryName must be non-null, since equals is called on it
                // here and again for the divider check.
                if (factoryName.equals(frontName)) {
                    factorys.setVisibility(View.GONE);
                } else {
                    factorys.setVisibility(View.VISIBLE);
                }
            }

            // The divider shows only when the next row has the same factory, so it separates items
            // within a group. For A, A, B: row 0 has a line and row 1 does not. The last row has
            // none.
            if (position != (models.size() - 1)) {
                String nextName = models.get(position+1).FactoryName;
                if(factoryName.equals(nextName)){
                    line.setVisibility(View.VISIBLE);
                }else{
                    line.setVisibility(View.GONE);
                }
            } else {
                line.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
