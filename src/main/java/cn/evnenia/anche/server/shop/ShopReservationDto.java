package cn.evnenia.anche.server.shop;

import cn.evnenia.anche.server.item.BaseResult;

//预约  
public class ShopReservationDto extends BaseResult {
}
