package cn.evnenia.anche.server.user;

import cn.evnenia.anche.server.item.BaseResult;

//取消收藏
public class CancelCollectDto extends BaseResult {
}
