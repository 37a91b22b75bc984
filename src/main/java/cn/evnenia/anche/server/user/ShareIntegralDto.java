/*
 * Result type that adds no fields of its own to BaseResult.
 */
package cn.evnenia.anche.server.user;

import cn.evnenia.anche.server.item.BaseResult;

public class ShareIntegralDto extends BaseResult{

}
