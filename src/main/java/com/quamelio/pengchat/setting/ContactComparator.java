/*
 * Sorts ContactItem entries by sort letters, placing entries whose letters contain "#" last; the
 * raw compare casts both arguments to ContactItem.
 */
package com.quamelio.pengchat.setting;

import com.quamelio.pengchat.model.ContactItem;

import java.util.Comparator;

public class ContactComparator implements Comparator{ 
    // entries whose sort letters contain "#" go after all others
    public int compareContacts(ContactItem p1, ContactItem p2){
    	if (p1.getSortLetter().contains("#") && !p2.getSortLetter().contains("#")) {
    		return 1;
    	}else if(!p1.getSortLetter().contains("#") && p2.getSortLetter().contains("#")){
    		return -1;
    	} else {
    		// When both or neither contain "#", this is ordinary case-sensitive String order, so
    		// "A" comes before "B" and "#1" before "#2".
    		return p1.getSortLetter().compareTo(p2.getSortLetter());
    	}
    }
    @Override
    public int compare(Object o1, Object o2) {
    	return compareContacts((ContactItem) o1, (ContactItem) o2); 
    } 

}
