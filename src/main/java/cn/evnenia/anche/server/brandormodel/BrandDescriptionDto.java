package cn.evnenia.anche.server.brandormodel;

import cn.evnenia.anche.server.item.BaseResult;

/**
 * 执行品牌描述
 */
public class BrandDescriptionDto extends BaseResult {
    /*
     * 接收:
     * Brand
     * -- Id
     * -- Name
     * -- Headword
     * -- ImageUrl
     * -- Description
     * Status
     */
    public CarBrandItemDto Brand;
}
