/*
 * A BaseResult response carrying a list of rescue items in Rescue.
 */
package cn.evnenia.anche.server.maintain;

import cn.evnenia.anche.server.item.BaseResult;

import java.util.List;

public class RoadRescueDto extends BaseResult{
	public List<RoadRescueItemDto> Rescue;
}
