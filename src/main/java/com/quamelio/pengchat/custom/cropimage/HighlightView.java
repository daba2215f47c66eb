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
    static final int NONE = 0;
    static final int GROW_LEFT = 1;
    static final int GROW_RIGHT = 2;
    static final int GROW_TOP = 4;
    static final int GROW_BOTTOM = 8;
    static final int MOVE = 16;
    private static final float MIN_SIZE = 25f;

    private final CropImageView view;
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
     * m maps bitmap to view coordinates, imageRect is the whole bitmap and cropRect the first box;
     * with keepAspect the box keeps its width/height ratio when resized.
     */
    public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean circle, boolean keepAspect) {
        this.matrix.set(m);
        this.imageRect.set(imageRect);
        this.cropRect.set(cropRect);
        this.circle = circle;
        this.keepAspect = keepAspect;
        this.aspect = cropRect.width() / cropRect.height();
    }

    public void setFocus(boolean f) {
        focused = f;
        view.invalidate();
    }

    /** The box in bitmap coordinates. */
    public Rect getCropRect() {
        return new Rect(Math.round(cropRect.left), Math.round(cropRect.top),
                Math.round(cropRect.right), Math.round(cropRect.bottom));
    }

    private RectF drawRect() {
        RectF r = new RectF(cropRect);
        matrix.mapRect(r);
        return r;
    }

    void draw(Canvas canvas) {
        RectF r = drawRect();
        if (focused) {
            int w = view.getWidth();
            int h = view.getHeight();
            canvas.drawRect(0, 0, w, r.top, dimPaint);
            canvas.drawRect(0, r.bottom, w, h, dimPaint);
            canvas.drawRect(0, r.top, r.left, r.bottom, dimPaint);
            canvas.drawRect(r.right, r.top, w, r.bottom, dimPaint);
        }
        outlinePaint.setColor(focused ? 0xFFFF8A00 : 0xFFFFFFFF);
        if (circle) {
            canvas.drawOval(r, outlinePaint);
        } else {
            canvas.drawRect(r, outlinePaint);
        }
    }

    /** Which edges (or MOVE, or NONE) a touch at view point x, y takes hold of. */
    int hit(float x, float y) {
        RectF r = drawRect();
        float slop = 16f * view.getResources().getDisplayMetrics().density;
        boolean inRows = y >= r.top - slop && y < r.bottom + slop;
        boolean inColumns = x >= r.left - slop && x < r.right + slop;
        int edges = NONE;
        if (inRows && Math.abs(x - r.left) < slop) {
            edges |= GROW_LEFT;
        }
        if (inRows && Math.abs(x - r.right) < slop) {
            edges |= GROW_RIGHT;
        }
        if (inColumns && Math.abs(y - r.top) < slop) {
            edges |= GROW_TOP;
        }
        if (inColumns && Math.abs(y - r.bottom) < slop) {
            edges |= GROW_BOTTOM;
        }
        if (edges == NONE && r.contains(x, y)) {
            edges = MOVE;
        }
        return edges;
    }

    /** Applies a drag of dx, dy view pixels to the edges taken hold of. */
    void handleMotion(int edges, float dx, float dy) {
        float[] v = new float[9];
        matrix.getValues(v);
        dx /= v[Matrix.MSCALE_X];
        dy /= v[Matrix.MSCALE_Y];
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
        RectF r = new RectF(cropRect);
        if ((edges & GROW_LEFT) != 0) {
            r.left += dx;
        }
        if ((edges & GROW_RIGHT) != 0) {
            r.right += dx;
        }
        if ((edges & GROW_TOP) != 0) {
            r.top += dy;
        }
        if ((edges & GROW_BOTTOM) != 0) {
            r.bottom += dy;
        }
        if (keepAspect) {
            if ((edges & (GROW_LEFT | GROW_RIGHT)) != 0) {
                float h = r.width() / aspect;
                r.top = r.centerY() - h / 2;
                r.bottom = r.top + h;
            } else {
                float w = r.height() * aspect;
                r.left = r.centerX() - w / 2;
                r.right = r.left + w;
            }
        } else {
            r.intersect(imageRect);
        }
        // Too small, or out of the bitmap with a fixed ratio: the step is not taken.
        if (r.width() < MIN_SIZE || r.height() < MIN_SIZE || !imageRect.contains(r)) {
            return;
        }
        cropRect.set(r);
    }
}
