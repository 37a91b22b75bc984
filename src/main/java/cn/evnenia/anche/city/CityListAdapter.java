/*
 * Renders a flat list of CityItem as both section headers and city rows, deciding by name length.
 * A one-character name is a header: "#" shows 定位城市, "*" shows 热门城市, and any other character is
 * shown as it is. isEnabled returns false for these headers so they cannot be selected. Longer
 * names are city rows whose first character is dropped when the name contains "*" or "#", on the
 * assumption that the marker comes first.
 */
package cn.evnenia.anche.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evnenia.anche.R;

import java.util.List;

public class CityListAdapter extends BaseAdapter {
	List<CityItem> cities;
	Context context;

	public CityListAdapter(Context context, List<CityItem> cities) {
		this.context = context;
		this.cities = cities;
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        String name = cities.get(position).getName();
        View view = null;
        ViewHolder viewHolder = new ViewHolder();
        if(name.length() == 1) { //显示字母
            view =  LayoutInflater.from(context).inflate(R.layout.city_index, null);
            viewHolder.indexText = (TextView)view.findViewById(R.id.indexTv);
            if(name.contains("#")) {
                viewHolder.indexText.setText("定位城市");
            } else if(name.contains("*")) {
                viewHolder.indexText.setText("热门城市");
            } else {
                viewHolder.indexText.setText(name);
            }
        } else { //显示具体的城市名数据
            if(name.contains("*")){
                name = name.substring(1, name.length());
            }else if(name.contains("#")){
            	// For "#" names that contain "市", the last character is dropped as well, so "#上海市"
            	// and "#上海" both show "上海"; "*" is tested first, so a name holding both markers
            	// takes only the "*" branch.
            	if (name.contains("市")){
					name = name.substring(1, name.length()-1);
				} else {
					name = name.substring(1, name.length());
				}
            }
            view = LayoutInflater.from(context).inflate(R.layout.city_item_text, null);
            viewHolder.itemText = (TextView)view.findViewById(R.id.itemTv);
            viewHolder.itemText.setText(name);
        }
		return view;
	}

    /**
     * 触发到分组行的时候，不能让分组行被选中
     */
    @Override
    public  boolean isEnabled(int position) {
        String name = cities.get(position).getName();
        if(name.length()==1){
            return false;
        }
        return super.isEnabled(position);
    }

    private class ViewHolder {
        TextView itemText;
        TextView indexText;
    }
}
