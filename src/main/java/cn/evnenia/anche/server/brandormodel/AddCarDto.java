package cn.evnenia.anche.server.brandormodel;

import cn.evnenia.anche.server.item.BaseResult;

/**
 * 执行数据添加完成
 */
public class AddCarDto extends BaseResult {
    /*
     * 接收:
     * Status
     */
}
