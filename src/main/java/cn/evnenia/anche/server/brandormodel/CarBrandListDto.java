package cn.evnenia.anche.server.brandormodel;

import cn.evnenia.anche.server.item.BaseResult;

import java.util.List;

/**
 * 查询车辆品牌列表
 */
public class CarBrandListDto extends BaseResult{
    /**
     * 接收:
     * Id string 品牌Id
     * Name string 品牌名称
     * Headword string 品牌首字母（如：B）
     * ImageUrl string LOGO
     * Description string 描述信息
     * Status Dto 状态（Desc 描述;IsSuccess 是否成功;PageSize 每页记录数;PageCount
     * 总页数;PageIndex 当前页;）
     */
    public List<CarBrandItemDto> Brands;
}
