package com.quamelio.pengchat.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that draws the section header of its first visible row over the top of the list.
 * Its adapter must be a PinnedHeaderAdapter, and its scroll listener calls configureHeaderView.
 */
public class PinnedHeaderListView extends ListView {
    private PinnedHeaderAdapter adapter;
    private View headerView;
    private boolean headerVisible;
    private int headerWidth;
    private int headerHeight;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPinnedHeaderView(View view) {
        headerView = view;
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Fails with ClassCastException for an adapter that is not a PinnedHeaderAdapter. With
        // null, configureHeaderView hides the header.
        this.adapter = (PinnedHeaderAdapter) adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            // The header is not a child of the list, so it is measured here to know headerWidth
            // and headerHeight before layout.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (headerView != null) {
            // The list never lays out the header itself, so it is placed by hand at the top.
            headerView.layout(0, 0, headerWidth, headerHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /**
     * Fills the header with the section of the given first visible position and places it: at the
     * top, or pushed up by the next section's first row.
     */
    public void configureHeaderView(int position) {
        if (headerView == null || adapter == null || getAdapter().getCount() == 0) {
            headerVisible = false;
            return;
        }
        int y = 0;
        if (adapter.getPinnedHeaderState(position) == PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP) {
            View firstView = getChildAt(0);
            if (firstView != null && firstView.getBottom() < headerHeight) {
                // The header moves up by the overlap. For example, a 40 px header over a first row
                // whose bottom is at 25 gets y = -15.
                y = firstView.getBottom() - headerHeight;
            }
        }
        adapter.configurePinnedHeader(headerView, position, 255);
        // The header is laid out again only when it moves, not on every scroll call.
        if (headerView.getTop() != y) {
            headerView.layout(0, y, headerWidth, headerHeight + y);
        }
        headerVisible = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            // The header is drawn after the rows so that it covers them.
            drawChild(canvas, headerView, getDrawingTime());
        }
    }
}
