package com.quamelio.pengchat.common;

import com.quamelio.pengchat.data.ContryCodeData;

import java.util.Comparator;

/**
 * Sort keys containing "#" go last; all other keys sort in plain String order.
 */
public class ContryCodeComparator implements Comparator<ContryCodeData>{

    @Override
    public int compare(ContryCodeData arg0, ContryCodeData arg1) {

        // A null sort key throws a NullPointerException here.
        if(arg0.getSortKey().contains("#") &&
                !arg1.getSortKey().contains("#")){
            return 1;
        }else if(!arg0.getSortKey().contains("#") &&
                arg1.getSortKey().contains("#")){
            return -1;
        }else {

            return arg0.getSortKey().compareTo(arg1.getSortKey());
        }
    }

}
