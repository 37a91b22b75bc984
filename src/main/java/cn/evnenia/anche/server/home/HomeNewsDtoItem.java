/*
 * Holds one news entry of the home scroll as public strings. Index is kept as text, not a number,
 * and the list-item methods return null or zero.
 */
package cn.evnenia.anche.server.home;

import cn.evnenia.anche.base.ListItem;

/*
 * 首页广告新闻
 */
public class HomeNewsDtoItem implements ListItem {
	public String Id;
	public String Title;
	public String Content;
	public String ImageUrl;
	public String Index;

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
