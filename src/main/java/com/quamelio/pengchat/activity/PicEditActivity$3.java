package com.quamelio.pengchat.activity;

import android.content.Intent;
import android.view.View;

import com.quamelio.pengchat.activity.Fragment.SelectPhotoFragment;

/**
 * Opens the photo picker with mode and request code both 101. onActivityResult handles case 101.
 */
class PicEditActivity$3 implements View.OnClickListener {
    final PicEditActivity activity;

    PicEditActivity$3(PicEditActivity picEditActivity) {
        this.activity = picEditActivity;
    }

    @Override
    public void onClick(View v) {

        Intent intent = new Intent(this.activity, SelectPhotoFragment.class);
        intent.putExtra("request_mode_for_photo_select", 101);
        this.activity.startActivityForResult(intent, 101);

    }
}
