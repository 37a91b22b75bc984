/*
 * Shows car warning lights in a searchable grid. onCreate starts LoadLightsTask, which reads the
 * car_light.txt asset off the main thread and parses its JSON with parseLights. On completion it
 * copies the lights into the static mFilterLightList and sets a new TroubleLightAdapter. Typing
 * rebuilds mFilterLightList from lights by matching the name and swaps in a new adapter.
 * openLightDetail stores the chosen index, and openNextLight and openPreviousLight step from it
 * through the same filtered list.
 */
package cn.evnenia.anche.home;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import cn.evnenia.anche.R;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.server.home.TroubleLight;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LightActivity extends BaseActivity{
	/**
	 * Full parsed list, never filtered; mFilterLightList is what the grid shows.
	 */
	private List<TroubleLight> lights = new ArrayList<>();
	private GridView lightGrid;
	private TroubleLightAdapter lightAdapter;
	private EditText searchEdit;
	private Button cancelButton;
	/**
	 * These are static, so they are shared by all instances, reachable from the static open
	 * methods and outlive the activity.
	 */
	public static int mSelectedIndex = 0;
	public static List<TroubleLight> mFilterLightList = new ArrayList<>();
	public static TroubleLight mSelectedTroubleItem = null;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lights);
        cancelButton = (Button) findViewById(R.id.light_quxiao);
		lightGrid = (GridView)findViewById(R.id.light);
		// The working adapter is set later, in applyLights, once loading has finished.
		lightGrid.setAdapter(lightAdapter);
		lightGrid.setOnItemClickListener(new LightItemClickListener());
		searchEdit = (EditText)findViewById(R.id.search_edit);
		searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Until loading finishes lights is empty, so text typed early applies no filter.
                if(lights == null || lights.size() == 0)return;
                String searchText = s.toString();
                if(mFilterLightList != null && mFilterLightList.size()>0){
                    mFilterLightList.clear();
                }
                // Empty text restores every light and hides cancel; other text keeps names that
                // contain it exactly, case-sensitive, so "brake" matches "brake light" but not
                // "Brake light".
                if(searchText == null || searchText.length() == 0){
                    for(TroubleLight light : lights){
                        mFilterLightList.add(light);
                    }
                    cancelButton.setVisibility(View.GONE);
                }
                else {
                    for (TroubleLight light : lights) {
                        if (light.getTroubleLight_name().contains(searchText)) {
                            mFilterLightList.add(light);
                        }
                    }
                    cancelButton.setVisibility(View.VISIBLE);
                }
                // A new adapter is built over the same shared list on every keystroke.
                lightAdapter = new TroubleLightAdapter(LightActivity.this,mFilterLightList);
                lightGrid.setAdapter(lightAdapter);
                lightAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                //隐藏软键盘
                InputMethodManager inputMethodManager = (InputMethodManager) LightActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                }
                // Clearing the text fires onTextChanged with empty text, which restores the full
                // list and hides this button.
                searchEdit.setText("");
            }
        });
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// readLightsInBackground does not use the path array; it reads the asset by a fixed name.
		new LoadLightsTask().execute(new String[0]);
	}

    /**
     * Treats position as an index into the filtered list and ignores it when the list is empty or
     * the index is out of range. Otherwise it records the item and index for next and previous
     * navigation and passes five fields as extras.
     */
    static void openLightDetail(Context context,int position){
        if(mFilterLightList == null || mFilterLightList.size() == 0) return;
        if(position < mFilterLightList.size()){
            Intent intent = new Intent(context,TroubleDetailsActivity.class);
            String light_name = mFilterLightList.get(position).getTroubleLight_name();
            String solution = mFilterLightList.get(position).getTroubleLight_solution();
            String path = mFilterLightList.get(position).getTroubleLight_url();
            String tip = mFilterLightList.get(position).getTroubleLight_tip();
            String id = mFilterLightList.get(position).getTroubleLight_id();
            mSelectedTroubleItem = mFilterLightList.get(position);
            mSelectedIndex = position;
            intent.putExtra("light_name", light_name);
            intent.putExtra("solution", solution);
            intent.putExtra("path", path);
            intent.putExtra("tip", tip);
            intent.putExtra("id", id);
            context.startActivity(intent);
        }
    }

    /**
     * Does nothing at the last item; with 5 items at index 4, 4+1 < 5 is false.
     */
    static void openNextLight(Context context){
        if(mSelectedIndex + 1 < mFilterLightList.size()){
            openLightDetail(context, mSelectedIndex+1);
        }
    }

    /**
     * Does nothing at index 0.
     */
    static void openPreviousLight(Context context){
        if(mSelectedIndex - 1 >= 0){
            openLightDetail(context, mSelectedIndex - 1);
        }
    }

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	class LightItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            openLightDetail(LightActivity.this,position);
		}
	}

	/**
	 * Raw AsyncTask; the result is the parsed map, or null when reading or parsing failed.
	 */
	public class LoadLightsTask extends AsyncTask{
		@Override
		protected Object doInBackground(Object[] params){
			return readLightsInBackground((String[])params);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			applyLights((Map<String, Object>) result);
		}

		/**
		 * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8; any
		 * exception is printed and null is returned.
		 */
		protected Map<String, Object> readLightsInBackground(String[] path){
			Map<String, Object> infos = null;
			try{
				InputStream inputStream = getResources().getAssets().open("car_light.txt");
				byte[] buffer = new byte[inputStream.available()];
				inputStream.read(buffer);
				inputStream.close();
				String content = new String(buffer, "Utf-8");
				infos = parseLights(content);
			}catch(Exception e){
				e.printStackTrace();
			}
			return infos;
		}

		/**
		 * A null result keeps the previous lights, but the filtered list is reset either way and
		 * any search text is dropped.
		 */
		protected void applyLights(Map<String, Object> result){
			if(result != null){
				lights = (List<TroubleLight>) result.get("trouble");
			}
            mFilterLightList.clear();
            if(lights != null) {
                for (TroubleLight light : lights) {
                    mFilterLightList.add(light);
                }
            }
            lightAdapter = new TroubleLightAdapter(LightActivity.this,mFilterLightList);
			lightGrid.setAdapter(lightAdapter);
			lightAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}
	/**
	 * Expects an object with an int "type" and a "troubleLight" array. Each entry's int id is
	 * stored as a string, and a missing key throws JSONException, which readLightsInBackground
	 * catches. Returns a map holding "light_type" and the list under "trouble".
	 */
	public Map<String, Object> parseLights(String content) throws Exception{
		Map<String, Object> result = new HashMap<String, Object>();
		JSONObject object = new JSONObject(content);
		result.put("light_type", object.getInt("type"));
		JSONArray lightArray = object.getJSONArray("troubleLight");
		List<TroubleLight> lights = new ArrayList<TroubleLight>();
		for(int i = 0; i < lightArray.length(); i++){
			JSONObject lightObj = lightArray.getJSONObject(i);
			TroubleLight light = new TroubleLight();
			light.setTroubleLight_id(String.valueOf(lightObj.getInt("troubleLight_id")));
			light.setTroubleLight_name(lightObj.getString("troubleLight_name"));
			light.setTroubleLight_url(lightObj.getString("troubleLight_url"));
			light.setTroubleLight_solution(lightObj.getString("troubleLight_solution"));
			light.setTroubleLight_tip(lightObj.getString("troubleLight_tip"));
			lights.add(light);
		}
		result.put("trouble", lights);
		return result;
	}
}
