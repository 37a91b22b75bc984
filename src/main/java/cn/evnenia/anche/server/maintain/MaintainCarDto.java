/*
 * Response that describes one car by id, factory, series, model and image, along with the status.
 */
package cn.evnenia.anche.server.maintain;

import cn.evnenia.anche.server.item.BaseResult;

public class MaintainCarDto extends BaseResult {
	public String Id;
	public String FactoryName;
	public String SeriesName;
	public String ModelName;
	public String ImageUrl;
}
