/*
 * Wraps pinyin4j's PinyinHelper in a shared single instance with one fixed output format.
 * getSpelling joins the pinyin of each Chinese character with no separator and keeps other
 * characters as they are, so for example "中文" becomes "zhongwen".
 */
package com.garrobex.filesharedbrowser.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns Chinese characters into their pinyin (lower case, no tone marks, "v" for ü); every other
 * character stays as it is.
 */
public class CharacterParser {
    private static final CharacterParser instance = new CharacterParser();
    /**
     * The format is shared by every call and never changed after the constructor.
     */
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static CharacterParser getInstance() {
        return instance;
    }

    public String getSpelling(String text) {
        try {
            // The empty separator joins syllables directly, and true keeps characters that have no
            // pinyin.
            return PinyinHelper.toHanYuPinyinString(text, format, "", true);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // The format is fixed, so the checked exception is rethrown unchecked instead of being
            // declared to callers.
            throw new IllegalStateException(e);
        }
    }
}
