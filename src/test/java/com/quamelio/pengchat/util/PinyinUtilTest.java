/*
 * Checks PinyinUtil: Chinese names become lowercase pinyin keys, Latin names are lowercased, a
 * leading digit gives "#", and getInitial returns the uppercase first letter.
 */
package com.quamelio.pengchat.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinyinUtilTest {
    @Test
    public void sortKeysAndInitialsAsContactListsUseThem() {
        assertEquals("zhangsan", PinyinUtil.getSortKey("张三"));
        assertEquals("#", PinyinUtil.getSortKey("1abc"));
        assertEquals("bob", PinyinUtil.getSortKey("Bob"));
        // A character that gets no pinyin is kept unchanged in the key after the converted part.
        assertEquals("zhang\u4e06", PinyinUtil.getSortKey("张\u4e06"));
        assertEquals("Z", PinyinUtil.getInitial("张三"));
        assertEquals("A", PinyinUtil.getInitial("abc"));
    }
}
