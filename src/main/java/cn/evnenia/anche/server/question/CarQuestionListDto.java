/*
 * Response that lists car questions under Questions, along with the inherited status.
 */
package cn.evnenia.anche.server.question;

import cn.evnenia.anche.server.item.BaseResult;

import java.util.List;

public class CarQuestionListDto extends BaseResult {
	public List<CarQuestionItemDto> Questions;
}
