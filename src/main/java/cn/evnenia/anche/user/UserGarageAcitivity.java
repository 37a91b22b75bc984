/*
 * Shows the signed-in user's saved cars in a list. From it the user can open a car for editing,
 * add a car, mark one as the default, or tick several in an edit mode and delete them. The list
 * arrives either as JSON in the launching intent or, when that extra is absent, from the server,
 * and is kept in garageData, which the adapter reads directly. Every server reply that changes
 * cars, and every return from the editor screen, calls loadCarList, which replaces garageData and
 * sets a fresh adapter. editMode, each car's isChanged flag and selectedIds together hold the
 * selection state that toggleEditMode, toggleSelection and the remove button share.
 */
package cn.evnenia.anche.user;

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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.server.DialogResponsHandler;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.server.user.DefaultCarDto;
import cn.evnenia.anche.server.user.UserCarItemDto;
import cn.evnenia.anche.server.user.UserCarListDto;
import cn.evnenia.anche.server.user.UserDeleteCarsDto;
import cn.evnenia.anche.utils.DeviceUtils;

import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Iterator;

public class UserGarageAcitivity extends BaseActivity{

	/**
	 * Intent extra key whose value is the garage serialized as a JSON UserCarListDto.
	 */
	public static final String USER_GARAGE = "USER_GARAGE";
	UserCarListDto garageData;
	TextView addCarView;
	TextView editorView;
	Button removeButton;
	ListView carList;
	boolean editMode = false;
	LayoutInflater inflater;
	/**
	 * Request codes for the add and edit screens; onActivityResult reloads the list whichever code
	 * comes back.
	 */
	public static final int ADD_CAR = 1;
	public static final int MODIFY_CAT = 2;
	
