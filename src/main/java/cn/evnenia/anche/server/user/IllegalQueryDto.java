/*
 * A BaseResult that wraps the violation query result in Violation.
 */
package cn.evnenia.anche.server.user;

import cn.evnenia.anche.server.item.BaseResult;

public class IllegalQueryDto extends BaseResult{
	public IllegalQueryListDto Violation;
}
