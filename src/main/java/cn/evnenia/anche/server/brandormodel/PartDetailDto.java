/*
 * Reply for one configuration's detail: its id, name, model and price, plus grouped parameters.
 */
package cn.evnenia.anche.server.brandormodel;

import cn.evnenia.anche.server.item.BaseResult;

import java.util.List;

public class PartDetailDto extends BaseResult {
    public List<PartDetailItemDto> Groups;
    public String Id;
    public String Name;
    public String ModelName;
    public String ModelId;
    public String Price;
}
