/*
 * Holds an option row's title and content views, plus the adapter that created the holder.
 */
package com.quamelio.pengchat.adapter;

import android.widget.TextView;

public final class OptionViewHolder {

    final OptionListAdapter adapter;
    public TextView titleView;
    public TextView contentView;

    public OptionViewHolder(OptionListAdapter adapter) {
        super();
        this.adapter = adapter;
    }
}
