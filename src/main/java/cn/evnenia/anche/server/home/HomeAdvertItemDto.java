/*
 * A scroll entry that groups an id with its news items. The list-item methods return null or zero
 * and do not read those fields.
 */
package cn.evnenia.anche.server.home;

import cn.evnenia.anche.base.ListItem;

import java.util.List;

public class HomeAdvertItemDto implements ListItem {
	public String Id;
	public List<HomeNewsDtoItem> News;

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
