/*
 * Holds an order's Id and FactoryName as plain public strings.
 */
package cn.evnenia.anche.server.maintain;

public class OrederResultDto {
	public String Id;
	public String FactoryName;
}
