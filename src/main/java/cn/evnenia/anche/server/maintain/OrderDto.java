/*
 * Response whose only own field, NotFoundCar, is a string rather than a boolean.
 */
package cn.evnenia.anche.server.maintain;

import cn.evnenia.anche.server.item.BaseResult;

public class OrderDto extends BaseResult {
	/**
	 * true
	 */
	public String NotFoundCar;
}
