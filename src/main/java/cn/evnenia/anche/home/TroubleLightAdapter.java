package cn.evnenia.anche.home;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evnenia.anche.R;
import cn.evnenia.anche.server.home.TroubleLight;
import cn.evnenia.anche.utils.DeviceInfo;

import java.io.InputStream;
import java.util.List;

/**
 * 故障灯适配器
 */
public class TroubleLightAdapter extends BaseAdapter {
	/**
	 * May be null, and getCount treats that as an empty grid.
	 */
	private List<TroubleLight> lights;
	private Activity activity;

	public TroubleLightAdapter(Activity activity, List<TroubleLight> lights) {
		this.lights = lights;
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.gridview_item, null);
		}
		TroubleLight light = lights.get(position);
		String troubleLight_url = light.getTroubleLight_url();
		String troubleLight_name = light.getTroubleLight_name();
		TextView name = (TextView) convertView
				.findViewById(R.id.light_gridview_text);
		ImageView image = (ImageView) convertView
				.findViewById(R.id.light_gridview_image);

		name.setText(troubleLight_name);
		// Only the part after the last '/' is used: "a/b/light.png" opens
		// "troubleLight/light.png". A URL with no '/' gives index -1, so the whole string becomes
		// the file name.
		int index = troubleLight_url.lastIndexOf('/');
		String filename = troubleLight_url.substring(index+1);
		InputStream is = null;
		// If the asset cannot be opened, the exception is printed and is stays null, and that null
		// is what reaches toDrawable.
		try {
			is = activity.getApplicationContext().getResources().getAssets().open("troubleLight/"+filename);
		} catch (Exception e) {
			e.printStackTrace();
		}
		image.setBackgroundDrawable(DeviceInfo.toDrawable(is));
		return convertView;
	}

	@Override
	public int getCount() {
		// Returning 0 for a null list lets the grid show nothing instead of failing on size().
		return lights == null ? 0 : lights.size();
	}

	@Override
	public Object getItem(int position) {
		return lights.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
