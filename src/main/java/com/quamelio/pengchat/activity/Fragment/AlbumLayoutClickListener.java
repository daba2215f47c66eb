/*
 * Finishes the hosting activity when the album screen's title bar is tapped;
 * SelectAlbumFragment.initViews sets it on that bar.
 */
package com.quamelio.pengchat.activity.Fragment;

import android.view.View;

class AlbumLayoutClickListener implements View.OnClickListener {
    final SelectAlbumFragment outer;

    AlbumLayoutClickListener(SelectAlbumFragment selectAlbumFragment) {
        outer = selectAlbumFragment;
    }

    @Override
    public void onClick(View v) {
        outer.getActivity().finish();
    }
}
