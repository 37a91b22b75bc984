/*
 * One named parameter value, where GroupId is numeric and the rest are strings.
 */
package cn.evnenia.anche.server.brandormodel;

public class ParamDto {
    public String Col;
    public int GroupId;
    public String Name;
    public String Value;
    public String GroupName;
}
