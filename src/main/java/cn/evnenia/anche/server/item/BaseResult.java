/*
 * Abstract base that gives every response type a shared public Status field.
 */
package cn.evnenia.anche.server.item;

import cn.evnenia.anche.server.StatusDto;

public abstract class BaseResult {
	public StatusDto Status;
}
