package com.quamelio.pengchat.activity;

import android.view.View;

/**
 * Tapping the title bar closes the editor, the same as back.
 */
class PicEditActivity$2 implements View.OnClickListener {
    final PicEditActivity activity;

    PicEditActivity$2(PicEditActivity picEditActivity) {
        this.activity = picEditActivity;
    }

    @Override
    public void onClick(View View) {
        this.activity.finish();
    }
}
