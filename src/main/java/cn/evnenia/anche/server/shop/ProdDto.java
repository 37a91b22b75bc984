package cn.evnenia.anche.server.shop;

public class ProdDto {
	public String Id;//项目id
	public String ProdName;//项目名称
	public String ProdDetail;//项目详细信息
	/**
	 * Price is kept as text, so parse it before comparing or summing.
	 */
	public String MinPrice;// 最小项目价格
	public String CatName;// 分组类型名称
}
