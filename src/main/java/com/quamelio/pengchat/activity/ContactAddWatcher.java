/*
 * Keeps the contact-add search list in step with the input field, and only onTextChanged does any
 * work. Non-empty text shows the list and its divider and fills the list from the typed text.
 * Empty text hides them.
 */
package com.quamelio.pengchat.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class ContactAddWatcher implements TextWatcher{
	final ContactAddActivity activity;

	ContactAddWatcher(ContactAddActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		//do noting		
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
		//do noting		
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int arg1, int arg2, int arg3) {
		// The no-result tip is hidden in both branches.
		if(!"".equals(charSequence.toString())){
			activity.searchResultList.setVisibility(View.VISIBLE);
			activity.searchResultDivider.setVisibility(View.VISIBLE);
			activity.noResultTip.setVisibility(View.GONE);
			// Clearing first stops the list from growing with each keystroke. The text is then
			// added twice, so typing "ab" gives two rows of "ab".
			activity.searchResultItems.clear();
			activity.searchResultItems.add(charSequence.toString());
			activity.searchResultItems.add(charSequence.toString());
			activity.searchResultAdapter.notifyDataSetChanged();
		}else{
			activity.searchResultList.setVisibility(View.GONE);
			activity.searchResultDivider.setVisibility(View.GONE);
			activity.noResultTip.setVisibility(View.GONE);
		}
	}
}
