/*
 * Result carrying a list of shops as ShopItemDto entries.
 */
package cn.evnenia.anche.server.shop;

import cn.evnenia.anche.server.item.BaseResult;

import java.util.List;

public class ShopDto extends BaseResult{
	public List<ShopItemDto> Shops;
}
