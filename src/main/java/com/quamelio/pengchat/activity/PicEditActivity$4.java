package com.quamelio.pengchat.activity;

import android.view.View;

/**
 * Save button. saveCrop ignores taps with no selected highlight or a save in progress.
 */
class PicEditActivity$4 implements View.OnClickListener {
    final PicEditActivity activity;

    PicEditActivity$4(PicEditActivity picEditActivity) {
        this.activity = picEditActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.saveCrop();
    }
}
