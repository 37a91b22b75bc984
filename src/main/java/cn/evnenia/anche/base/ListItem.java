/*
 * Adds a default icon, as an int, to the name that NamedItem provides.
 */
package cn.evnenia.anche.base;

/**
 * A list entry with a display name and a default icon.
 */
public interface ListItem extends NamedItem {
	public int getDefaultIcon();
}
