package com.quamelio.pengchat.activity;

import android.graphics.Bitmap;

import com.quamelio.pengchat.custom.cropimage.CropImageOps;

import java.util.concurrent.CountDownLatch;

/**
 * Runs on the handler thread. countDown must be reached, or the worker waiting on the latch blocks
 * indefinitely.
 */
class PicEditActivity$5$1 implements Runnable {
    final PicEditActivity$5 parent;
    final CountDownLatch latch;

    PicEditActivity$5$1(PicEditActivity$5 param, CountDownLatch countDownLatch) {
        this.parent = param;
        this.latch = countDownLatch;
    }

    @Override
    public void run() {

        Bitmap b = this.parent.activity.bitmap;
        if (b != this.parent.activity.bitmap && b != null) {

            ((CropImageOps) this.parent.activity.cropImageView).setBitmap(b, true);
            this.parent.activity.bitmap.recycle();

            this.parent.activity.bitmap = b;
        }
        // Recenters only when the view scale is exactly 1.0.
        if (this.parent.activity.cropImageView.getScale() == 1.0F) {

            ((CropImageOps) this.parent.activity.cropImageView).center(true, true);
        }
        this.latch.countDown();
    }
}
