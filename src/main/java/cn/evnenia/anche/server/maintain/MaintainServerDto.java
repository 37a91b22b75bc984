/*
 * Response that wraps one maintenance service description in MTService, along with the inherited
 * status.
 */
package cn.evnenia.anche.server.maintain;

import cn.evnenia.anche.server.item.BaseResult;

public class MaintainServerDto extends BaseResult {
	public MaintainServerListDto MTService;
}
