package cn.evnenia.anche.server.maintain;

/**
 * Every value is kept as text, so parse PromoCutPrice and the times before using them.
 */
public class CouponItemDto {
	/**
	 * Id : 3 
	 * Content : 优惠券 
	 * Value : A9877878 
	 * StartTime : 2015-03-10T08:00:00+08:00 
	 * EndTime : 2015-03-23T08:00:00+08:00 
	 * PromoCutPrice : 10 
	 * IsUsed : 0 
	 * IsLate : 0
	 */
	public String Id;
	public String Content;
	public String Value;
	public String StartTime;
	public String EndTime;
	public String PromoCutPrice;
	public String IsUsed;
	public String IsLate;
}