	/**
	 * Ids of the cars ticked for deletion; cleared on entering edit mode but kept on leaving it,
	 * so the remove handler can still read them after toggling.
	 */
	HashSet<String> selectedIds = new HashSet<>();
	Gson gson = new Gson();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_depot);
		String json = getIntent().getStringExtra(USER_GARAGE);
		// Gson returns null for a null JSON string, so a missing extra leaves garageData null and
		// initViews fetches the list from the server instead.
		garageData = gson.fromJson(json ,  UserCarListDto.class);
		
		initViews();
	}
	
	void initViews(){
		addCarView = (TextView) findViewById(R.id.add_car);
		removeButton = (Button) findViewById(R.id.remove);
		editorView = (TextView) findViewById(R.id.editor); 
		removeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty selection only shows a toast, because deleteSelectedCars needs at least
				// one id to build its request.
				if(selectedIds.size()==0){
					Toast.makeText(UserGarageAcitivity.this, "请选择您要删除的车型", Toast.LENGTH_LONG).show();
					return;
				}else{
					// Forcing editMode to true makes the next toggle always leave edit mode;
					// leaving does not clear selectedIds, so the delete that follows still sends
					// the ticked ids.
					editMode= true;
					toggleEditMode();
					deleteSelectedCars();
				}
				
			}
		});
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addCarView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openAddCar();
			}
		});
		editorView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleEditMode(); 
			}
		});
		
		carList = (ListView) findViewById(R.id.car_depot);
		carList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
				// The row position indexes garageData.Ucars directly, the same list the adapter
				// draws from.
				openCarEditor(garageData.Ucars.get(position));
			}
		});
		// When the list came with the intent it is shown at once; otherwise the adapter is set in
		// loadCarList's success callback.
		if(garageData!=null){
			carList.setAdapter(new CarListAdapter(this));
		}else{
			loadCarList();
		}
	}
	
	void toggleEditMode(){
		Animation aniTop = AnimationUtils.loadAnimation(this, R.anim.move_bar_top);
		Animation aniBot = AnimationUtils.loadAnimation(this, R.anim.move_bar_bottom);
		// With no cars loaded, edit mode can never be entered, so the editor button does nothing.
		if(garageData==null || garageData.Ucars==null || garageData.Ucars.size()==0){
			return;
		}
		if(editMode){
			editorView.setText("编辑");
			editMode = false;
			addCarView.setVisibility(View.VISIBLE);
			removeButton.setVisibility(View.GONE);
			// Clears every tick so rows redrawn after leaving edit mode show as unselected.
			for(int i=0; i<garageData.Ucars.size();i++ ){
				garageData.Ucars.get(i).isChanged = false;
			}
			// A new adapter redraws every row, so the tick boxes hide or show to match editMode.
			carList.setAdapter(new CarListAdapter(this));
			removeButton.startAnimation(aniBot);
			addCarView.startAnimation(aniTop);
		}else{
			editMode =true;
			selectedIds.clear();
			editorView.setText("取消");
			addCarView.setVisibility(View.GONE);
			addCarView.startAnimation(aniBot);
			removeButton.setVisibility(View.VISIBLE);
			removeButton.startAnimation(aniTop);
			carList.setAdapter(new CarListAdapter(this));
		}
	}
	
	void onDefaultClick(UserCarItemDto car){
		// A car whose IsDefault is already "1" sends no request.
		if(!car.IsDefault.equals("1")){
			setDefaultCar(car.Id);
		}
	}
	
	void toggleSelection( UserCarItemDto car, ImageView img){
		// The flag, the row image and selectedIds are changed together; getView redraws from
		// isChanged, and the delete request reads selectedIds.
		if(!car.isChanged){
			selectedIds.add(car.Id);
			img.setImageResource(R.drawable.select_on);
			car.isChanged =true;
		}else{
			selectedIds.remove(car.Id);
			img.setImageResource(R.drawable.select_off);
			car.isChanged =false;
		}
		
	}
	
	void openAddCar(){
		Intent addCarIntent = new Intent(this, ModelEditorActivity.class);
		startActivityForResult(addCarIntent, ADD_CAR);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads on every return, whatever the request or result code, including a cancelled
		// editor.
		loadCarList();
	}
	
	void loadCarList(){
		ServerAPI.getUserCarList(UserSession.getInstance().getUserName(), UserSession.getInstance().getPassword(), UserSession.getInstance().getUserId(), DeviceUtils.getDeviceId(this),
				new DialogResponsHandler(this, UserCarListDto.class) {
					@Override
					public void onRequestSuccess(BaseResult result) {
						UserCarListDto userCar = (UserCarListDto)result; 
						// A null reply leaves the current list and adapter in place.
						if(userCar==null){
							return;
						}
						garageData = userCar;
						carList.setAdapter(new CarListAdapter(UserGarageAcitivity.this));
					}
				});
	}
	
	void deleteSelectedCars(){
		// Ids "3" and "7" build "3,7," and the substring below drops the trailing comma to send
		// "3,7"; the order follows HashSet iteration, not the list, and an empty set would make
		// substring throw.
		String ids = "";
		Iterator<String> iterator = selectedIds.iterator();
		while(iterator.hasNext()){
			ids += (iterator.next()+",");
		}
		ServerAPI.deleteUserCar(UserSession.getInstance().getUserName(), UserSession.getInstance().getPassword(), UserSession.getInstance().getUserId(), ids.substring(0, ids.length()-1), new DialogResponsHandler(this, UserDeleteCarsDto.class){

			@Override
			public void onRequestSuccess(BaseResult result) {
				UserDeleteCarsDto rep = (UserDeleteCarsDto)result;
				// Reloads only when the status message equals the server's success text; any other
				// reply leaves the list as it is.
				if(rep.Status.ErrMsg.equals("成功")){
					loadCarList();
				}
			}
		 
		});
	}
	
	void setDefaultCar(String carId){
		ServerAPI.defaultUserCar(UserSession.getInstance().getUserName(), UserSession.getInstance().getPassword(), UserSession.getInstance().getUserId(), carId, new DialogResponsHandler(this,DefaultCarDto.class ){

			@Override
			public void onRequestSuccess(BaseResult result) {
				DefaultCarDto  carDto = (DefaultCarDto)result;
				// As with delete, the toast and reload happen only when the status message equals
				// the success text.
				if(carDto.Status.ErrMsg.equals("成功")){
					Toast.makeText(UserGarageAcitivity.this, "已设为默认", Toast.LENGTH_LONG).show();
					loadCarList();
				}
			}
			
		});
		
	}
	
	void openCarEditor(UserCarItemDto car){
		Intent editorIntent = new Intent(UserGarageAcitivity.this, ModelEditorActivity.class);
		// The car is passed to the editor as JSON under CAR_INFO.
		editorIntent.putExtra(ModelEditorActivity.CAR_INFO, gson.toJson(car));
		startActivityForResult(editorIntent, MODIFY_CAT);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag =false;
		// Back while editing leaves edit mode instead of closing the screen; the zero repeat count
		// keeps a held key from toggling again and again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && editMode) {
			toggleEditMode();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		} 
		return flag;
	}
	
	class CarListAdapter extends BaseAdapter{
		
		public Context context;
		
		public CarListAdapter(Context context){
			this.context = context;
		}
		
		@Override
		public int getCount() {
			// A null car list reports zero rows instead of throwing.
			if(garageData.Ucars==null|| garageData.Ucars.size()==0){
				return 0;
			}
			return garageData.Ucars.size();
		}

		@Override
		public Object getItem(int position) {
			return garageData.Ucars.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through convertView, so every field, image and listener below is
			// rebound for the current car on each call.
			final UserCarItemDto car = garageData.Ucars.get(position);
			if(convertView==null){
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.car_depot_item, null);
			}
			TextView carModel =(TextView)convertView.findViewById(R.id.car_model);
			final ImageView select = (ImageView)convertView.findViewById(R.id.selected);
			ImageView carImg =(ImageView)convertView.findViewById(R.id.car_image);
			ImageView singleImg = (ImageView)convertView.findViewById(R.id.default_car);
			loadImage(carImg, car.Model.ImageUrl , null);
			carModel.setText(car.Model.BrandName+" "+car.Model.ModelName );
			// The tick image follows isChanged, so rows scrolled out and back keep their
			// selection.
			if(car.isChanged){
				select.setImageResource(R.drawable.select_on);
			}else{
				select.setImageResource(R.drawable.select_off);
			}
			singleImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onDefaultClick(car);
				}
			});
			select.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					toggleSelection(car, select);
				}
			});
			//修改判断
			if(editMode){
				select.setVisibility(View.VISIBLE);
			}else{
				select.setVisibility(View.GONE);
			}
			// is Default
			if(car.IsDefault.equals("1")){
				// Only IsDefault equal to "1" shows the on image, the same test onDefaultClick
				// uses.
				singleImg.setImageResource(R.drawable.single_on);
			}else{
				singleImg.setImageResource(R.drawable.single_off);
			}
			return convertView;
		}
	}
}
