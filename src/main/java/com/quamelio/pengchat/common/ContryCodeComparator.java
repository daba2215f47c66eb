/*
 * Orders items by sort letter; any letter containing "#" goes after the rest, and the others are
 * compared as strings.
 */
package com.quamelio.pengchat.common;

import com.quamelio.pengchat.model.ContactItem;

import java.util.Comparator;

public class ContryCodeComparator implements Comparator<ContactItem>{

    @Override
    public int compare(ContactItem left, ContactItem right) {

        // Both items and their sort letters must be non-null. Example: "#" against "A" returns 1.
        if(left.getSortLetter().contains("#") &&
                !right.getSortLetter().contains("#")){
            return 1;
        }else if(!left.getSortLetter().contains("#") &&
                right.getSortLetter().contains("#")){
            return -1;
        }else {

            return left.getSortLetter().compareTo(right.getSortLetter());
        }
    }

}
