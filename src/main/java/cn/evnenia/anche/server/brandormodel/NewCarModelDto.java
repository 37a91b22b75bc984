/*
 * Reply with the same factory-grouped model shape as the model list.
 */
package cn.evnenia.anche.server.brandormodel;

import cn.evnenia.anche.server.item.BaseResult;

import java.util.List;

public class NewCarModelDto extends BaseResult {
    public List<CarFactorysDto> Factorys;
}
