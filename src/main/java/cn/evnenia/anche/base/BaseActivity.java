package cn.evnenia.anche.base;

import android.app.Activity;
import android.widget.ImageView;

import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.c.a.b.e_2;

/**
 * Plain base of the app's screens (they are also hosted as tab content), with the shared image
 * loading.
 */
public class BaseActivity extends Activity {
	static boolean initialized = false;
	d_2 imageLoader = d_2.a();

	/**
	 * Shows the image at url in imageView. listener may be null.
	 */
	public void loadImage(ImageView imageView, String url, com.c.a.b.a.d listener) {
		c_2 options = new c_2.a_2().a().b().c();
		// The loader is set up once per process.
		if (!initialized) {
			initialized = true;
			imageLoader.a(e_2.a(getApplicationContext()));
		}
		imageLoader.a(url, imageView, options, listener);
	}
}
