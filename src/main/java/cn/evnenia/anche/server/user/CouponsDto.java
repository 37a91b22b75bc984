/*
 * One page of coupons in a BaseResult; PageIndex is text, while PageCount and PageSize are ints.
 */
package cn.evnenia.anche.server.user;

import cn.evnenia.anche.server.item.BaseResult;

import java.util.List;

public class CouponsDto extends BaseResult{
	public List<CouponInfoDto> Coupons;
	public String PageIndex;
	public int PageCount;
	public int PageSize;
}
