package cn.evnenia.anche.server.maintain;

import cn.evnenia.anche.server.item.BaseResult;

/**
 * {
 *   "Status": {
 *     "Code": 0,
 *     "Message": null
 *   },
 *   "MTRecord": {
 *     "ImageUrl": "1",
 *     "FactoryName": "1",
 *     "SeriesName": "1",
 *     "ModelName": "1",
 *     "CarNumber": "1",
 *     "Mileage": "1",
 *     "MaintainTime": "1",
 *     "NextMaintainTip": "1",
 *     "CheckResult": "1",
 *     "Address": "1",
 *     "TotlePrice": "12",
 *     "QScore": "1",
 *     "AScore": "1",
 *     "CustomerStatus": "1",
 *     "OilBrand": "1",
 *     "OilDisplayName": "1",
 *     "FilterBrand": "1",
 *     "FilterDisplayName": "1",
 *     "AFBrand": "1",
 *     "AFDisplayName": "1",
 *     "ACFBrand": "1",
 *     "ACFDisplayName": "1",
 *     "IsSelfParts": "1",
 *     "PM25ACFBrand": "1",
 *     "PM25ACFDisplayName": "1"
 *   }
 * }
 * 
 */

public class MaintainDetailsDto extends BaseResult {
	/*
	 * 保养详情条目
	 */
	public MaintainDetailsItemDto MTRecord;
}
