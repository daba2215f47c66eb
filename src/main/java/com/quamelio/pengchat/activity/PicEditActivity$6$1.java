package com.quamelio.pengchat.activity;

/**
 * Builds the highlight and redraws. A lone highlight is selected, which is what lets saveCrop
 * proceed.
 */
class PicEditActivity$6$1 implements Runnable {
    final PicEditActivity$6 setupTask;

    PicEditActivity$6$1(PicEditActivity$6 picEditActivity$6Arg) {
        this.setupTask = picEditActivity$6Arg;
    }

    @Override
    public void run() {
        this.setupTask.setupHighlight();
        this.setupTask.activity.cropImageView.invalidate();


        if (this.setupTask.activity.cropImageView.highlightViews.size() == 1) {
            this.setupTask.activity.selectedHighlight = this.setupTask.activity.cropImageView.highlightViews.get(0);
            this.setupTask.activity.selectedHighlight.setFocus(true);
        }
    }
}
