/*
 * Response that carries the home page's scroll entries along with the inherited status.
 */
package cn.evnenia.anche.server.home;

import cn.evnenia.anche.server.item.BaseResult;

import java.util.List;

public class HomeAdvertDto extends BaseResult{
	public List<HomeAdvertItemDto> ScrollInfos;
}
