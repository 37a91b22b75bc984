/*
 * Reply grouping model entries by factory under the key Factorys.
 */
package cn.evnenia.anche.server.brandormodel;

import cn.evnenia.anche.server.item.BaseResult;

import java.util.List;

/**
 * 查询车辆品牌下型号列表
 */
public class CarModelListDto extends BaseResult {
    public List<CarFactorysDto> Factorys;
}
