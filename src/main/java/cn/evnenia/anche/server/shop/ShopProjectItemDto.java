package cn.evnenia.anche.server.shop;

public class ShopProjectItemDto {
		  public String Id; // 项目Id
		  public String ItemName; // 项目名称
		  public String ItemDetail; // 项目详细描述
		  /**
		   * Both prices are text, so parse them before working out a discount.
		   */
		  public String RealPrice; // 实际价格
		  public String OrigPrice; // 原价

}
