/*
 * Converts Chinese names to lowercase pinyin without tones, one character at a time, using
 * pinyin4j. toPinyin builds on toCode and capitalises the first letter that comes after any
 * leading '#' or '*'.
 */
package cn.evnenia.anche.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {

	/**
	 * The name spelled in lowercase pinyin without tones; other characters, such as a leading '#'
	 * or '*', stay as they are. For example "*上海" gives "*shanghai".
	 */
	public static String toCode(String name) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so these syllables come out in plain ASCII letters.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (char c : name.toCharArray()) {
			String[] spellings = null;
			try {
				spellings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (spellings != null && spellings.length > 0) {
				// A character with several readings takes the first; a character that is not
				// Chinese gets no spellings and is copied in lowercase.
				sb.append(spellings[0]);
			} else {
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}

	/** Like toCode, with the first letter in uppercase: "北京" gives "Beijing", "*上海" "*Shanghai". */
	public static String toPinyin(String name) {
		String code = toCode(name);
		int i = 0;
		while (i < code.length() && (code.charAt(i) == '#' || code.charAt(i) == '*')) {
			i++;
		}
		// An empty name, or one made only of '#' and '*', is returned unchanged.
		if (i == code.length()) {
			return code;
		}
		return code.substring(0, i) + Character.toUpperCase(code.charAt(i)) + code.substring(i + 1);
	}
}
