/*
 * Reports a tapped album, by the folder name shown in its cell, to the album fragment's listener
 * with that folder's full path list from albumPaths; without a listener the tap is only logged.
 */
package com.quamelio.pengchat.activity.Fragment;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class AlbumItemClickListener implements AdapterView.OnItemClickListener {
    final AlbumLoadTask outer;

    AlbumItemClickListener(AlbumLoadTask albumLoadTask) {
        outer = albumLoadTask;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(outer.outer.TAG, "onItemClick");
        if (outer.outer.listener != null) {
            AlbumViewHolder holder = (AlbumViewHolder) view.getTag();
            String name = holder.nameText.getText().toString();
            outer.outer.listener.onAlbumSelected(name, outer.outer.albumPaths.get(name));
        }
    }
}
