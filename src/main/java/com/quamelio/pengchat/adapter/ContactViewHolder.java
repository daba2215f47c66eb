/*
 * Caches a contact list row's child views; ContactListAdapter stores it in the row tag for reuse.
 */
package com.quamelio.pengchat.adapter;

import android.widget.TextView;

import com.quamelio.pengchat.custom.CircleImageView;

public class ContactViewHolder {
	public TextView titleView;
	public CircleImageView avatarView;
	public TextView nameView;
	public TextView timeView;
	public TextView badgeView;
}
