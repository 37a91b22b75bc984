/*
 * Describes one warning light for list display: its order, id, name, image, solution text, local
 * time and tip. The five-argument constructor fills the first five of these. Local time and tip
 * come only through their setters or direct field writes. Every field is public, so the getters
 * and setters do not guard the state. The list-item methods return null or zero and do not read
 * these fields.
 */
package cn.evnenia.anche.server.home;

import cn.evnenia.anche.base.ListItem;

public class TroubleLight implements ListItem {
	/**
	 * Starts false under both constructors.
	 */
	public boolean isChanged=false;
	/*排列序号*/
	public int index;
	/*原厂guid*/
	public String troubleLight_id;
	/*车灯名称*/
	public String troubleLight_name;
	/*车灯对应的正常sum图片*/
	public String troubleLight_url;
	/*车灯对应在异常情况下解决方案提示*/
	public String troubleLight_solution;

	public String local_time;
	public String troubleLight_tip;

	public String getLocal_time() {
		return local_time;


	}

	public void setLocal_time(String local_time) {
		this.local_time = local_time;
	}

	public String getTroubleLight_tip() {
		return troubleLight_tip;
	}

	public void setTroubleLight_tip(String troubleLight_tip) {
		this.troubleLight_tip = troubleLight_tip;
	}

	/**
	 * Leaves every field at its default: index 0, strings null and isChanged false.
	 */
	public TroubleLight() {
	}

	/**
	 * Leaves local_time and troubleLight_tip untouched, so they stay null until they are set
	 * separately.
	 */
	public TroubleLight(int index, String troubleLight_id, String troubleLight_name, String troubleLight_url, String troubleLight_solution) {
		this.index = index;
		this.troubleLight_id = troubleLight_id;
		this.troubleLight_name = troubleLight_name;
		this.troubleLight_url = troubleLight_url;
		this.troubleLight_solution = troubleLight_solution;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getTroubleLight_id() {
		return troubleLight_id;
	}

	public void setTroubleLight_id(String troubleLight_id) {
		this.troubleLight_id = troubleLight_id;
	}

	public String getTroubleLight_name() {
		return troubleLight_name;
	}

	public void setTroubleLight_name(String troubleLight_name) {
		this.troubleLight_name = troubleLight_name;
	}

	public String getTroubleLight_url() {
		return troubleLight_url;
	}

	public void setTroubleLight_url(String troubleLight_url) {
		this.troubleLight_url = troubleLight_url;
	}

	public String getTroubleLight_solution() {
		return troubleLight_solution;
	}

	public void setTroubleLight_solution(String troubleLight_solution) {
		this.troubleLight_solution = troubleLight_solution;
	}

	/**
	 * Returns null rather than troubleLight_id, and getName below likewise returns null rather
	 * than the light name.
	 */
	public String getItemId() {
		return null;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public int getDefaultIcon() {
		return 0;
	}

	public String getIconUrl() {
		return null;
	}


}
