/*
 * Finishes the hosting activity; SelectAlbumFragment.initViews sets it on the close image, so
 * closing ends the activity rather than one screen.
 */
package com.quamelio.pengchat.activity.Fragment;

import android.view.View;

class AlbumCloseClickListener implements View.OnClickListener {
    final SelectAlbumFragment outer;

    AlbumCloseClickListener(SelectAlbumFragment selectAlbumFragment) {
        outer = selectAlbumFragment;
    }

    @Override
    public void onClick(View v) {
        outer.getActivity().finish();
    }
}
