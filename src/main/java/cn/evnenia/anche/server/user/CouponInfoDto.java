/*
 * One coupon as Gson fills it from JSON keys that match the field names; every value, including
 * prices, counts and times, is a String. CouponsActivity compares Status with unused, undue, used
 * and expired.
 */
package cn.evnenia.anche.server.user;

/**
 * 优惠券信息
 * 
 */
public class CouponInfoDto {
	public String Id;
	public String Type;
	public String Status;
	public String CutPrice;
	public String StartTime;
	public String EndTime;
	public String IsDefault;
	public String Title;
	public String CouponTypeId;
	public String RegStatus;
	public String ExpireStatus;
	public String UseStatus;
	public String PromoCutPrice;
	public String Detail;
	public String PhoneNumber;
	public String Count;
	public String Content;
}
