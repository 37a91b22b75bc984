/*
 * Response that holds a list of collected news items along with the inherited status.
 */
package cn.evnenia.anche.server.home;

import cn.evnenia.anche.server.item.BaseResult;

import java.util.List;

public class CollectNewsDto extends BaseResult {
	public List<CollectNewsItemDto> News;
}
