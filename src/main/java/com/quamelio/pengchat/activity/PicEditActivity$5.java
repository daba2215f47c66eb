package com.quamelio.pengchat.activity;

import java.util.concurrent.CountDownLatch;

/**
 * Worker step. It waits until the bitmap is set and centered on the handler thread, then starts
 * highlight setup. The highlight then reads the final image matrix.
 */
class PicEditActivity$5 implements Runnable {
    final PicEditActivity activity;

    PicEditActivity$5(PicEditActivity picEditActivity) {
        this.activity = picEditActivity;
    }

    @Override
    public void run() {

        final CountDownLatch countDownLatch = new CountDownLatch(1);
        this.activity.handler.post(new PicEditActivity$5$1(this, countDownLatch));

        try {
            countDownLatch.await();
            this.activity.highlightSetup.run();
        } catch (InterruptedException e) {
            // An interrupt while waiting ends the worker thread with a RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
