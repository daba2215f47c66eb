/*
 * Clears every check through resetSelection, then puts the back action on the bottom bar;
 * toggleSelection sets it on the action image at the first check.
 */
package com.quamelio.pengchat.activity.Fragment;

import android.view.View;

class ResetClickListener implements View.OnClickListener {
    final SelectPhotoFragment2 outer;

    ResetClickListener(SelectPhotoFragment2 selectPhotoFragment2) {
        outer = selectPhotoFragment2;
    }

    @Override
    public void onClick(View v) {
        outer.resetSelection();
        outer.bottomBar.setOnClickListener(outer.backListener);
    }
}
