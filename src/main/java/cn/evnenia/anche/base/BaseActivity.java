/*
 * Base activity whose loadImage shows remote pictures through the shared ImageLoader singleton,
 * with memory and disk caching. The loader is configured on the first loadImage call with the
 * application context, and the static flag keeps later calls in the process from configuring it
 * again.
 */
package cn.evnenia.anche.base;

import android.app.Activity;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Plain base of the app's screens (they are also hosted as tab content), with the shared image
 * loading.
 */
public class BaseActivity extends Activity {
	/**
	 * Static, so it is shared by every activity in the process; it is set before init runs, so
	 * later calls skip the setup.
	 */
	static boolean initialized = false;
	ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Shows the image at url in imageView. listener may be null.
	 */
	public void loadImage(ImageView imageView, String url, ImageLoadingListener listener) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		// The loader is set up once per process.
		if (!initialized) {
			initialized = true;
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		imageLoader.displayImage(url, imageView, options, listener);
	}
}
