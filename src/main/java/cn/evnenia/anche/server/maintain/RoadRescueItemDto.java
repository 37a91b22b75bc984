/*
 * One rescue entry: id, image link, content, price and coupon type id, all strings.
 */
package cn.evnenia.anche.server.maintain;

public class RoadRescueItemDto {
	public String Id;
	public String ImageUrl;
	public String Content;
	public String Price;
	public String CouponTypeId;
}
