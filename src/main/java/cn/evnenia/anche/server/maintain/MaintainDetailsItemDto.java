/*
 * Flat record of one maintenance visit. It holds the car's identity, mileage, time, check result,
 * price and scores, plus the brand and display name of each replaced part. Every value, prices and
 * flags included, is held as a string.
 */
package cn.evnenia.anche.server.maintain;

public class MaintainDetailsItemDto {
	public String ImageUrl;
	public String FactoryName;
	public String SeriesName;
	public String ModelName;
	public String CarNumber;
	public String Mileage;
	public String MaintainTime;
	public String NextMaintainTip;
	public String CheckResult;
	public String Address;
	public String TotlePrice;
	public String QScore;// 品牌满意度
	public String AScore;
	public String CustomerStatus;
	public String OilBrand;//更换的机油品牌
	public String OilDisplayName;
	public String FilterBrand;
	public String FilterDisplayName;
	public String AFBrand;
	public String AFDisplayName;
	public String ACFBrand;
	public String ACFDisplayName;
	public String IsSelfParts;//配件自带   	否=0，是=1
	public String PM25ACFBrand;
	public String PM25ACFDisplayName;
}
