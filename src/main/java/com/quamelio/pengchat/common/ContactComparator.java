package com.quamelio.pengchat.common;

import com.quamelio.pengchat.database.PengContacts;
import com.quamelio.pengchat.util.PinyinUtil;

import java.util.Comparator;

/**
 * Contacts whose pinyin head char contains "{" sort after all others. The rest sort by head char
 * only, so the order within one letter is not defined here.
 */
public class ContactComparator implements Comparator<PengContacts>
{

    @Override
    public int compare(PengContacts arg0, PengContacts arg1) {

        // A null on either side compares as equal, which leaves nulls unordered.
        if(arg0 == null || arg1 == null)
            return 0;

        if(PinyinUtil.getInitial(arg0.getPinyin()).contains("{") &&
                !PinyinUtil.getInitial(arg1.getPinyin()).contains("{")){
            return 1;
        }else if(!PinyinUtil.getInitial(arg0.getPinyin()).contains("{") &&
                PinyinUtil.getInitial(arg1.getPinyin()).contains("{")){
            return -1;
        }else {
            return PinyinUtil.getInitial(arg0.getPinyin())
                    .compareTo(PinyinUtil.getInitial(arg1.getPinyin()));
        }
    }

}
