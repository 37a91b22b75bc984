/*
 * Response that holds hot-recommendation items along with the status inherited from the base
 * result.
 */
package cn.evnenia.anche.server.home;

import cn.evnenia.anche.server.item.BaseResult;

import java.util.List;

public class HomeHotRecommendDto extends BaseResult {
	public List<HotRecommendItem> Hots;
}
