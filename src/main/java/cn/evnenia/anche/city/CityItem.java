/*
 * Pairs a city display name with an optional code, which stays null when the one-argument
 * constructor is used.
 */
package cn.evnenia.anche.city;

public class CityItem {
	public String name;
	public String code;

	public CityItem(String name) {
		this.name = name;
	}

	public CityItem(String name, String code) {
		this.name = name;
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
