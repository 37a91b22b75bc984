/*
 * Keeps the signed-in user's credentials and app-wide choices (city, area, location, shop, push
 * id, and the selected and "home" car brand, model and style) in one private SharedPreferences
 * file named by CFG_NAME, reached through a lazily created singleton. Each setter writes one key
 * and commits synchronously, and each getter reads that key with a fixed default, so values
 * survive restarts and every caller sees the same store. Only the UserInfo object lives in memory
 * and is lost with the process. isLoggedIn and isHomeCarComplete each combine several stored keys
 * into one yes/no answer, and putValue/getValue reach any key in the same file.
 */
package cn.evnenia.anche;

import android.content.Context;
import android.content.SharedPreferences;

import cn.evnenia.anche.server.user.UserInfo;

public class UserSession {
	/**
	 * Created on the first getInstance call and reused afterwards; logout does not reset it.
	 */
	private static UserSession instance;

	public final static String KEY_ANDROID_DEVICE_ID = "KEY_ANDROID_DEVICE_ID";
	public static final String KEY_SPLASH_FALST = "KEY_SPLASH_FALST";
	private static final String CFG_NAME = "ac_user";
	private static final String KEY_USERNAME = "ac_username";
	private static final String KEY_PASSWORD = "ac_pwd";
	private static final String KEY_USERID = "ac_userid";
	private static final String CURRENT_LAT = "current_lat";
	private static final String CURRENT_LNG = "current_lng";
	private static final String STREET = "street";
	private static final String SHOP_ID = "shop_id";
	private static final String USER_ADDRESS = "user_address";
	private static final String PUSH_ID = "PUSH_ID";
	private static final String CAR_BRAND_NAME = "car_brand_name";
	private static final String CAR_BRAND_ID = "car_brand_id";
	private static final String CAR_BRAND_BACK = "car_brand_back";
	private static final String KEY_BRAND_CHANGED = "key_brand_changed";
	private static final String CAR_MODEL_NAME = "car_model_name";
	private static final String CAR_MODEL_ID = "car_model_id";
	private static final String KEY_MODEL_CHANGED = "key_model_changed";
	private static final String CAR_PRICE_INQUIRY = "CAR_PRICE_INQUIRY";
	private static final String UP_DATA = "up_data";
	
	/**
	 * Initialized when the singleton is constructed, so MyApp.getInstance() must already return a
	 * usable Context before the first getInstance call.
	 */
	private SharedPreferences prefs = MyApp.getInstance()
			.getSharedPreferences(CFG_NAME, Context.MODE_PRIVATE);
	/**
	 * Held only in memory and never written to prefs, so it is null after a restart until
	 * setUserInfo is called again.
	 */
	private UserInfo userInfo;
	
	public String getUserId() {
		return prefs.getString(KEY_USERID, null);
	}

	public String getUserName() {
		return prefs.getString(KEY_USERNAME, null);
	}

	public String getPassword() {
		return prefs.getString(KEY_PASSWORD, null);
	}

	/**
	 * commit writes before returning, so a later getUserId sees the new value even after a process
	 * restart.
	 */
	public void setUserId(String userId) {
		prefs.edit().putString(KEY_USERID, userId).commit();
	}

	public void setUserName(String userName) {
		prefs.edit().putString(KEY_USERNAME, userName).commit();
	}

	public void setPassword(String password) {
		prefs.edit().putString(KEY_PASSWORD, password).commit();
	}

	/**
	 * Clears the in-memory UserInfo and blanks the stored password to "" while keeping the user id
	 * and name; the empty password alone is enough to make isLoggedIn return false.
	 */
	public void logout() {
		setUserInfo(null);
		prefs.edit().putString(KEY_PASSWORD, "").commit();
	}

	private UserSession() {
	}
	

	/**
	 * Builds the instance on the first call; all later calls return the same object and therefore
	 * the same prefs handle.
	 */
	public static UserSession getInstance() {
		if (instance == null) {
			instance = new UserSession();
		}
		return instance;
	}

	public void setUserInfo(UserInfo userInfo){
		
		this.userInfo = userInfo;

	}
	public UserInfo getUserInfo(){
		return this.userInfo;
	}

	/**
	 * Logged in only when id, name and password are all stored and non-empty; for example, after
	 * logout the password is "" so this returns false even though the id and name remain.
	 */
	public boolean isLoggedIn() {
		String userId = getUserId();
		String userName = getUserName();
		String password = getPassword();

		if (userId == null || userId.length() == 0 || userName == null
				|| userName.length() == 0 || password == null
				|| password.length() == 0) {
			return false;
		}

		return true;
	}

	
	/** 简单工具函数 */

	public void putValue(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}
	
	/**
	 * Returns null when the key was never stored.
	 */
	public String getValue(String key){
		return prefs.getString(key, null);
	}
	private static final String CFG_CITY_NAME = "cfg_city_name";

