/*
 * Result for one shop: its details plus its product groups.
 */
package cn.evnenia.anche.server.shop;

import cn.evnenia.anche.server.item.BaseResult;

import java.util.List;

public class ShopDetailDto extends BaseResult {
	public ShopItemDto Shop;
	public List<GroupDto> Groups;
	
}
