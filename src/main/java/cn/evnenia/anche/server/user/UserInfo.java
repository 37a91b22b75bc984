/*
 * Result wrapping one UserDto in its User field.
 */
package cn.evnenia.anche.server.user;

import cn.evnenia.anche.server.item.BaseResult;

//个人信息
public class UserInfo extends BaseResult{
	public UserDto User;
}
