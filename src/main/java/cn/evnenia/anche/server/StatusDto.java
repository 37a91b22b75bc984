/*
 * Plain holder for a reply status: outcome, error code and message, and paging counts.
 */
package cn.evnenia.anche.server;

public class StatusDto {
    public String Desc;
    public String IsSuccess;
    public int PageSize;
    public int PageCount;
    public int PageIndex;
    public String ErrCode;
    public String ErrMsg;
}
