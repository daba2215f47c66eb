/*
 * Backs a contact picker list with pinned section headers. Each row shows a name, a mobile number,
 * an initials badge and an action button. The contact list is replaced wholesale through
 * setContacts, and getCount reports its exact size with no extra rows. Button and row click
 * listeners are attached only when a row view is first inflated. Each bind writes the row position
 * into the button tag, so one shared listener can tell which row was pressed. The section title
 * appears on the first row of each section, and onScroll keeps the pinned header in step.
 */
package com.quamelio.pengchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.quamelio.pengchat.R;
import com.quamelio.pengchat.custom.PinnedHeaderAdapter;
import com.quamelio.pengchat.custom.PinnedHeaderListView;
import com.quamelio.pengchat.custom.SectionIndexer;
import com.quamelio.pengchat.database.PengContact;
import com.quamelio.pengchat.util.AvatarHelper;
import com.quamelio.pengchat.util.Logger;
import com.quamelio.pengchat.util.PinyinUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactPickerAdapter extends BaseAdapter implements AbsListView.OnScrollListener, PinnedHeaderAdapter {

    private final String TAG = ContactPickerAdapter.class.getSimpleName();

	private LayoutInflater inflater;
	/**
	 * May be null only as far as getCount is concerned; getItem and getView assume a list.
	 */
	private List<PengContact> contacts;
	private SectionIndexer indexer;
	private int lastHeaderPosition;
	/**
	 * Read only when a row is inflated, so rows that already exist keep the listener that was set
	 * when they were created.
	 */
	private View.OnClickListener buttonClickListener = null;
	private View.OnClickListener itemClickListener = null;
	private Context context;

	public ContactPickerAdapter(SectionIndexer indexer, Context context) {
		this.contacts = new ArrayList<PengContact>();
		this.indexer = indexer;
		this.lastHeaderPosition = -1;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		int section = indexer.getSectionForPosition(position);
		String sectionName = indexer.getSections().length > section
				&& section >= 0 ? (String) indexer.getSections()[section] : "";
		((TextView) header.findViewById(R.id.textview_contact_title)).setText(sectionName);
	}

	@Override
	public int getPinnedHeaderState(int position) {
		int state = 0;
		// Unlike the contact list adapter, position 0 is checked too. If section A holds only row
		// 0 and section B starts at 1, row 0 is pushed up.
		if (position >= 0 && (lastHeaderPosition == -1 || lastHeaderPosition != position)) {
			lastHeaderPosition = -1;
			int sectionIndex = indexer.getSectionForPosition(position);
			int nextSectionPosition = indexer.getPositionForSection(sectionIndex + 1);
			// the last row of a section pushes the pinned header up
			if (nextSectionPosition != -1 && position == ((nextSectionPosition - 1))) {
				state = PINNED_HEADER_PUSHED_UP;
			}
		}
		return state;
	}

	public void setButtonClickListener(View.OnClickListener buttonClickListener) {
		this.buttonClickListener = buttonClickListener;
	}

	/**
	 * Stores the caller's list itself and does not call notifyDataSetChanged; the caller must
	 * trigger the refresh.
	 */
	public void setContacts(List<PengContact> contacts) {
		this.contacts = contacts;
	}

	public void setItemClickListener(View.OnClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public int getCount() {
		return contacts == null ? 0 : contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactPickerViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contactpicker_listitem,
					null);
            holder = new ContactPickerViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.textview_contact_title);
            holder.nameView = (TextView) convertView.findViewById(R.id.textview_contact_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.textview_contact_time);
            holder.actionButton = (Button) convertView.findViewById(R.id.button_contactpicker_action);
            holder.badgeView = (TextView) convertView.findViewById(R.id.textview_contact_badge);
            // Listeners are attached once per inflated view, not on every bind.
            if (buttonClickListener != null) {
                holder.actionButton.setOnClickListener(buttonClickListener);
            }
            if (itemClickListener != null) {
                convertView.setOnClickListener(itemClickListener);
            }
            convertView.setTag(holder);
		} else {
			holder = (ContactPickerViewHolder) convertView.getTag();
		}

		// Rewritten on every bind, so after recycling the button tag and holder.position match the
		// row being shown.
		holder.actionButton.setTag(position);
		holder.position = position;
		holder.nameView.setText(contacts.get(position).getName());
		holder.timeView.setText(contacts.get(position).getMobile());
		String initials = AvatarHelper.getInstance().getDisplayName(contacts.get(position).getName());
		holder.badgeView.setText(initials);

		// Unlike ContactListAdapter, there is no null check here, so the indexer must be set
		// before rows are bound.
		int section = indexer.getSectionForPosition(position);
		if (indexer.getPositionForSection(section) == position) {
			holder.titleView.setVisibility(View.VISIBLE);
			// PinyinUtil.getInitial must return non-null on section-start rows, because its result
			// is upper-cased for logging.
			Logger.debug(TAG, "group_title" + PinyinUtil.getInitial(contacts.get(position).getSortLetter()).toUpperCase()
					+ " pinyin:" + contacts.get(position).getSortLetter());

			String fletter = contacts.get(position).getSortLetter();
			fletter = PinyinUtil.getInitial(fletter);
			if (fletter != null && fletter.equals("#")) {
				holder.titleView.setText("#");
			}else{
				holder.titleView.setText(fletter);
			}

		} else {
			holder.titleView.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Forwards the first visible position only when the list is a PinnedHeaderListView.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
