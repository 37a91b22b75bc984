/*
 * Lists the projects of one shop. The type id and project name from the intent are sent to the
 * server along with the session's credentials, the device id and the session shop id. On success,
 * the response handler casts the result to ShopProjectDto and sets a new ProjectItemAdapter over
 * its Items on the list view.
 */
package cn.evnenia.anche.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.server.shop.ShopProjectDto;
import cn.evnenia.anche.utils.DeviceUtils;

public class ShopProjectActivity extends BaseActivity{

	public static final String SHOP_PROJECT_NAME = "SHOP_PROJECT_NAME";
	public static final String SHOP_TYPE_ID = "SHOP_TYPE_ID";
	ListView projectList;
	TextView titleLeft;
	ProjectItemAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_project);
		
		String typeId = getIntent().getStringExtra(SHOP_TYPE_ID);
		String projectName = getIntent().getStringExtra(SHOP_PROJECT_NAME);
		// initViews must run first, because the success callback writes to projectList.
		initViews();
		loadProjects(typeId, projectName);
	}
	
	void initViews() {
		projectList = (ListView)findViewById(R.id.project_list);
		titleLeft = (TextView)findViewById(R.id.title_left);
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	void loadProjects(String typeId, String projectName) {
		ServerAPI.getShopProject(UserSession.getInstance().getUserName(), UserSession.getInstance().getPassword(),
				DeviceUtils.getDeviceId(this), UserSession.getInstance().getShopId(), typeId, projectName,
				new DialogResponsHandler(this, ShopProjectDto.class) {
					// A new adapter is created for each successful response, replacing any earlier
					// one.
					@Override
					public void onRequestSuccess(BaseResult result) {
						showProjects((ShopProjectDto)result);
					}
					
					public void showProjects(ShopProjectDto list) {
						ShopProjectActivity.this.adapter = new ProjectItemAdapter(ShopProjectActivity.this, list.Items);
		            	ShopProjectActivity.this.projectList.setAdapter(ShopProjectActivity.this.adapter);
					}	
		});
	}
}
