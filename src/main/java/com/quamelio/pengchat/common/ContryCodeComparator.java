package com.quamelio.pengchat.common;

import com.quamelio.pengchat.model.ContactItem;

import java.util.Comparator;

/**
 * Sort keys containing "#" go last; all other keys sort in plain String order.
 */
public class ContryCodeComparator implements Comparator<ContactItem>{

    @Override
    public int compare(ContactItem arg0, ContactItem arg1) {

        // A null sort key throws a NullPointerException here.
        if(arg0.getSortLetter().contains("#") &&
                !arg1.getSortLetter().contains("#")){
            return 1;
        }else if(!arg0.getSortLetter().contains("#") &&
                arg1.getSortLetter().contains("#")){
            return -1;
        }else {

            return arg0.getSortLetter().compareTo(arg1.getSortLetter());
        }
    }

}
