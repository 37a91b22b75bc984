/*
 * Adds no fields to BaseResult; the coupon exchange request uses it as its response type.
 */
package cn.evnenia.anche.server;

import cn.evnenia.anche.server.item.BaseResult;

public class UnifiedDataDto extends BaseResult{

}
