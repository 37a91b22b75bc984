/*
 * Lists the signed-in user's cars from the server and lets the user choose a default car, edit or
 * add a car, or delete several cars at once. loadCarList fetches the data into carListData, and
 * CarGarageAdapter draws it, with a tick box shown only while editMode is on. Ticking a box flips
 * that car's isChanged flag and adds its Id to selectedIds; deleting sends those ids to the server
 * and reloads the list on success. Tapping a car either finishes straight away, if it is already
 * the default, or first asks the server to make it the default, then returns CHANGE_CAR. The add
 * and edit screens are ModelEditorActivity, and the list reloads when one returns ADD_CAR or
 * CHANGE_CAR.
 */
package cn.evnenia.anche.user.illegal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.UnifiedDataDto;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.server.user.UserCarItemDto;
import cn.evnenia.anche.server.user.UserCarListDto;
import cn.evnenia.anche.utils.DeviceUtils;

import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Iterator;

public class UserGarageAcitivity extends BaseActivity {

	LayoutInflater inflater;
	UserCarListDto carListData;
	CarGarageAdapter carAdapter;
	LinearLayout addCarLayout;
	TextView editText;
	LinearLayout noContentLayout;
	Button removeButton;
	ListView carList;
	/**
	 * Holds the Ids of ticked cars and must match each item's isChanged flag. It is cleared only
	 * when entering edit mode.
	 */
	HashSet<String> selectedIds = new HashSet<String>();
	Gson gson = new Gson();

	public static final int ADD_CAR_GARAGE = 1;
	public static final int MODIFY_CAT = 2;

