package com.quamelio.pengchat.activity;

import android.graphics.Bitmap;

/**
 * Writes the cropped bitmap to scaledPath on the handler thread, after saveCrop has finished the
 * activity.
 */
class PicEditActivity$7 implements Runnable {
    final PicEditActivity activity;
    private final Bitmap newBitmap;

    PicEditActivity$7(PicEditActivity picEditActivity, Bitmap arg2) {
        this.activity = picEditActivity;
        this.newBitmap = arg2;
    }

    @Override
    public void run() {

        this.activity.saveBitmap(this.newBitmap, this.activity.scaledPath);

    }
}
