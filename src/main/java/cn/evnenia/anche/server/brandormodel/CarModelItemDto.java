/*
 * Model entry filled from JSON fields, with price and update time kept as strings. Like the brand
 * entry, its ListItem methods read none of the fields and return 0 for the default icon and null
 * for the icon URL, item id and name.
 */
package cn.evnenia.anche.server.brandormodel;

import cn.evnenia.anche.base.ListItem;

public class CarModelItemDto implements ListItem {
    public String ImageUrl;
    public String MTBrandId;
    public String SeriesName;
    public String HideInPrice;
    public String UpdateTime;
    public String ModelName;
    public String Price;
    public String BrandName;
    public String Id;
    public String FactoryName;
    public String BrandId;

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
