/*
 * Supplies ListView rows for car brands. Each row shows a brand image and name, plus a headword
 * header above the first row of each run of equal headwords. getView fills a recycled or newly
 * inflated car_brand_item view from the brand at that position. It passes a non-empty image URL to
 * loadImage, which configures the ImageLoader singleton on first use and then displays the image
 * with memory and disk caching.
 */
package cn.evnenia.anche.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evnenia.anche.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class CarBrandAdapter extends BaseAdapter {
	/**
	 * Static, so it is shared by every CarBrandAdapter: the first loadImage call in any instance
	 * runs the ImageLoader init, and later calls skip it.
	 */
	static boolean initialized = false;
	
	Context context;
	ImageLoader imageLoader = ImageLoader.getInstance();
	List<CarBrandActivity.CarBrandItem> brands;

    public CarBrandAdapter(Context ctx, List<CarBrandActivity.CarBrandItem> brands) {
        this.context = ctx;
        this.brands = brands;
    }

    public int getCount() {
        return brands.size();
    }

    public Object getItem(int position) {
        return brands.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    
    public boolean isEnabled(int position) {
    	// A name of exactly one character, such as "A", makes the row report itself disabled, so
    	// the list does not treat it as clickable.
    	if(brands.get(position).name.length() == 1){
    		return false;
    	}
    	return super.isEnabled(position);
    };

    public View getView(int position, View convertView, ViewGroup parent) {   
        if (convertView == null) {
        	LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	convertView = inflater.inflate(R.layout.car_brand_item, null);
        }

        ImageView imageView = (ImageView) convertView.findViewById(R.id.image_pingpai);
        TextView tv = (TextView) convertView.findViewById(R.id.itemTv);
        
        RelativeLayout header_parent = (RelativeLayout) convertView.findViewById(R.id.header_parent);
        TextView header = (TextView) convertView.findViewById(R.id.header);
   
        CarBrandActivity.CarBrandItem brand = brands.get(position);
        // A null or empty URL clears the drawable, so a recycled row does not keep the previous
        // brand's picture.
        if(brand.imageUrl ==null || brand.imageUrl.length()==0){
        	imageView.setImageDrawable(null);
        }else{
        	loadImage(imageView, brand.imageUrl, null);
        }
        tv.setText(brand.name);
        
        header.setText(brand.headword);

  		// The header shows on row 0 and wherever the headword differs from the row above, ignoring
  		// case. Headwords A, a, B give headers on rows 0 and 2 only. Both branches set visibility
  		// because a recycled view keeps its old state, and each group gets a single header only if
  		// the list is ordered by headword.
  		if (position == 0) {
  			header_parent.setVisibility(View.VISIBLE);
  		} else {
  			if (!brand.headword.equalsIgnoreCase(brands.get(position - 1).headword)) {
  				header_parent.setVisibility(View.VISIBLE);
  			} else {
  				header_parent.setVisibility(View.GONE);
  			}
  		}
        return convertView;
    }
    
	public void loadImage(ImageView imageView, String url, ImageLoadingListener listener) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		if (!initialized) {
			initialized = true;
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
		imageLoader.displayImage(url, imageView, options, listener);
	}
}
