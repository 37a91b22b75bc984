/*
 * Service offer for one model: three service prices held as strings, and five lists of selectable
 * parts that all share the OilFiltersDto shape. It extends the base result, so it carries a Status
 * of its own inside the outer response.
 */
package cn.evnenia.anche.server.maintain;

import cn.evnenia.anche.server.item.BaseResult;

import java.util.List;

public class MaintainServerListDto extends BaseResult {
	/**
	 * ModelId : 1b3d9045-75b6-4360-95e9-ff88a65c2104
	 */
	public String ModelId;
	public String M1ServicePrice;
	public String M2ServicePrice;
	public String PM25ServicePrice;

	public List<OilFiltersDto> PM25ACFilters;
	public List<OilFiltersDto> EngineOils;
	public List<OilFiltersDto> OilFilters;
	public List<OilFiltersDto> AirFilters;
	public List<OilFiltersDto> AirCondFilters;

}
