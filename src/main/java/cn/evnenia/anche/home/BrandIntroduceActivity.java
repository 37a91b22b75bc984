/*
 * Shows a brand's introduction. The brand id comes from the launching intent, and the description
 * is requested from the server with the session credentials and the device id. The response fills
 * the title with the brand name and the body with its description.
 */
package cn.evnenia.anche.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.brandormodel.BrandDescriptionDto;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.utils.DeviceUtils;

/**
 * 品牌介绍
 */
public class BrandIntroduceActivity extends BaseActivity {

    /**
     * The intent extra key that callers set to the brand id.
     */
    public final static String BRAND_ID = "BRAND_ID";

    TextView titleView, introduceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_introduce);
        titleView = (TextView) findViewById(R.id.title_content);
        introduceView = (TextView) findViewById(R.id.brand_introduce);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // getStringExtra returns null when the extra is absent, and that value is passed on
        // unchanged.
        String brandId = getIntent().getStringExtra(BRAND_ID);
        loadIntroduction(brandId);
    }

    void loadIntroduction(String bId) {
        ServerAPI.getIntroduction(bId, UserSession.getInstance().getUserName(), UserSession.getInstance().getPassword(), DeviceUtils.getDeviceId(BrandIntroduceActivity.this), new DialogResponsHandler(this, BrandDescriptionDto.class) {
            @Override
            public void onRequestSuccess(BaseResult result) {
                BrandDescriptionDto brandDescription = (BrandDescriptionDto) result;
                handleSuccess(brandDescription);
            }

            public void handleSuccess(BrandDescriptionDto data) {
                // Both texts are read from the Brand object of the response.
                titleView.setText(data.Brand.Name);
                introduceView.setText(data.Brand.Description);
            }
        });
    }

}
