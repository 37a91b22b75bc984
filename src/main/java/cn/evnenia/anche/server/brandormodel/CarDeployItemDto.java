/*
 * One configuration style holding name, price and id, all as strings.
 */
package cn.evnenia.anche.server.brandormodel;

public class CarDeployItemDto {
    public String Name;
    public String Price;
    public String Id;
}
