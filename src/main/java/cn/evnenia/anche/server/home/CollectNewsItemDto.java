/*
 * One collected news entry with plain string fields and a change flag. Its list-item methods
 * return null or zero and do not read those fields.
 */
package cn.evnenia.anche.server.home;

import cn.evnenia.anche.base.ListItem;

public class CollectNewsItemDto implements ListItem {
	public String Id;
	public String Title;
	public String Content;
	public String ImageUrl;
	public String Index;
	public boolean isChanged=false;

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
