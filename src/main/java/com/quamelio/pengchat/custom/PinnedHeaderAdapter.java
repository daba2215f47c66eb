package com.quamelio.pengchat.custom;

import android.view.View;

/**
 * The adapter of a PinnedHeaderListView: it tells how the header stands over a position and fills
 * the header with that position's section. Any state other than PINNED_HEADER_PUSHED_UP keeps
 * the header at the top of the list.
 */
public interface PinnedHeaderAdapter {
    /** The position is the last row of its section, so the next section pushes the header up. */
    int PINNED_HEADER_PUSHED_UP = 2;

    int getPinnedHeaderState(int position);

    /**
     * The PinnedHeaderListView always passes 255 for alpha.
     */
    void configurePinnedHeader(View header, int position, int alpha);
}
