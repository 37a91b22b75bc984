/*
 * Reply carrying a list of activity entries under the key Activitys.
 */
package cn.evnenia.anche.server.activity;

import cn.evnenia.anche.server.item.BaseResult;

import java.util.List;

public class ActivityListDto extends BaseResult {
    public List<ActivityItemDto> Activitys;
}
