/*
 * A BaseResult response carrying one ShareInfo with the share details.
 */
package cn.evnenia.anche.server.user;

import cn.evnenia.anche.server.item.BaseResult;

public class ShareContentDto extends BaseResult{
	public ShareInfoDto ShareInfo;
}
