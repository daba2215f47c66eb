/*
 * Caches a conversation row's child views for ConversationAdapter and keeps a fixed reference to
 * the adapter that created it.
 */
package com.quamelio.pengchat.adapter;

import android.widget.TextView;

import com.quamelio.pengchat.custom.CircleImageView;

public final class ConversationViewHolder {
	public TextView badgeView;
	public CircleImageView avatarView;
	public TextView nameView;
	public TextView timeView;
	public TextView lastMessageView;
	public TextView countView;
	final ConversationAdapter owner;

	public ConversationViewHolder(ConversationAdapter owner) {
		this.owner = owner;
	}
}
