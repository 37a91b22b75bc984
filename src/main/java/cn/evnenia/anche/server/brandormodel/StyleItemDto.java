/*
 * One series entry with ids, series and model names, and update time.
 */
package cn.evnenia.anche.server.brandormodel;

public class StyleItemDto {
    public String MTSeriesId;
    public String SeriesName;
    public String Id;
    public String ModelName;
    public String UpdateTime;
}
