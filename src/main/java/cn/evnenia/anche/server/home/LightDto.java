/*
 * Response that lists lights as plain strings, along with the inherited status.
 */
package cn.evnenia.anche.server.home;

import cn.evnenia.anche.server.item.BaseResult;

import java.util.List;

public class LightDto extends BaseResult {
	public List<String> Lights;
}