	/**
	 * 设置城市名
	 */
	public void setCityName(String city) {
		// Null or empty input is ignored, leaving any earlier city unchanged.
		if (city == null || city.length() == 0) {
			return;
		}
		// Trims one trailing "市", so "上海市" is stored as "上海"; only the final character is removed.
		if(city.endsWith("市")){
			city=city.substring(0, city.length()-1);
		}
		prefs.edit().putString(CFG_CITY_NAME, city).commit();
	}

	/**
	 * 获取城市名
	 */
	public String getCityName() {
		// This default keeps its leading "*", because only a trailing "市" is trimmed below.
		String city = prefs.getString(CFG_CITY_NAME, "*上海");
		// Trimmed again on read, so a stored value ending in a single "市" is still returned
		// without it.
		if(city.endsWith("市")){
			city=city.substring(0, city.length()-1);
		}
		return city;
	}

	private static final String CFG_AREA_NAME = "cfg_area_name";

	/**
	 * 设置地区名
	 */
	public void setAreaName(String areaName) {
		prefs.edit().putString(CFG_AREA_NAME, areaName).commit();
	}

	/**
	 * 获取地区名
	 */
	public String getAreaName() {
		return prefs.getString(CFG_AREA_NAME, "浦东新区");
	}

	/**
	 * 设置地址
	 */
	public void setUserAddress(String userAddress) {
		prefs.edit().putString(USER_ADDRESS, userAddress).commit();

	}

	/**
	 * 获取地址
	 */
	public String getUserAddress() {
		return prefs.getString(USER_ADDRESS, null);
	}

	public void setStreet(String street) {
		prefs.edit().putString(STREET, street).commit();
	}

	public String getStreet() {
		return prefs.getString(STREET, null);
	}

	public void setCurrentLng(String lng) {
		prefs.edit().putString(CURRENT_LNG, lng).commit();

	}

	public String getCurrentLng() {
		// Returns the text "-1", not null, before any longitude has been saved.
		return prefs.getString(CURRENT_LNG, "-1");
	}

	public void setCurrentLat(String lat) {
		prefs.edit().putString(CURRENT_LAT, lat).commit();

	}
	
	public String getCurrentLat() {
		// Same "-1" default as getCurrentLng.
		return prefs.getString(CURRENT_LAT, "-1");
	}

	public String getCarBrandName() {
		return prefs.getString(CAR_BRAND_NAME, null);
	}

	public void setCarBrandName(String carBrandName){
		prefs.edit().putString(CAR_BRAND_NAME, carBrandName).commit();
	}
	/**
	 * Defaults to false until setBrandChanged is called.
	 */
	public boolean isBrandChanged(){
		return prefs.getBoolean(KEY_BRAND_CHANGED, false);
	}
	public void setBrandChanged(boolean isChanged){
		prefs.edit().putBoolean(KEY_BRAND_CHANGED, isChanged).commit();
	}
	
	public String getCarModelName() {
		return prefs.getString(CAR_MODEL_NAME, null);
	}
	public void setCarModelName(String carModelName){
		prefs.edit().putString(CAR_MODEL_NAME, carModelName).commit();
	}
	public String getCarBrandId() {
		return prefs.getString(CAR_BRAND_ID, null);
	}
	public void setCarBrandId(String carBrandId){
		prefs.edit().putString(CAR_BRAND_ID, carBrandId).commit();
	}
	public String getCarModelId() {
		return prefs.getString(CAR_MODEL_ID, null);
	}

	public void setCarModelId(String carModelId){
		prefs.edit().putString(CAR_MODEL_ID, carModelId).commit();
	}
	/**
	 * Unlike isBrandChanged, this defaults to true when never set, so the first check reports a
	 * change.
	 */
	public boolean isModelChanged() {
		return prefs.getBoolean(KEY_MODEL_CHANGED, true);
	}
	public void setModelChanged(boolean modelChanged){
		prefs.edit().putBoolean(KEY_MODEL_CHANGED, modelChanged).commit();
		
	}
	public String getShopId() {
		return prefs.getString(SHOP_ID, null);
	}

	public void setShopId(String shopId) {
		prefs.edit().putString(SHOP_ID, shopId).commit();
	}
	
	public boolean isCarPriceInquiry() {
		// Defaults to true when never set.
		return prefs.getBoolean(CAR_PRICE_INQUIRY, true);
	}
	
	public void setCarPriceInquiry(boolean isCarPriceInquiry) {
		prefs.edit().putBoolean(CAR_PRICE_INQUIRY, isCarPriceInquiry).commit();
	}
	
	public String getPushId() {
		return prefs.getString(PUSH_ID, null);
	}

	public void setPushId(String pushId) {
		prefs.edit().putString(PUSH_ID, pushId).commit();
	}
	
