/*
 * Runs the shared instance from getInstance over whole strings and compares full results, so any
 * change to spacing or case in the non-Chinese parts fails too.
 */
package com.garrobex.filesharedbrowser.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Chinese characters become toneless lower-case pinyin, read as words where pinyin4j knows the
 * word; Latin letters, digits, spaces and other signs stay as they are.
 */
public class CharacterParserTest {
    private final CharacterParser parser = CharacterParser.getInstance();

    @Test
    public void mixedTextKeepsWhatIsNotChinese() {
        assertEquals("zhangsanAbc 12-x", parser.getSpelling("张三Abc 12-x"));
        assertEquals("3lvcha", parser.getSpelling("3绿茶"));
        assertEquals("Zoe", parser.getSpelling("Zoe"));
        assertEquals("", parser.getSpelling(""));
    }

    @Test
    public void wordsTakeTheirOwnReading() {
        // In each pair, one character's reading inside the word differs from its usual reading on
        // its own.
        assertEquals("chongqing", parser.getSpelling("重庆"));
        assertEquals("yinhang", parser.getSpelling("银行"));
    }
}
