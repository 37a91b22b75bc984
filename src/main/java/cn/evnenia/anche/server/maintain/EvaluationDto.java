/*
 * Response with no fields of its own, so it carries only the inherited status.
 */
package cn.evnenia.anche.server.maintain;

import cn.evnenia.anche.server.item.BaseResult;

public class EvaluationDto extends BaseResult {}
