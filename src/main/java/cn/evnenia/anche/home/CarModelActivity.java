/*
 * Lists the models of one brand and forwards the chosen one to CarStylesActivity. The brand id,
 * name and image URL come in as intent extras. The id starts the request, and all three are passed
 * on unchanged together with the tapped model's Id and ModelName. The server reply groups models
 * by factory, and showModels flattens those groups in order into the models list before binding a
 * fresh adapter.
 */
package cn.evnenia.anche.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.brandormodel.CarFactorysDto;
import cn.evnenia.anche.server.brandormodel.CarModelItemDto;
import cn.evnenia.anche.server.brandormodel.CarModelListDto;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class CarModelActivity extends BaseActivity {

    ListView modelList;
    CarModelAdapter adapter;
    /**
     * No header is added to this list, so click positions index this list directly.
     */
    List<CarModelItemDto> models = new ArrayList<CarModelItemDto>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_model);

        modelList = (ListView) findViewById(R.id.car_model_list);

        // Declared final so the click listener below can capture them and pass them on unchanged.
        final String carBrandId = getIntent().getStringExtra("car_brand_id");
        final String carBrandName = getIntent().getStringExtra("car_brand_name");
        final String carImageUrl = getIntent().getStringExtra("car_image_url");
        loadModels(carBrandId);

        modelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String carModelId = models.get(position).Id;
                String carModelName = models.get(position).ModelName;

                Intent intent = new Intent(CarModelActivity.this, CarStylesActivity.class);
                intent.putExtra("car_model_id_new", carModelId);
                intent.putExtra("car_new_model_name", carModelName);
                intent.putExtra("car_brand_id", carBrandId);
                intent.putExtra("car_brand_name", carBrandName);
                intent.putExtra("car_image_url", carImageUrl);
                startActivity(intent);
            }
        });

        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    void loadModels(String carBrandId) {
        // Emptied before each request so a repeated load does not append the same models twice.
        if (models != null && models.size() > 0) {
            models.clear();
        }
        ServerAPI.getCarModel(this, carBrandId, UserSession.getInstance().getUserName(), UserSession.getInstance().getPassword(), DeviceUtils.getDeviceId(this), new DialogResponsHandler(this, CarModelListDto.class) {
            @Override
            public void onRequestSuccess(BaseResult result) {
                showModels((CarModelListDto) result);
            }

            void showModels(CarModelListDto dto) {
                // A reply with null or no factories leaves the list without any adapter.
                if (dto.Factorys == null || dto.Factorys.size() == 0) {
                    return;
                }
                for (CarFactorysDto factoryDto : dto.Factorys) {
                    // Each factory's Models must be non-null. Factories keep their order, so for
                    // two factories with 2 and 3 models the list holds the 2 followed by the 3.
                    for(int i = 0; i < factoryDto.Models.size(); i ++) {
                        models.add(factoryDto.Models.get(i));
                    }
                }
                bindAdapter();
            }
        });
    }

    /**
     * A new adapter is built over the same models list on every successful load.
     */
    void bindAdapter() {
        adapter = new CarModelAdapter(this, models);
        modelList.setAdapter(adapter);
    }
}
