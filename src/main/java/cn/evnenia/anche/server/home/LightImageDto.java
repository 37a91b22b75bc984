/*
 * Response that carries a single light picture string and the inherited status.
 */
package cn.evnenia.anche.server.home;

import cn.evnenia.anche.server.item.BaseResult;

public class LightImageDto extends BaseResult {
	public String LightPic;
}
