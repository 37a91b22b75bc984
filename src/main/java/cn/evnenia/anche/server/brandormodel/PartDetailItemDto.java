/*
 * A named group of parameters inside a configuration detail.
 */
package cn.evnenia.anche.server.brandormodel;

import java.util.List;

public class PartDetailItemDto {
    public List<ParamDto> Params;
    public String Name;
}
