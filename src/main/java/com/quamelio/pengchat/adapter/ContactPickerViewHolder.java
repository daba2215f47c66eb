/*
 * Caches a contact picker row's child views and its current position; ContactPickerAdapter stores
 * it in each row's tag.
 */
package com.quamelio.pengchat.adapter;

import android.widget.Button;
import android.widget.TextView;

public class ContactPickerViewHolder {
	public TextView titleView;
	public TextView badgeView;
	public TextView nameView;
	public TextView timeView;
	public Button actionButton;
	public int position;
}
