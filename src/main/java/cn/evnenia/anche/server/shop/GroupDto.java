/*
 * Groups products under one category name, holding its ProdDto list.
 */
package cn.evnenia.anche.server.shop;

import java.util.List;

public class GroupDto {
	public String ProdId;
	public String CatName;
	public List<ProdDto> Prods;
}
