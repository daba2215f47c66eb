package com.quamelio.pengchat.custom.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows a bitmap fitted and centred in the view through its image matrix:
 * a base matrix fits the bitmap, a second matrix holds any shift or zoom on top of it.
 */
public class CropImageOps extends ImageView {
    protected Bitmap bitmap;
    private final Matrix baseMatrix = new Matrix();
    protected final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] values = new float[9];

    public CropImageOps(Context context) {
        super(context);
        // MATRIX lets setImageMatrix decide where the bitmap is drawn.
        setScaleType(ScaleType.MATRIX);
    }

    public CropImageOps(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /** Shows the bitmap fitted to the view; resetSupp drops any earlier shift or zoom. */
    public void setBitmap(Bitmap bitmap, boolean resetSupp) {
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
        if (resetSupp) {
            suppMatrix.reset();
        }
        fitBase();
        setImageMatrix(getImageViewMatrix());
    }

    public void clearImage() {
        bitmap = null;
        setImageBitmap(null);
    }

    /** The zoom on top of the fitted size; 1 when the bitmap is shown just fitted. */
    public float getScale() {
        suppMatrix.getValues(values);
        // Only the X scale is read, so suppMatrix must zoom both axes alike.
        return values[Matrix.MSCALE_X];
    }

    /** Moves the bitmap so that it is centred (or fills the view) on the asked axes. */
    public void center(boolean horizontal, boolean vertical) {
        if (bitmap == null) {
            return;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageViewMatrix().mapRect(rect);
        float deltaX = 0;
        float deltaY = 0;
        if (horizontal) {
            deltaX = delta(rect.left, rect.right, getWidth());
        }
        if (vertical) {
            deltaY = delta(rect.top, rect.bottom, getHeight());
        }
        suppMatrix.postTranslate(deltaX, deltaY);
        setImageMatrix(getImageViewMatrix());
    }

    private static float delta(float start, float end, int size) {
        float length = end - start;
        if (length < size) {
            // A side shorter than the view is centred. For example, start 0, length 60, size 100
            // gives +20. A longer side is only pulled back to close a gap at either end.
            return (size - length) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    protected Matrix getImageViewMatrix() {
        // The base fit comes first and suppMatrix then applies in view coordinates.
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    private void fitBase() {
        baseMatrix.reset();
        int w = getWidth();
        int h = getHeight();
        // Before layout the size is 0 and no fit is made; onLayout fits again once the size is
        // known.
        if (bitmap == null || w == 0 || h == 0) {
            return;
        }
        // For example, a 400x200 bitmap in a 200x200 view gets scale 0.5 and offset (0, 50).
        float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((w - bitmap.getWidth() * scale) / 2f, (h - bitmap.getHeight() * scale) / 2f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (bitmap != null) {
            fitBase();
            setImageMatrix(getImageViewMatrix());
        }
    }
}
