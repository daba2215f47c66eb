/*
 * Caches a user row's avatar, initial, title, role and nickname views for reuse through the row's
 * tag.
 */
package com.quamelio.pengchat.adapter;

import android.widget.TextView;

import com.quamelio.pengchat.custom.CircleImageView;

class UserViewHolder {
    public CircleImageView avatarView;
    public TextView initialView;
    public TextView titleView;
    public TextView roleView;
    public TextView nicknameView;
}
