package cn.evnenia.anche.server.brandormodel;

/**
 * 车智车辆品牌查询结果项
 */
public class NewCarBrandItemDtom {
    /**
     * 接收:
     * Id : 品牌Id
     * HeadWord : 首字母
     * BrandName: 品牌名称
     * UpdateTime : 更新时间
     * ImageUrl : 品牌图
     */
    public String UpdateTime;
    public String Id;
    public String ImageUrl;
    public String BrandName;
    /**
     * The key is HeadWord with a capital W, unlike Headword in CarBrandItemDto. Gson matches names
     * case-sensitively.
     */
    public String HeadWord;
}
