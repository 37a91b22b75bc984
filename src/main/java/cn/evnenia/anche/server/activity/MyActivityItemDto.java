/*
 * One of the user's activity entries: the nested activity plus the user's details, status and used
 * score, all as strings.
 */
package cn.evnenia.anche.server.activity;

public class MyActivityItemDto {
    public ActivityItemDto Activity;
    public String Status;
    public String UserMobile;
    public String UserName;
    public String UserId;
    public String Address;
    public String ActivityId;
    public String UseScore;
    public String Id;
    public String ActivityName;
    public String CreateTime;
}
