/*
 * Holds one user's account and profile data, all as strings, and implements ListItem;
 * ShopCommentItemDto nests it as a comment's author.
 */
package cn.evnenia.anche.server.user;

import cn.evnenia.anche.base.ListItem;

public class UserDto implements ListItem {
	public String Id; // 用户Id
    public String UserName; // 用户名
    public String PhoneNo; // 用户电话
    public String Password; // 用户密码
    public String HeadUrl; // 用户头像
    public String NickName;// 用户昵称
    /**
     * Score is the points balance as text; parse it before any arithmetic.
     */
    public String Score; // 当前积分
    public String Sex; // 用户性别
    public String Birthday; // 出生日期
    public String OwnerName; // 车主姓名
    public String Referee; // 注册推荐人
    public String CreateTime; // 注册时间
    public String UpdateTime; // 更新时间
    
	public String getItemId() {
		return null;
	}

	@Override
	public int getDefaultIcon() {
		return 0;
	}

	@Override
	public String getName() {
		return null;
	}

	public String getIconUrl() {
		return null;
	}


}
