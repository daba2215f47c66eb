package com.quamelio.pengchat.custom.cropimage;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The crop box over a CropImageView. The box is kept in bitmap coordinates and drawn through the
 * view's image matrix; the user moves it by dragging inside it and resizes it by dragging an edge.
 */
public class HighlightView {
    /**
     * These are bit flags. GROW values combine for a corner, e.g. GROW_LEFT|GROW_TOP = 5, while
     * MOVE is only ever returned alone.
     */
    static final int NONE = 0;
    static final int GROW_LEFT = 1;
    static final int GROW_RIGHT = 2;
    static final int GROW_TOP = 4;
    static final int GROW_BOTTOM = 8;
    static final int MOVE = 16;
    /**
     * In bitmap pixels, because grow compares it against cropRect.
     */
    private static final float MIN_SIZE = 25f;

    private final CropImageView view;
    /**
     * Set by setup and again by CropImageView on each layout.
     */
    final Matrix matrix = new Matrix();
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private boolean circle;
    private boolean keepAspect;
    private float aspect;
    private boolean focused;
    private final Paint dimPaint = new Paint();
    private final Paint outlinePaint = new Paint();

    public HighlightView(CropImageView view) {
        this.view = view;
        dimPaint.setColor(0x99000000);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3f);
        outlinePaint.setAntiAlias(true);
    }

    /**
     * imageMatrix maps bitmap to view coordinates, imageRect is the whole bitmap and cropRect the
     * first box; with keepAspect the box keeps its width/height ratio when resized.
     */
    public void setup(Matrix imageMatrix, Rect imageRect, RectF cropRect, boolean circle, boolean keepAspect) {
        this.matrix.set(imageMatrix);
        this.imageRect.set(imageRect);
        this.cropRect.set(cropRect);
        this.circle = circle;
        this.keepAspect = keepAspect;
        // The ratio is taken once, from the first box.
        this.aspect = cropRect.width() / cropRect.height();
    }

    public void setFocus(boolean focused) {
        this.focused = focused;
        view.invalidate();
    }

    /** The box in bitmap coordinates. */
    public Rect getCropRect() {
        // Each edge is rounded to the nearest bitmap pixel.
        return new Rect(Math.round(cropRect.left), Math.round(cropRect.top),
                Math.round(cropRect.right), Math.round(cropRect.bottom));
    }

    private RectF drawRect() {
        RectF box = new RectF(cropRect);
        matrix.mapRect(box);
        return box;
    }

    void draw(Canvas canvas) {
        RectF box = drawRect();
        if (focused) {
            int w = view.getWidth();
            int h = view.getHeight();
            // Four strips around the box, not overlapping, dim everything outside it.
            canvas.drawRect(0, 0, w, box.top, dimPaint);
            canvas.drawRect(0, box.bottom, w, h, dimPaint);
            canvas.drawRect(0, box.top, box.left, box.bottom, dimPaint);
            canvas.drawRect(box.right, box.top, w, box.bottom, dimPaint);
        }
        outlinePaint.setColor(focused ? 0xFFFF8A00 : 0xFFFFFFFF);
        if (circle) {
            canvas.drawOval(box, outlinePaint);
        } else {
            canvas.drawRect(box, outlinePaint);
        }
    }

    /** Which edges (or MOVE, or NONE) a touch at view point x, y takes hold of. */
    int hit(float x, float y) {
        RectF box = drawRect();
        // The slop is 16 dp, e.g. 48 px at density 3.
        float slop = 16f * view.getResources().getDisplayMetrics().density;
        boolean inRows = y >= box.top - slop && y < box.bottom + slop;
        boolean inColumns = x >= box.left - slop && x < box.right + slop;
        int edges = NONE;
        if (inRows && Math.abs(x - box.left) < slop) {
            edges |= GROW_LEFT;
        }
        if (inRows && Math.abs(x - box.right) < slop) {
            edges |= GROW_RIGHT;
        }
        if (inColumns && Math.abs(y - box.top) < slop) {
            edges |= GROW_TOP;
        }
        if (inColumns && Math.abs(y - box.bottom) < slop) {
            edges |= GROW_BOTTOM;
        }
        // MOVE applies only when no edge is near, so a touch just inside an edge resizes the box.
        if (edges == NONE && box.contains(x, y)) {
            edges = MOVE;
        }
        return edges;
    }

    /** Applies a drag of dx, dy view pixels to the edges taken hold of. */
    void handleMotion(int edges, float dx, float dy) {
        float[] values = new float[9];
        matrix.getValues(values);
        // The drag is turned into bitmap pixels. For example, at scale 0.5 a 10 px drag moves the
        // box 20 px.
        dx /= values[Matrix.MSCALE_X];
        dy /= values[Matrix.MSCALE_Y];
        if (edges == MOVE) {
            cropRect.offset(dx, dy);
            // Back inside the bitmap.
            cropRect.offset(Math.max(0, imageRect.left - cropRect.left), Math.max(0, imageRect.top - cropRect.top));
            cropRect.offset(Math.min(0, imageRect.right - cropRect.right), Math.min(0, imageRect.bottom - cropRect.bottom));
        } else if (edges != NONE) {
            grow(edges, dx, dy);
        }
        view.invalidate();
    }

    private void grow(int edges, float dx, float dy) {
        // The step is worked on a copy, so a refused step leaves cropRect as it was.
        RectF grown = new RectF(cropRect);
        if ((edges & GROW_LEFT) != 0) {
            grown.left += dx;
        }
        if ((edges & GROW_RIGHT) != 0) {
            grown.right += dx;
        }
        if ((edges & GROW_TOP) != 0) {
            grown.top += dy;
        }
        if ((edges & GROW_BOTTOM) != 0) {
            grown.bottom += dy;
        }
        if (keepAspect) {
            if ((edges & (GROW_LEFT | GROW_RIGHT)) != 0) {
                // Any sideways resize sets the height from the width around the centre. A purely
                // vertical resize sets the width from the height.
                float h = grown.width() / aspect;
                grown.top = grown.centerY() - h / 2;
                grown.bottom = grown.top + h;
            } else {
                float w = grown.height() * aspect;
                grown.left = grown.centerX() - w / 2;
                grown.right = grown.left + w;
            }
        } else {
            // Without a fixed ratio the box is clipped to the bitmap instead of being refused.
            grown.intersect(imageRect);
        }
        // Too small, or out of the bitmap with a fixed ratio: the step is not taken.
        if (grown.width() < MIN_SIZE || grown.height() < MIN_SIZE || !imageRect.contains(grown)) {
            return;
        }
        cropRect.set(grown);
    }
}
