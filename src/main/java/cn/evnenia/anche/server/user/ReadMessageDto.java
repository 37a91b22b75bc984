package cn.evnenia.anche.server.user;

import cn.evnenia.anche.server.item.BaseResult;

//已读消息
public class ReadMessageDto extends BaseResult {
}
