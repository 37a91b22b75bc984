package cn.evnenia.anche.server.user.collect;

import cn.evnenia.anche.server.item.BaseResult;

//收藏
public class ShopCollectDto extends BaseResult {
}
