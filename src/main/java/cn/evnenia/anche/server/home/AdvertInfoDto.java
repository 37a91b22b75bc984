package cn.evnenia.anche.server.home;

/*
 * 广告
 */
public class AdvertInfoDto {

}
