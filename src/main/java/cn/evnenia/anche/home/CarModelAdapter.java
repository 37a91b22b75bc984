/*
 * Supplies ListView rows for car models from CarModelItemDto data. Each row shows the factory
 * name, model name, price and image. The factory name is shown only when it differs from the row
 * above, so models from one factory sit under a single label when the list is grouped by factory.
 * Images go through loadImage, which configures the ImageLoader singleton on the first call in
 * this class and then displays them with memory and disk caching.
 */
package cn.evnenia.anche.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.server.brandormodel.CarModelItemDto;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class CarModelAdapter extends BaseAdapter {
	/**
	 * Static, so it is shared by every CarModelAdapter; the ImageLoader init therefore runs once
	 * for this class.
	 */
	static boolean initialized = false;
	/**
	 * Kept as a field, it is set the first time a row has to be inflated.
	 */
	LayoutInflater inflater;
	Context context;
	ImageLoader imageLoader = ImageLoader.getInstance();
	List<CarModelItemDto> models;

	public CarModelAdapter(Context ctx, List<CarModelItemDto> models) {
		this.context = ctx;
		this.models = models;

	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final CarModelItemDto model = models.get(position);
		if (convertView == null) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.car_brand_choice_item, null);
		}
		TextView factoryTv = (TextView) convertView.findViewById(R.id.factorys);
		TextView car_model = (TextView) convertView
				.findViewById(R.id.car_model);
		ImageView car_image = (ImageView) convertView.findViewById(R.id.car_image);
		TextView car_price_tv = (TextView) convertView.findViewById(R.id.car_price);
		// The price text is hidden when the session reports that car price inquiry is off; the
		// text is still set below either way.
		if(!UserSession.getInstance().isCarPriceInquiry()){
			car_price_tv.setVisibility(View.GONE);
		}
		car_price_tv.setText(model.Price);
		car_model.setText(model.ModelName);
		// The URL is passed on without an empty check, unlike the brand adapters.
		loadImage(car_image, model.ImageUrl, null);
		String factoryName = model.FactoryName;
		factoryTv.setText(model.FactoryName);

		// 品牌名
		if (position == 0) {
			factoryTv.setVisibility(View.VISIBLE);
		} else if (position > 0) {
			// The comparison uses equals, so it is case-sensitive. Factories X, X, Y show labels
			// on rows 0 and 2 and hide the label on row 1.
			boolean isSame = factoryName.equals(models.get(position - 1).FactoryName);
			if (isSame) {
				factoryTv.setVisibility(View.GONE);
			} else {
				factoryTv.setVisibility(View.VISIBLE);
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
