/*
 * Supplies ListView rows for car brands from NewCarBrandItem data, in the car_brand_new_item
 * layout. Each row shows an image, the brand name and a headword header above the first row of
 * each headword group. It also picks a background for the row body: one drawable for the last row
 * of a group and another for the rows before it. Images go through loadImage, which configures the
 * ImageLoader singleton once per class and then displays them with memory and disk caching.
 */
package cn.evnenia.anche.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evnenia.anche.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class CarBrandNewAdapter extends BaseAdapter {
	/**
	 * Static, so it is shared by every CarBrandNewAdapter: only the first loadImage call across
	 * them runs the ImageLoader init.
	 */
	static boolean initialized = false;
	
	Context context;
	ImageLoader imageLoader = ImageLoader.getInstance();
	List<CarBrandNewActivity.NewCarBrandItem> brands;

    public CarBrandNewAdapter(Context ctx, List<CarBrandNewActivity.NewCarBrandItem> brands) {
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
    	// A brandName of exactly one character makes the row disabled, so the list does not treat
    	// it as clickable.
    	if(brands.get(position).brandName.length() == 1){
    		return false;
    	}
    	return super.isEnabled(position);
    };

    public View getView(final int position, View convertView, ViewGroup parent) {   
        if (convertView == null) {
        	LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	convertView = inflater.inflate(R.layout.car_brand_new_item, null);
        }

        LinearLayout convertView_content = (LinearLayout) convertView.findViewById(R.id.car_brand_layout);
        
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image_pingpai);
        TextView tv = (TextView) convertView.findViewById(R.id.itemTv);
        
        RelativeLayout header_parent = (RelativeLayout) convertView.findViewById(R.id.header_parent);
        TextView header = (TextView) convertView.findViewById(R.id.header);
   
        CarBrandNewActivity.NewCarBrandItem brand = brands.get(position);
        // Clearing the drawable for a missing URL stops a recycled row from showing the previous
        // brand's image.
        if(brand.imageUrl ==null || brand.imageUrl.length()==0){
        	imageView.setImageDrawable(null);
        }else{
        	loadImage(imageView, brand.imageUrl, null);
        }
        tv.setText(brand.brandName);
        
        header.setText(brand.headword);

  		// The header is visible on row 0 and wherever the headword differs from the previous row,
  		// ignoring case. Both branches set visibility because recycled views keep their last
  		// state.
  		if (position == 0) {
  			header_parent.setVisibility(View.VISIBLE);
  		} else {
  			if (!brand.headword.equalsIgnoreCase(brands.get(position - 1).headword)) {
  				header_parent.setVisibility(View.VISIBLE);
  			} else {
  				header_parent.setVisibility(View.GONE);
  			}
  		}
  		
  		// The row body gets baise when it is the final row or the next row has a different
  		// headword, and swi_line_one otherwise. For headwords A, A, B, rows 0, 1 and 2 get
  		// swi_line_one, baise and baise. The size check comes first so that position + 1 is never
  		// read past the end.
  		if (position == (brands.size() - 1)) {
  			convertView_content.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.baise));
  		} else {
  			if(!brand.headword.equalsIgnoreCase(brands.get(position + 1).headword)){
  				convertView_content.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.baise));
  			} else {
  				convertView_content.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.swi_line_one));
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
