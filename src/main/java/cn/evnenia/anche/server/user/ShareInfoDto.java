/*
 * Share data as strings: image, link, detail text and title.
 */
package cn.evnenia.anche.server.user;

public class ShareInfoDto {
	
	public String Image;
	public String Link;
	public String Detail;
	public String Title;
}
