/*
 * Brand entry filled from JSON fields, whose ListItem methods read none of those fields, returning
 * 0 for the default icon and null for the icon URL, item id and name.
 */
package cn.evnenia.anche.server.brandormodel;

import cn.evnenia.anche.base.ListItem;

public class CarBrandItemDto implements ListItem {
    public String Description;
    public String ImageUrl;
    public String Name;
    public String Headword;
    public String Id;

    @Override
    public int getDefaultIcon() {
        return 0;
    }

    public String getIconUrl() {
        return null;
    }

    public String getItemId() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }
}
