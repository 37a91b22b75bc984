/*
 * Reply listing the user's activity entries under the key MyActivitys.
 */
package cn.evnenia.anche.server.activity;

import cn.evnenia.anche.server.item.BaseResult;

import java.util.List;

public class MyActivitysDto extends BaseResult {
    public List<MyActivityItemDto> MyActivitys;
}
