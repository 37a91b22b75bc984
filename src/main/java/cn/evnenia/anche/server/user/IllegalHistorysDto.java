/*
 * One record in IllegalQueryListDto's historys list; every field, including money and occur_date,
 * is kept as a String.
 */
package cn.evnenia.anche.server.user;

public class IllegalHistorysDto {
	public String id;
	public String status;
	public String car_id;
	public String occur_area;
	public String occur_date;
	public String province_id;
	public String city_id;
	public String money;
	public String fen;
	public String info;
	public String officer;
	public String city_name;
}
