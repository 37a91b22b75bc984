/*
 * Holds one shop's data as strings, covering owner, contact, location, brand, ratings and counts.
 * It is Serializable with a fixed serialVersionUID and implements ListItem.
 */
package cn.evnenia.anche.server.shop;

import cn.evnenia.anche.base.ListItem;

import java.io.Serializable;

public class ShopItemDto implements ListItem,Serializable {
	/**
	 * Keep this fixed while the field set stays compatible, so stored instances still deserialize.
	 */
	private static final long serialVersionUID = 1L;
	public String Id;
    public String Type ;
    public String Name;
    public String BossName; // 老板名称
    public String BossMobile; // 老板手机
    public String Level; // 等级
    public String Introduce; // 店铺介绍
    public String Remark;
    public String Province;
    public String City ;
    public String Area;
    public String Address;
    public String ConName;
    public String ConTel;
    public String ConMobile;
    public String BrandId; // 所属品牌
    public String BrandName;
    public String Score; // 店铺评分
    public String AScore; // 服务得分 
    public String QScore; // 质量得分
    /**
     * Coordinates, Distance and the counts are strings too; convert them before computing with
     * them.
     */
    public String Longitude; //经度
    public String Latitude ;//纬度
    public String CreateTime;
    public String Distance;
    public String CommentCnt;

    public String ImageUrl ;// 图片url
    public String Rating; // 推荐度
    public String OrderCount; // 预定次数  

    /**
     * Starts false and is a public field; nothing in this class sets or reads it.
     */
    public boolean isChanged = false;
    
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
