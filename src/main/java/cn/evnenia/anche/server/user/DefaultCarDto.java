package cn.evnenia.anche.server.user;

import cn.evnenia.anche.server.item.BaseResult;

//更改车辆：设为默认
public class DefaultCarDto extends BaseResult{

}
