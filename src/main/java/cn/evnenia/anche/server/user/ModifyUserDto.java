package cn.evnenia.anche.server.user;

import cn.evnenia.anche.server.item.BaseResult;

//更改用户基础资料
public class ModifyUserDto extends BaseResult{
}
