/*
 * One comment on a shop, tied to a shop, order and project by id, with the commenting user nested
 * as a UserDto; it implements ListItem.
 */
package cn.evnenia.anche.server.shop;

import cn.evnenia.anche.base.ListItem;
import cn.evnenia.anche.server.user.UserDto;

public class ShopCommentItemDto implements ListItem{		
	public String Id;
    public String Type;
    public String ShopId;
    public String OwnerId;
    public String OrderId;
    /**
     * Score, AScore and QScore hold numbers as text; parse them before any arithmetic.
     */
    public String Score;
    public String AScore; //服务分数
    public String QScore; //品质分数
    public String Content;
    public String CreateTime;

    public String ProdId; // 项目id

    public UserDto Owner; // 留言用户信息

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
