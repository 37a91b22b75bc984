package cn.evnenia.anche.server.user;

import cn.evnenia.anche.server.item.BaseResult;

//增加车辆
public class UserAddCarDto extends BaseResult {
}