	/**
	 * Decides whether rows show tick boxes, what the back key does, and which branch
	 * toggleEditMode takes.
	 */
	boolean editMode = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_depot);
		initViews();
	}
	void initViews(){

		addCarLayout = (LinearLayout)findViewById(R.id.add_car_layout);
		removeButton = (Button)findViewById(R.id.remove);

		editText = (TextView)findViewById(R.id.editor);
		noContentLayout = (LinearLayout)findViewById(R.id.no_content_layout);

		removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(selectedIds.size() == 0){
					Toast.makeText(UserGarageAcitivity.this, "请选择您要删除的车型", Toast.LENGTH_LONG).show();
				}else{
					// Forcing editMode to true makes the toggle take its leave branch, so the bars
					// are restored. selectedIds is not cleared on leaving, so deleteSelectedCars
					// still sees the ticked ids.
					editMode = true;
					toggleEditMode();
					deleteSelectedCars();
					//remove selected cars with network
				}
			}
		});

		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		addCarLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openAddCar();
			}
		});
		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				toggleEditMode();
			}
		});
		carList = (ListView)findViewById(R.id.car_depot);
		carList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The position indexes Ucars directly. This works because getCount returns
				// Ucars' size.
				onCarClicked(carListData.Ucars.get(i));
			}
		});
		carAdapter = new CarGarageAdapter(UserGarageAcitivity.this);
		carList.setAdapter(carAdapter);
		loadCarList();
	}
	void toggleEditMode(){
		Animation moveDownAnim = AnimationUtils.loadAnimation(this, R.anim.move_bar_top);
		Animation moveUpAnim = AnimationUtils.loadAnimation(this, R.anim.move_bar_bottom);

		// With no cars loaded, the toggle does nothing, so edit mode cannot be entered on an empty
		// list.
		if(carListData == null || carListData.Ucars == null || carListData.Ucars.size() == 0){
			return;
		}
		if(editMode){
			editText.setText("删除");
			editMode = false;
			addCarLayout.setVisibility(View.VISIBLE);
			removeButton.setVisibility(View.GONE);
			// Resets every tick flag so that rows start unticked the next time edit mode opens.
			for(int i=0;i<carListData.Ucars.size();i++){
				carListData.Ucars.get(i).isChanged = false;
			}
			carAdapter.notifyDataSetChanged();
			removeButton.startAnimation(moveUpAnim);
			addCarLayout.startAnimation(moveDownAnim);
		}else{
			editMode = true;
			// Entering edit mode starts with an empty selection, matching the flags reset when it
			// was last left.
			selectedIds.clear();
			editText.setText("取消");
			addCarLayout.setVisibility(View.GONE);
			addCarLayout.startAnimation(moveUpAnim);

			removeButton.setVisibility(View.VISIBLE);
			removeButton.startAnimation(moveDownAnim);
			carAdapter.notifyDataSetChanged();
		}
	}
	void onCarClicked(UserCarItemDto car){
		// A value of "1" means the car is already the default, so no request is made. Otherwise
		// the activity finishes only after the server reports success.
		if(car.IsDefault.equals("1")){
			//already default--close
			finishWithDefaultCar();
		}else{
			//call network...
			setDefaultCar(car.Id);
		}
	}
	void finishWithDefaultCar(){

		// The intent carries no extras; the caller learns only from the result code that the car
		// changed.
		setResult(IllegalQueryActivity.CHANGE_CAR, new Intent());

		finish();
	}

	void toggleCarSelection(UserCarItemDto car,ImageView markView){

		// Updates the tapped image directly instead of rebinding the whole list.
		if(!car.isChanged){
			selectedIds.add(car.Id);
			markView.setImageResource(R.drawable.select_on);
			car.isChanged = true;
		}else{
			selectedIds.remove(car.Id);
			markView.setImageResource(R.drawable.select_off);
			car.isChanged = false;
		}
	}

	void openAddCar(){
		Intent intent = new Intent(this,ModelEditorActivity.class);
		startActivityForResult(intent,ADD_CAR_GARAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Goes by result code only, so both the add request and the edit request reload the list,
		// while any other result leaves it as it is.
		if(resultCode == IllegalQueryActivity.ADD_CAR || resultCode == IllegalQueryActivity.CHANGE_CAR){
			loadCarList();
		}
	}

	void loadCarList(){
		ServerAPI.getUserCarList(
			UserSession.getInstance().getUserName(),UserSession.getInstance().getPassword(),UserSession.getInstance().getUserId(),DeviceUtils.getDeviceId(this),
			new DialogResponsHandler(this, UserCarListDto.class) {
				@Override
				public void onRequestSuccess(BaseResult rs) {
					handleCarList((UserCarListDto)rs);
				}
				public void handleCarList(UserCarListDto carListData){
					// Replaces the whole list and rebinds, so the adapter reads the new size in
					// getCount.
					UserGarageAcitivity.this.carListData = carListData;
					carAdapter.notifyDataSetChanged();

					if(carListData.Ucars == null || carListData.Ucars.size() == 0){
						noContentLayout.setVisibility(View.VISIBLE);
					}else{
						noContentLayout.setVisibility(View.GONE);
					}
				}
			});
	}

	void deleteSelectedCars(){
		// Joins the ids with commas and drops the trailing one; for example, {"7","9"} becomes
		// "7,9," and then "7,9". The order follows HashSet iteration. The set must not be empty,
		// which the check in the remove button's listener ensures.
		Iterator<String> it = selectedIds.iterator();
		String ids = "";
		while (it.hasNext()){
			ids += it.next() + ",";
		}
		ServerAPI.deleteUserCar(
			UserSession.getInstance().getUserName(), UserSession.getInstance().getPassword(), UserSession.getInstance().getUserId(),
				ids.substring(0, ids.length() - 1),
				new DialogResponsHandler(this, UnifiedDataDto.class) {
				@Override
				public void onRequestSuccess(BaseResult rs) {
					handleDeleteResult((UnifiedDataDto)rs);
				}
				public void handleDeleteResult(UnifiedDataDto result){
					// The list reloads only when ErrMsg is exactly "成功"; any other message changes
					// nothing here.
					if(result.Status.ErrMsg.equals("成功")){
						loadCarList();
					}
				}
			});
	}

	void setDefaultCar(String carId){

		ServerAPI.defaultUserCar(
				UserSession.getInstance().getUserName(), UserSession.getInstance().getPassword(), UserSession.getInstance().getUserId(),
				carId,
				new DialogResponsHandler(this, UnifiedDataDto.class) {
					@Override
					public void onRequestSuccess(BaseResult rs) {
						handleDefaultResult((UnifiedDataDto)rs);
					}
					public void handleDefaultResult(UnifiedDataDto result){
						// The activity stays open unless ErrMsg is exactly "成功".
						if(result.Status.ErrMsg.equals("成功")){
							finishWithDefaultCar();
						}
					}
				});
	}

	void openEditCar(UserCarItemDto car){
		Intent intent = new Intent(this,ModelEditorActivity.class);
		// The editor receives the car as Gson JSON under CAR_INFO.
		intent.putExtra(ModelEditorActivity.CAR_INFO,gson.toJson(car));
		startActivityForResult(intent,MODIFY_CAT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press while editing only leaves edit mode and consumes the event. Key
		// repeats and other keys fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (editMode) {
				toggleEditMode();
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	class CarGarageAdapter extends BaseAdapter {
		public Context context;

		public CarGarageAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Reporting zero rows until a non-empty list has loaded keeps getView from reading a
			// null carListData.
			if(carListData == null || carListData.Ucars == null || carListData.Ucars.size()== 0){
				return 0;
			}else{
				return carListData.Ucars.size();
			}
		}
		@Override
		public Object getItem(int i) {
			return carListData.Ucars.get(i);
		}
		@Override
		public long getItemId(int i) {
			return i;
		}
		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {

			// Rows are recycled, so the texts, tick image, listeners and visibility are all set
			// again below for the current item.
			final UserCarItemDto item = carListData.Ucars.get(i);

			if(view == null){
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.car_depot_item, null);
			}

			TextView mark = (TextView)view.findViewById(R.id.fraction);
			TextView pay = (TextView)view.findViewById(R.id.penalize_money);
			ImageView edite = (ImageView)view.findViewById(R.id.modify);
			TextView plate = (TextView)view.findViewById(R.id.license_plate);
			TextView number = (TextView)view.findViewById(R.id.number);
			final ImageView selectedView = (ImageView)view.findViewById(R.id.selected);



			plate.setText(item.LicenseNo);
			number.setText(item.Count);
			mark.setText(item.TotalScore);
			pay.setText(item.TotalMoney);

			// whether to select
            if (item.isChanged) {
                selectedView.setImageResource(R.drawable.select_on);
            } else {
                selectedView.setImageResource(R.drawable.select_off);
            }

			edite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					openEditCar(item);
				}
			});
			// The listener keeps the item and image bound in this call, so a tap flips the car
			// currently shown in the row.
			selectedView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					toggleCarSelection(item,selectedView);
				}
			});
			// Tick boxes follow editMode; toggleEditMode calls notifyDataSetChanged so that
			// visible rows are rebound.
			if(editMode){
				selectedView.setVisibility(View.VISIBLE);
			}else{
				selectedView.setVisibility(View.GONE);
			}

			return view;
		}
	}
}
