/*
 * Summary row of one maintenance record, with its scores, mileage and times all held as strings.
 */
package cn.evnenia.anche.server.maintain;

public class MaintainRecordItemDto {
	public String Id;
	public String Type;// 保养类型
	public String ImageUrl;
	public String CarNumber;
	public String Mileage;
	public String NextMaintainTip;
	public String MaintainTime;
	public String QScore;// 品牌满意度
	public String AScore;// 服务态度满意度
	public String ServiceStatus;
}
