package cn.evnenia.anche.server.brandormodel;

import cn.evnenia.anche.server.item.BaseResult;

import java.util.List;

/**
 * 车智车辆品牌下车系查询
 */
public class StylesDto extends BaseResult{
    /**
     * 接收:
     * AMTModels- MTSeriesId : 车智车辆品牌Id
     * AMTModels- SeriesName : 车智车辆品牌名
     * AMTModels- Id : 车辆车系Id
     * AMTModels- ModelName : 车辆车系名
     * AMTModels- UpdateTime : 更新时间
     * Status : (Desc 描述;IsSuccess 是否成功;PageSize 每页记录数;PageCount
     * 总页数;PageIndex 当前页;)
     */
    public List<StyleItemDto> AMTModels;
}
