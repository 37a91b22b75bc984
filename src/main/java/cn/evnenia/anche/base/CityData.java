/*
 * Constant tables of place data; nothing is computed. Each row of CITIES matches the entry of
 * PROVINCES at the same index, and both hold one entry.
 */
package cn.evnenia.anche.base;

/**
 * Fixed place data. PROVINCES and CITIES hold what the booking reads: Shanghai and its districts.
 * illegalCarNo rows are {cityName, indexLetter, engineRule, frameRule}: a rule of "0" hides the
 * field, "-1" asks for the full number and N for its last N characters. Hot cities carry a
 * leading "*" in the name and "*" as their index letter.
 */
public class CityData {

	public static final String[] PROVINCES = { "上海市" };

	public static final String[][] CITIES = {
			{ "浦东新区", "黄浦区", "徐汇区", "长宁区", "静安区", "普陀区", "虹口区", "杨浦区",
					"闵行区", "宝山区", "嘉定区", "金山区", "松江区", "青浦区", "奉贤区", "崇明区" } };

	/**
	 * Every column is a string, so the rule numbers must be parsed before use; the first column
	 * keeps the "*" prefix on hot rows.
	 */
	public static final String[][] illegalCarNo = {
			{ "*上海", "*", "6", "0" },
			{ "*北京", "*", "-1", "0" },
			{ "*广州", "*", "6", "6" },
			{ "*深圳", "*", "6", "6" },
			{ "成都", "C", "6", "6" },
			{ "杭州", "H", "0", "6" },
			{ "南京", "N", "6", "0" },
			{ "苏州", "S", "0", "6" },
			{ "天津", "T", "-1", "-1" },
			{ "武汉", "W", "0", "6" } };
}
