/*
 * Holder of one fixed intent key and ten static strings that other screens can change; nothing
 * here sets them.
 */
package cn.evnenia.anche.base;

/**
 * Keys shared by the maintenance screens. The product types are taken from the server lists at
 * run time, and the chosen product ids are kept here until the order is sent.
 */
public class IntentKeys {
	public static final String MAINTAIN_TYPE = "maintain_type";

	/**
	 * Null until assigned at run time; being static, the values last as long as the process.
	 */
	public static String OIL;
	public static String OIL_FILTER;
	public static String ARI_FILTER;
	public static String AC_FILTER;
	public static String PM25;

	public static String OIL_ID;
	public static String OIL_FILTER_ID;
	public static String ARI_FILTER_ID;
	public static String AC_FILTER_ID;
	public static String PM25_ID;
}
