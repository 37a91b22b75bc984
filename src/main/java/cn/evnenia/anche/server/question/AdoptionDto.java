/*
 * Response with no fields of its own, carrying only the inherited status.
 */
package cn.evnenia.anche.server.question;

import cn.evnenia.anche.server.item.BaseResult;

public class AdoptionDto extends BaseResult {

}
