/*
 * Reply listing brand entries under the key AMTBrands.
 */
package cn.evnenia.anche.server.brandormodel;

import cn.evnenia.anche.server.item.BaseResult;

import java.util.List;

public class NewCarBrandDto extends BaseResult {
    public List<NewCarBrandItemDtom> AMTBrands;
}
