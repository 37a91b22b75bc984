/*
 * Reply for one model's configurations: type, factory and fuel strings, with the style entries
 * listed.
 */
package cn.evnenia.anche.server.brandormodel;

import cn.evnenia.anche.server.item.BaseResult;

import java.util.List;

/**
 * 查询品牌型号子配置列表
 */
public class CarDeployDto extends BaseResult{
    public String Type;
    public String Factory;
    public String Fuel;
    public List<CarDeployItemDto> Styles;
}
