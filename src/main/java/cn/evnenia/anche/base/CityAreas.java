/*
 * Static table of city keys and their area names, filled once in a static initializer and read
 * through two lookups. The LinkedHashMap keeps insertion order, so getCityNames returns the hot
 * cities first, in the order they were put.
 */
package cn.evnenia.anche.base;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cities offered for choosing, with their areas. Keys of hot cities start with "*".
 */
public class CityAreas {

	/**
	 * Keys carry the leading "*" of hot cities, so getAreas needs the key exactly as getCityNames
	 * returns it.
	 */
	static final Map<String, String[]> AREAS = new LinkedHashMap<String, String[]>();

	static {
		AREAS.put("*上海", new String[] { "浦东新区", "黄浦区", "徐汇区", "长宁区", "静安区", "闵行区" });
		AREAS.put("*北京", new String[] { "东城区", "西城区", "朝阳区", "海淀区", "丰台区" });
		AREAS.put("*成都", new String[] { "锦江区", "青羊区", "金牛区", "武侯区", "成华区" });
		AREAS.put("*广州", new String[] { "越秀区", "海珠区", "天河区", "白云区", "番禺区" });
		AREAS.put("*深圳", new String[] { "福田区", "罗湖区", "南山区", "宝安区", "龙岗区" });
		AREAS.put("*天津", new String[] { "和平区", "河西区", "南开区", "河东区" });
		AREAS.put("*武汉", new String[] { "江岸区", "江汉区", "武昌区", "洪山区" });
		AREAS.put("*西安", new String[] { "新城区", "碑林区", "莲湖区", "雁塔区" });
		AREAS.put("*重庆", new String[] { "渝中区", "江北区", "南岸区", "沙坪坝区" });
		AREAS.put("杭州", new String[] { "上城区", "拱墅区", "西湖区", "滨江区" });
		AREAS.put("南京", new String[] { "玄武区", "秦淮区", "鼓楼区", "建邺区" });
		AREAS.put("苏州", new String[] { "姑苏区", "虎丘区", "吴中区", "相城区" });
	}

	/** A new list each call, so callers may add to it. */
	public static ArrayList<String> getCityNames() {
		// A copy of the key set, so the map itself is never handed out.
		return new ArrayList<String>(AREAS.keySet());
	}

	/** The areas of the city with this key, or null for a city not listed. */
	public static String[] getAreas(String cityKey) {
		return AREAS.get(cityKey);
	}
}
