package com.quamelio.pengchat.activity;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.quamelio.pengchat.custom.cropimage.HighlightView;

class PicEditActivity$6 implements Runnable {
    Matrix imageMatrix;
    float scale;
    final PicEditActivity activity;


    /**
     * Replaces any previous highlight with a centered square of 4/5 of the shorter side. Example:
     * 1000x750 gives 600x600 at (200, 75).
     */
    final void setupHighlight() {
        if (this.activity.highlight != null) {

            this.activity.cropImageView.removeHighlight(this.activity.highlight);
        }
        this.activity.highlight = new HighlightView(this.activity.cropImageView);
        int width = this.activity.bitmap.getWidth();
        int height = this.activity.bitmap.getHeight();
        Rect imageRect = new Rect(0, 0, width, height);
        int cropWidth = Math.min(width, height) * 4 / 5;

        int cropHeight = cropWidth;

        // The aspect ratio applies only when both values are nonzero, and the longer side keeps
        // its length. Example: 4:3 turns 600x600 into 600x450. The last setup argument fixes the
        // ratio while dragging.
        if (this.activity.aspectX != 0 && this.activity.aspectY != 0) {

            if (this.activity.aspectX > this.activity.aspectY) {
                cropHeight = cropWidth * this.activity.aspectY / this.activity.aspectX;
            } else {
                cropWidth = cropHeight * this.activity.aspectX / this.activity.aspectY;
            }
        }

        int x = (width - cropWidth) / 2;
        int y = (height - cropHeight) / 2;

        RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
        this.activity.highlight.setup(this.imageMatrix, imageRect, cropRect, this.activity.circleCrop, this.activity.aspectX != 0 && this.activity.aspectY != 0);
        this.activity.cropImageView.addHighlight(this.activity.highlight);
    }


    PicEditActivity$6(PicEditActivity arg1) {
        this.activity=arg1;
        this.scale = 1.0f;
    }

    @Override
    public void run() {
        // The matrix is captured on the calling thread; the view changes run via the handler.
        this.imageMatrix = this.activity.cropImageView.getImageMatrix();
        this.scale = 1.0f / this.scale;
        this.activity.handler.post(new PicEditActivity$6$1(this));
    }
}
