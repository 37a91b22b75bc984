/*
 * Plain recommendation record in which every field, Enable and BeginDate included, is a string.
 */
package cn.evnenia.anche.server.home;

public class HotRecommendItem {
	public String id;
	public String Title;
	public String Content;
	public String ImageUrl;
	public String Enable;
	public String BeginDate;
	public String ShopId;
	public String DetailUrl;
	

}
