/*
 * Result carrying a shop's list of priced projects.
 */
package cn.evnenia.anche.server.shop;

import cn.evnenia.anche.server.item.BaseResult;

import java.util.List;

public class ShopProjectDto extends BaseResult {
	public List<ShopProjectItemDto> Items;
}
