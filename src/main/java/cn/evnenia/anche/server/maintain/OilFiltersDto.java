/*
 * One selectable part, used for the oils and for every filter kind. IsDefault and Price are held
 * as strings.
 */
package cn.evnenia.anche.server.maintain;

public class OilFiltersDto {
	public String Id;
	public String Brand;
	public String Type;
	public String DisplayName;
	public String ImageUrl;
	public String Remark;
	public String Desc;
	public String IsDefault;
	public String Price;
}
