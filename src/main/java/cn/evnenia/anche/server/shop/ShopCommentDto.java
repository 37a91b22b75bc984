/*
 * Result carrying a shop's comment list, each entry a ShopCommentItemDto.
 */
package cn.evnenia.anche.server.shop;

import cn.evnenia.anche.server.item.BaseResult;

import java.util.List;

public class ShopCommentDto extends BaseResult {
	public List<ShopCommentItemDto> Comments;
}
