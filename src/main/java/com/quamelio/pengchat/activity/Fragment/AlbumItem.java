/*
 * One album cell: folder name, total image count, and preview paths, up to four as AlbumLoadTask
 * fills them.
 */
package com.quamelio.pengchat.activity.Fragment;

import java.util.ArrayList;

class AlbumItem {
    public String name;
    public int count;
    public ArrayList<String> paths = new ArrayList<String>();


}
