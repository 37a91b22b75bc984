/*
 * Describes one of the user's cars: ids, plate, purchase date, default flag and unpaid violation
 * totals, with the car model nested as a CarModelItemDto. It implements ListItem.
 */
package cn.evnenia.anche.server.user;

import cn.evnenia.anche.base.ListItem;
import cn.evnenia.anche.server.brandormodel.CarModelItemDto;

public class UserCarItemDto implements ListItem {
	public String Id;
    public String ModelId; // 车型ID
    public String StructNo; // 车架号
    public String LicenseNo; // 车牌号
    public String BrandId; // 品牌ID
    public String BuyCarDate; // 购车时间
    /**
     * IsDefault, Count, TotalScore and TotalMoney are strings; parse them before testing or
     * summing.
     */
    public String IsDefault; // 是否默认车辆
    public String EngineNo; // 发动机号
    public String QueryCity; // 违章查询城市
    public String Count; // 未处理违章条数
    public String TotalScore; // 未处理违章扣分
    public String TotalMoney; // 未处理违章罚款

    public CarModelItemDto Model;
    
    /**
     * Starts false; nothing in this class sets it.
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
