/*
 * Converts Chinese text to toneless lowercase pinyin with pinyin4j, and derives sort keys and
 * initials from it. It also holds small string helpers for the last character, literal null
 * strings and removing separators. getSortKey builds on toPinyin; the other methods stand alone.
 */
package com.quamelio.pengchat.util;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil {
    /**
     * Throws on null text, and empty text gives an empty string. Non-Chinese characters are copied
     * unchanged, and ü is written as v; for example, 张a gives zhanga.
     */
    public static String toPinyin(String text) {
        char[] chars = text.toCharArray();
        String[] pinyins = new String[chars.length];
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        String result = "";
        int length = chars.length;
        int i = 0;
        while (i < length) {
            try {
                // Only characters in the range U+4E00 to U+9FA5 are converted; for a character
                // with several readings the first one is taken, one with none is kept as it is.
                if (Character.toString(chars[i]).matches("[\\u4E00-\\u9FA5]+")) {
                    String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(chars[i], format);
                    result = result + (pinyinArray != null && pinyinArray.length > 0 ? pinyinArray[0] : Character.toString(chars[i]));
                } else {
                    result = result + Character.toString(chars[i]);
                }
                i += 1;
            } catch (BadHanyuPinyinOutputFormatCombination badFormat) {
                // A format error stops the loop and returns the pinyin built so far.
                badFormat.printStackTrace();
                break;
            }
        }
        return result;
    }

    /**
     * Returns the whole lowercased pinyin, or # when its first character is not an ASCII letter:
     * 张三 gives zhangsan and 3rd gives #. Empty text gives an empty string, because an empty first
     * letter does not match the one-character pattern.
     */
    public static String getSortKey(String text) {
        String pinyin = toPinyin(text).toLowerCase();
        String firstLetter = "";
        boolean matched = TextUtils.isEmpty(pinyin);
        if (!matched) {
            firstLetter = pinyin.substring(0, 1);
        }
        matched = firstLetter.matches("[^A-Za-z]");
        if (matched) {
            pinyin = "#";
        }
        if (pinyin != null) {
            return pinyin;
        }
        return "#";
    }

    /**
     * Looks only at the first character, using pinyin4j's default format, and uppercases the first
     * letter of its first reading; 李 gives L and bob gives B. Empty text throws.
     */
    public static String getInitial(String text) {
        char c = text.charAt(0);
        String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(c);
        String str = "";
        String result;
        if (pinyinArray != null) {
            String pinyin = pinyinArray[0];
            char first = pinyin.charAt(0);
            result = str + first;
        } else {
            result = str + c;
        }
        return result.toUpperCase();
    }

    /**
     * abc gives c; null or empty text gives an empty string.
     */
    public static String getLastChar(String text) {
        if ((text != null) && (text.length() >= 1)) {
            int start = text.length();
            int end = text.length();
            return text.substring(start - 1, end);
        }
        return "";
    }

    /**
     * Maps the literal string null, in any letter case, to an empty string; a real null or an
     * empty string is returned unchanged.
     */
    public static String nullToEmpty(String text) {
        boolean bool = TextUtils.isEmpty(text);
        if (!bool) {
            bool = text.equalsIgnoreCase("null");
            if (bool) {
                return "";
            }
        }
        return text;
    }

    /**
     * a-b c gives abc; null or empty input is returned as is.
     */
    public static String removeSpacesAndDashes(String text) {
        if (!TextUtils.isEmpty(text)) {
            return text.replace(" ", "").replace("-", "");
        }
        return text;
    }
}
