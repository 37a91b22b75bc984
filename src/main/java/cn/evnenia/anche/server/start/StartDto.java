/*
 * Result carrying a single uri string beyond what BaseResult holds.
 */
package cn.evnenia.anche.server.start;

import cn.evnenia.anche.server.item.BaseResult;

public class StartDto extends BaseResult {
	public String uri;
}
