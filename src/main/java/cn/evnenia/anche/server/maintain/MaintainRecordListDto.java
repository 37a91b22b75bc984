/*
 * Response that lists maintenance record summaries under MTRecords, along with the inherited
 * status.
 */
package cn.evnenia.anche.server.maintain;

import cn.evnenia.anche.server.item.BaseResult;

import java.util.List;

public class MaintainRecordListDto extends BaseResult {
	public List<MaintainRecordItemDto> MTRecords;
}
