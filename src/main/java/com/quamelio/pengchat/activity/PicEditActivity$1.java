package com.quamelio.pengchat.activity;

import android.view.View;

/**
 * Back arrow closes the editor without setting a result.
 */
class PicEditActivity$1 implements View.OnClickListener {
    final PicEditActivity activity;

    PicEditActivity$1(PicEditActivity picEditActivity) {
        this.activity = picEditActivity;
    }

    @Override
    public void onClick(View View) {
        this.activity.finish();
    }
}