	public static final String TAG_ENCODE_KEY = "car_service";
	private static final String USER_NICK_NAME = "USER_NICK_NAME";
	/**
	 * 设置用户昵称
	 */
	public void setUserNickName(String nickName) {
		prefs.edit().putString(USER_NICK_NAME, nickName).commit();
	}
	
	private static final String LOCATION_CITY = "LOCATION_CITY";
	/**
	 * 获取本地城市
	 */
	public String getLocationCity(){
		// Reads a different key from getCityName, returns null rather than a default when unset,
		// and applies no "市" trimming.
		return 	prefs.getString(LOCATION_CITY, null);
	}
	
	/**
	 * 设置本地城市
	 */
	public void setLocationCity(String city){
		 prefs.edit().putString(LOCATION_CITY, city).commit();
	}
	
	private static final String TELL_PEOPLE = "TELL_PEOPLE";
	public String getTellPeople(){
		return prefs.getString(TELL_PEOPLE, null);
	}
	
	public void setTellPeople(String tellPeople){
		 prefs.edit().putString(TELL_PEOPLE, tellPeople).commit();
	}
	
	private static final String HOME_CAR_STYLES_NAME = "home_car_styles_name";
	private static final String HOME_CAR_STYLES_ID = "home_car_styles_id";
	public String getHomeCarStylesName() {
		return prefs.getString(HOME_CAR_STYLES_NAME, null);
	}
	public void setHomeCarStylesName(String carStylesName){
		prefs.edit().putString(HOME_CAR_STYLES_NAME, carStylesName).commit();
	}
	public String getHomeCarStylesId() {
		return prefs.getString(HOME_CAR_STYLES_ID, null);
	}
	public void setHomeCarStylesId(String carStylesId){
		prefs.edit().putString(HOME_CAR_STYLES_ID, carStylesId).commit();
	}
	
	
	private static final String HOME_CAR_BRAND_NAME = "home_car_brand_name";
	private static final String HOME_CAR_BRAND_ID = "home_car_brand_id";
	public String getHomeCarBrandName() {
		return prefs.getString(HOME_CAR_BRAND_NAME, null);
	}
	public void setHomeCarBrandName(String carBrandName){
		prefs.edit().putString(HOME_CAR_BRAND_NAME, carBrandName).commit();
	}
	public String getHomeCarBrandId() {
		return prefs.getString(HOME_CAR_BRAND_ID, null);
	}
	public void setHomeCarBrandId(String carBrandId){
		prefs.edit().putString(HOME_CAR_BRAND_ID, carBrandId).commit();
	}
	
	private static final String HOME_CAR_MODEL_NAME = "home_car_model_name";
	private static final String HOME_CAR_MODEL_ID = "home_car_model_id";
	public String getHomeCarModelName() {
		return prefs.getString(HOME_CAR_MODEL_NAME, null);
	}
	public void setHomeCarModelName(String carModelName){
		prefs.edit().putString(HOME_CAR_MODEL_NAME, carModelName).commit();
	}
	public String getHomeCarModelId() {
		return prefs.getString(HOME_CAR_MODEL_ID, null);
	}
	public void setHomeCarModelId(String carModelId){
		prefs.edit().putString(HOME_CAR_MODEL_ID, carModelId).commit();
	}
	
	private static final String HOME_CAR_IMAGE = "home_car_image";
	public String getHomeCarImage() {
		return prefs.getString(HOME_CAR_IMAGE, null);
	}
	public void setHomeCarImage(String carImage){
		prefs.edit().putString(HOME_CAR_IMAGE, carImage).commit();
	}
	
	/**
	 * True only when all seven home-car values (brand, model and style names and ids, plus the
	 * image) are stored and non-empty; a single null or "" entry, such as a missing image, makes
	 * it false.
	 */
	public boolean isHomeCarComplete(){
		String carBrandName=getHomeCarBrandName();
		String carBrandId=getHomeCarBrandId();
		String carModelName=getHomeCarModelName();
		String carModelId=getHomeCarModelId();
		String carStylesName=getHomeCarStylesName();
		String carStylesId=getHomeCarStylesId();
		String carImage=getHomeCarImage();
		if(carBrandName==null||carBrandName.length()==0||
				carBrandId==null||carBrandId.length()==0||
				carModelName==null||carModelName.length()==0||
				carModelId==null||carModelId.length()==0||
				carStylesName==null||carStylesName.length()==0||
				carStylesId==null||carStylesId.length()==0||
				carImage==null||carImage.length()==0)
			return false;
		return true;
	}
	
	public boolean isCarBrandBack(){
		return prefs.getBoolean(CAR_BRAND_BACK, false);
	}
	
	public void setCarBrandBack(boolean isCarBrandBack){
		prefs.edit().putBoolean(CAR_BRAND_BACK, isCarBrandBack).commit();
	}
	
	public String getUpData(){
		return prefs.getString(UP_DATA, null);
	}
	
	public void setUpData(String upData){
		prefs.edit().putString(UP_DATA,upData).commit();
	}
}
