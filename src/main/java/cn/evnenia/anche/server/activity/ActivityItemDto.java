/*
 * Plain holder for one activity entry, where every field, times and score included, is a string.
 */
package cn.evnenia.anche.server.activity;

public class ActivityItemDto {
    public String ImageUrl;
    public String Score;
    public String Title;
    public String Content;
    public String StartTime;
    public String EndTime;
    public String Url;
    public String Id;
    public String CreateTime;
}
