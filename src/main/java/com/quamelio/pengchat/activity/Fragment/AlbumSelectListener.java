/*
 * Receives the picked album's folder name and all its image paths.
 */
package com.quamelio.pengchat.activity.Fragment;

import java.util.List;

public interface AlbumSelectListener {
    void onAlbumSelected(String albumName, List<String> paths);
}
