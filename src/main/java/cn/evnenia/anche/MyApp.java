/*
 * Keeps a static reference to the application and initializes the Baidu map SDK before any
 * activity runs.
 */
package cn.evnenia.anche;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

public class MyApp extends Application {
	public static final String LISTVIEW_PAGE_SIZE ="10";
	static MyApp instance = null;
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		SDKInitializer.initialize(getApplicationContext());
	}
	
	public static MyApp getInstance(){
		return instance;
	}
}
