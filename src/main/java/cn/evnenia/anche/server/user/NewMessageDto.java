/*
 * Result listing new messages by kind, each kind a list of strings.
 */
package cn.evnenia.anche.server.user;

import cn.evnenia.anche.server.item.BaseResult;

import java.util.List;

public class NewMessageDto extends BaseResult {
	public List<String> FavShops; // 预约消息
    public List<String> CommentShops; // 点评消息
    public List<String> OwnerQuestions; // 提问消息
    public List<String> ReplayQuestions; // 回答消息
    public List<String> FavQuestions; // 关注消息
}
