/*
 * Result type for shop reviews, adding no fields to BaseResult.
 */
package cn.evnenia.anche.server.shop;

import cn.evnenia.anche.server.item.BaseResult;

public class ShopReviewDto extends BaseResult{
}
