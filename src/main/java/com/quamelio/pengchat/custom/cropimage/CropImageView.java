/*
 * Draws its crop boxes over the bitmap in list order and routes each drag to one box. ACTION_DOWN
 * grabs the first box whose hit test returns edges, and each move passes that box the change since
 * the previous event. Release or cancel drops the grab. A layout pass copies the new image matrix
 * into every box, so boxes stay aligned with the refitted bitmap.
 */
package com.quamelio.pengchat.custom.cropimage;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.quamelio.pengchat.activity.PicEditActivity;

import java.util.ArrayList;

/**
 * The crop editor's image view: the bitmap with its crop boxes drawn over it. Dragging moves or
 * resizes the box taken hold of, except while the activity is saving.
 */
public class CropImageView extends CropImageOps {
    /**
     * Set by the owner of the view; while it is null the saving check is skipped and touches
     * always work.
     */
    public PicEditActivity activity;
    public final ArrayList<HighlightView> highlightViews = new ArrayList<HighlightView>();
    private HighlightView motionHighlight;
    private int motionEdges;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHighlight(HighlightView hv) {
        highlightViews.add(hv);
        invalidate();
    }

    public void removeHighlight(HighlightView hv) {
        highlightViews.remove(hv);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The boxes follow the bitmap's new place in the view.
        for (HighlightView hv : highlightViews) {
            hv.matrix.set(getImageViewMatrix());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (HighlightView hv : highlightViews) {
            hv.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here leaves the whole gesture unhandled by this view for as long as
        // saving is true.
        if (activity != null && activity.saving) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // When boxes overlap, the earlier one in the list wins; after a release nothing is
                // grabbed, so a down outside every box makes later moves do nothing.
                for (HighlightView hv : highlightViews) {
                    int edges = hv.hit(event.getX(), event.getY());
                    if (edges != HighlightView.NONE) {
                        motionHighlight = hv;
                        motionEdges = edges;
                        lastX = event.getX();
                        lastY = event.getY();
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (motionHighlight != null) {
                    // Deltas are measured from the last event, not from the down point: down at x
                    // 100, then moves to 110 and 115, pass 10 and then 5.
                    motionHighlight.handleMotion(motionEdges, event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                motionHighlight = null;
                break;
            default:
                break;
        }
        // True for every action, so the view keeps receiving the rest of each gesture after its
        // ACTION_DOWN.
        return true;
    }
}
