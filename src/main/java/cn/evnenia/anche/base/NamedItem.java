/*
 * Declares the contract for items that can report a display name.
 */
package cn.evnenia.anche.base;

public interface NamedItem {
	public String getName();
}
