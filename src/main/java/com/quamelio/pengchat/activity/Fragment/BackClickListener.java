/*
 * Pops the photo fragment off the back stack through finishPicking; set on the bottom bar in
 * onCreateView and again after a reset.
 */
package com.quamelio.pengchat.activity.Fragment;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final SelectPhotoFragment2 outer;

    BackClickListener(SelectPhotoFragment2 selectPhotoFragment2) {
        outer = selectPhotoFragment2;
    }

    @Override
    public void onClick(View v) {
        outer.finishPicking();
    }
}
