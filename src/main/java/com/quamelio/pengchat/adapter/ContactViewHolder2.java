/*
 * Caches a contact row's header, name and detail views for reuse through the row's tag.
 */
package com.quamelio.pengchat.adapter;

import android.widget.TextView;

public class ContactViewHolder2 {
    public TextView headerView;
    public TextView nameView;
    public TextView detailView;
}
