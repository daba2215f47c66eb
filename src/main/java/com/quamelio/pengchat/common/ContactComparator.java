/*
 * Orders contacts by the initial that PinyinUtil derives from each contact's pinyin, and places
 * any initial containing "{" after all the others.
 */
package com.quamelio.pengchat.common;

import com.quamelio.pengchat.database.PengContacts;
import com.quamelio.pengchat.util.PinyinUtil;

import java.util.Comparator;

public class ContactComparator implements Comparator<PengContacts>
{

    @Override
    public int compare(PengContacts left, PengContacts right) {

        // A null on either side counts as equal, so nulls are not moved.
        if(left == null || right == null)
            return 0;

        // Example: initials "{" and "B" return 1, so the "{" contact sorts after "B"; when both or
        // neither contain "{", plain compareTo decides.
        if(PinyinUtil.getInitial(left.getPinyin()).contains("{") &&
                !PinyinUtil.getInitial(right.getPinyin()).contains("{")){
            return 1;
        }else if(!PinyinUtil.getInitial(left.getPinyin()).contains("{") &&
                PinyinUtil.getInitial(right.getPinyin()).contains("{")){
            return -1;
        }else {
            return PinyinUtil.getInitial(left.getPinyin())
                    .compareTo(PinyinUtil.getInitial(right.getPinyin()));
        }
    }

}
