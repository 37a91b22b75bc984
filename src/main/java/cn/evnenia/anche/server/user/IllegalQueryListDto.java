/*
 * Status, count and totals as strings, plus the list of history records.
 */
package cn.evnenia.anche.server.user;

import java.util.List;

public class IllegalQueryListDto {
	public String status;
	public String count;
	public String total_money;
	public String total_score;
	public List<IllegalHistorysDto> historys;
}
