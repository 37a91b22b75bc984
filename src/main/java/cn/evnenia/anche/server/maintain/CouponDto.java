/*
 * Response that lists coupon entries under PromoCode, along with the inherited status.
 */
package cn.evnenia.anche.server.maintain;

import cn.evnenia.anche.server.item.BaseResult;

import java.util.List;

public class CouponDto extends BaseResult {
	public List<CouponItemDto> PromoCode;
}
