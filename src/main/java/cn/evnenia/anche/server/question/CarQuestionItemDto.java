/*
 * One car question as shown in a list, with its text, answer, timestamps, counts, brand and model,
 * up to six image URLs and its owner. Unlike the other list items, it supplies a real default icon
 * and takes its icon URL from the owner's head image. Its id and name still return null.
 */
package cn.evnenia.anche.server.question;

import cn.evnenia.anche.R;
import cn.evnenia.anche.base.ListItem;
import cn.evnenia.anche.server.user.UserDto;

public class CarQuestionItemDto implements ListItem {
	public boolean isChanged = false;
	/**
	 * BrandId : 1
	 */

	public String Id;
	public String ModelId;
	public String ImageUrl0;
	public String Question;
	public String Answer;
	public String CreateTime;
	public String LastReplyTime;
	public String ResolveTime;
	public String FavCount;
	public String ReplyCount;
	/**
	 * OwnerId : user
	 */
	public UserDto Owner;
	public String OwnerId;
	public String Type;
	public String BrandId;
	public String ImageUrl1;
	/**
	 * BrandName : 福特
	 */
	public String BrandName;
	public String ImageUrl2;
	public String ImageUrl3;
	/**
	 * ModelName : 美洲豹
	 */

	public String ModelName;
	public String ImageUrl4;
	public String ImageUrl5;

	public String getItemId() {
		return null;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public int getDefaultIcon() {
		return R.drawable.user_icon;
	}

	/**
	 * Owner must be non-null when this runs, because HeadUrl is read from it directly.
	 */
	public String getIconUrl() {
		return Owner.HeadUrl;
	}

}
