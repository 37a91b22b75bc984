package cn.evnenia.anche.server.user;

import cn.evnenia.anche.server.item.BaseResult;

//删除车辆
public class UserDeleteCarsDto extends BaseResult{
}
