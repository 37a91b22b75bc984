/*
 * Shows a titleless dialog listing the districts of the session's current city, with AREA_ALL
 * always first. onCreate fills the areas list through loadAreas, then attaches an adapter that
 * reads the same list. A tap cancels the dialog, stores the tapped entry in selectedArea and sends
 * an "AC_AREA_FILTER_RESULTS" broadcast with no extras. Receivers read the choice back through
 * getSelectedArea.
 */
package cn.evnenia.anche.shop;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.CityAreas;
import cn.evnenia.anche.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class AreaFilterDialog extends Dialog {
	ListView areaList;
	Context context;
	int theme;
	List<String> areas = new ArrayList<String>();
	public static final String AREA_ALL = "全城";
	String selectedArea = AREA_ALL;

	public AreaFilterDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		this.theme = theme;
		// This runs in the constructor, before onCreate calls setContentView, because Android
		// requires window features to be requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void cancel() {
		super.cancel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area_filter_dialog);
		DeviceInfo.adjustDialog(this, context);

		// The list is filled before the adapter is attached, so the first layout already sees
		// every entry.
		loadAreas();
		areaList = (ListView) findViewById(R.id.area_list);

		areaList.setDividerHeight(0);
		areaList.setAdapter(new AreaAdapter());
		areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				cancel();
				// The position indexes areas directly, so position 0 always yields AREA_ALL.
				broadcastArea(areas.get(position));
			}
		});

		// Touching outside cancels without a broadcast, so selectedArea keeps its previous value.
		setCanceledOnTouchOutside(true);

	}

	private void loadAreas() {
		// Clearing first keeps a repeated load from duplicating entries and puts AREA_ALL back at
		// index 0.
		if (areas.size() > 0) {
			areas.clear();
		}
		areas.add(AREA_ALL);

		String key = getCityKey();
		String[] districts = CityAreas.getAreas(key);
		// With no districts for the key, the list holds only AREA_ALL.
		if (districts == null || districts.length == 0) {
			return;
		}

		for (int i = 0; i < districts.length; i++) {
			areas.add(districts[i]);
		}
	}

	// These cities are looked up with a leading '*'
	String getCityKey() {
		// The city name must be non-null because equals is called on it. Names not listed below
		// are used as the key, less the located city's '#'.
		String key = UserSession.getInstance().getCityName().replace("#", "");

		// For example, a stored "#北京" becomes "北京" after the replace and then "*北京"; a name
		// outside this chain keeps its stripped form.
		if (key.equals("上海")) {
			key = "*上海";
		} else if (key.equals("北京")) {
			key = "*北京";
		} else if (key.equals("成都")) {
			key = "*成都";
		} else if (key.equals("广州")) {
			key = "*广州";
		} else if (key.equals("深圳")) {
			key = "*深圳";
		} else if (key.equals("天津")) {
			key = "*天津";
		} else if (key.equals("武汉")) {
			key = "*武汉";
		} else if (key.equals("西安")) {
			key = "*西安";
		} else if (key.equals("重庆")) {
			key = "*重庆";
		}

		return key;
	}

	private void broadcastArea(String area) {
		Intent intent = new Intent("AC_AREA_FILTER_RESULTS");
		// The field is set before sending, so a receiver that calls getSelectedArea on delivery
		// sees the new value.
		selectedArea = area;
		context.sendBroadcast(intent);
	}

	public String getSelectedArea() {
		return selectedArea;
	}

	class AreaAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return areas.size();
		}

		@Override
		public Object getItem(int position) {
			return areas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so clearing the
			// last row's background cannot carry over to other rows.
			View view = LayoutInflater.from(context).inflate(
					R.layout.area_filter_item, null);
			TextView area = (TextView) view.findViewById(R.id.area);
			LinearLayout areaLayout = (LinearLayout) view
					.findViewById(R.id.area_layout);

			String item = areas.get(position);

			area.setText(item);

			// With AREA_ALL plus three districts, only position 3 has its background removed.
			if (position == areas.size() - 1) {
				areaLayout.setBackgroundResource(0);

			}

			return view;
		}

	}
}
