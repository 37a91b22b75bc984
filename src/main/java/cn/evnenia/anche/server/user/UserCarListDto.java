/*
 * Result carrying the user's car list as UserCarItemDto entries.
 */
package cn.evnenia.anche.server.user;

import cn.evnenia.anche.server.item.BaseResult;

import java.util.List;

public class UserCarListDto extends BaseResult{
	public List<UserCarItemDto> Ucars; //用户车辆信息	
}
