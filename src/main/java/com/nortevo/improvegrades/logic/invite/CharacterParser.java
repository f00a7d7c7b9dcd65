/*
 * Converts text to toneless lowercase pinyin through one shared pinyin4j output format, which the
 * private constructor sets up once.
 */
package com.nortevo.improvegrades.logic.invite;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j）。ContactsAsyncTask 取结果的首字母作联系人的排序字母。
 */
public class CharacterParser {

	private static CharacterParser parser = null;

	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	/**
	 * Synchronized so that two threads calling first at the same time cannot create two instances;
	 * later calls return the same parser.
	 */
	public static synchronized CharacterParser getInstance() {
		if (parser == null)
			parser = new CharacterParser();
		return parser;
	}

	/**
	 * 返回拼写：汉字换成不带声调的小写拼音（多音字由 pinyin4j 选读音），其他字符原样保留，如"张三a"为"zhangsana"。
	 * 
	 * @param chs
	 *            姓名
	 * @return 拼音
	 */
	public String getSelling(String chs) {
		try {
			// The empty separator joins the syllables with nothing in between.
			return PinyinHelper.toHanYuPinyinString(chs, format, "", true);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// If pinyin4j rejects the format combination, the input is returned unchanged.
			return chs;
		}
	}
}
