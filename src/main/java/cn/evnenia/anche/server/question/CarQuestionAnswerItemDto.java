/*
 * One answer to a car question. It holds the content, timestamps, like count and adopted flag,
 * plus the owner's id and user object. Counts and flags are kept as strings. The list-item methods
 * return null or zero and read none of these fields.
 */
package cn.evnenia.anche.server.question;

import cn.evnenia.anche.base.ListItem;
import cn.evnenia.anche.server.user.UserDto;

/*
 * 问题的具体解答，条目
 */
public class CarQuestionAnswerItemDto implements ListItem {
	public String id;
	/**
	 * OwnerId : user
	 */
	/**
	 * Content : 新增回答
	 * CreateTime : 2015-01-05T12:20:18+08:00
	 * UpdateTime : 2015-01-05T12:20:18+08:00
	 * AdoptTime : 2015-01-05T15:25:16+08:00
	 * FavCount : 0
	 * 会存在两种情况
	 * IsAdopted : 0
	 */
	public String Content;
	public String CreateTime;
	public String UpdateTime;
	public String AdoptTime;
	public String FavCount;
	public String IsAdopted;
	public String OwnerId;
	public UserDto Owner;

	public String getItemId() {
		return null;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public int getDefaultIcon() {
		return 0;
	}

	public String getIconUrl() {
		return null;
	}

}
