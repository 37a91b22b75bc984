/*
 * One factory's name with two lists of model entries, Models and MTSeries.
 */
package cn.evnenia.anche.server.brandormodel;

import java.util.List;

public class CarFactorysDto {
    public String FactoryName;
    public List<CarModelItemDto> Models;
    public List<CarModelItemDto> MTSeries;
}
