/*
 * Result wrapping one UserDto in its User field.
 */
package cn.evnenia.anche.server.user;

import cn.evnenia.anche.server.item.BaseResult;

//获取头像
public class UserHeadDto extends BaseResult {
	public UserDto User;
}
