package cn.evnenia.anche.server.user;

//收藏的资讯
public class CollectNewsDto {
}
