/*
 * Backs a contact list with pinned, letter-grouped section headers, using a SectionIndexer that
 * can be swapped at any time. The row count is the contact list plus one extra trailing row.
 * getView fills normal rows with a name, the mobile number, and either a remote avatar or an
 * initials badge, and shows a section title on the first row of each section. The trailing row
 * shows how many phone contacts are not friends, or a prompt to grant contact access. As a scroll
 * listener, the adapter forwards the first visible position to a PinnedHeaderListView. The two
 * PinnedHeaderAdapter methods supply that header's title and its push-up state.
 */
package com.quamelio.pengchat.adapter;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamelio.pengchat.R;
import com.quamelio.pengchat.custom.CircleImageView;
import com.quamelio.pengchat.custom.PinnedHeaderAdapter;
import com.quamelio.pengchat.custom.PinnedHeaderListView;
import com.quamelio.pengchat.custom.SectionIndexer;
import com.quamelio.pengchat.database.PengContact;
import com.quamelio.pengchat.service.PengIntentService;
import com.quamelio.pengchat.setting.GlobalData;
import com.quamelio.pengchat.setting.ImageOptions;
import com.quamelio.pengchat.util.AvatarHelper;
import com.quamelio.pengchat.util.ContactManager;
import com.quamelio.pengchat.util.DeviceManager;
import com.quamelio.pengchat.util.Logger;
import com.quamelio.pengchat.util.PinyinUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ContactListAdapter extends BaseAdapter implements
                                                    AbsListView.OnScrollListener, PinnedHeaderAdapter {

    private final String TAG = ContactListAdapter.class.getSimpleName();

	private LayoutInflater inflater;
	/**
	 * Starts empty and has no setter; callers fill the live list returned by getItems.
	 */
	private ArrayList<PengContact> items;
	private SectionIndexer indexer;
	/**
	 * -1 means that no header position is remembered.
	 */
	private int lastHeaderPosition;
	private int[] headerPositions;
	private Context context;

	public ArrayList<PengContact> getItems() {
		return items;
	}

	public ContactListAdapter(SectionIndexer indexer, Context context) {
		this.items = new ArrayList<PengContact>();
		this.indexer = indexer;
		this.lastHeaderPosition = -1;
		this.headerPositions = new int[] {};
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		// A section index that is negative or past the end of getSections gives an empty title
		// instead of an exception. For example, with sections {A, B}, section 2 shows "".
		int section = indexer.getSectionForPosition(position);
		String sectionName = indexer.getSections().length > section
				&& section >= 0 ? (String) indexer.getSections()[section] : "";
		((TextView) header.findViewById(R.id.textview_contact_title)).setText(sectionName);
	}

	@Override
	public int getPinnedHeaderState(int position) {
		// Position 0 always gets state 0. Another row is pushed up only when it is the last row of
		// its section: if the next section starts at 5, position 4 returns
		// PINNED_HEADER_PUSHED_UP. A next-section position of -1 means there is no next section.
		int state = 0;
		if (position >= 1 && (lastHeaderPosition == -1 || lastHeaderPosition != position)) {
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

	public void setIndexer(SectionIndexer indexer) {
		this.indexer = indexer;
	}

	@Override
	public int getCount() {
		// For example, 3 contacts give a count of 4, and position 3 is the extra trailing row;
		// null items give a count of 1.
		return (items == null) ? 1 : items.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Valid only below items.size(); the trailing row has no backing contact.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep whatever their previous binding left behind, so each branch below
		// resets the text and visibility it relies on.
		ContactViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.contact_listitem, null);
			holder = new ContactViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.textview_contact_title);
            holder.avatarView = (CircleImageView) convertView.findViewById(R.id.image_contact_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.textview_contact_name);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.textview_contact_time);
			holder.badgeView = (TextView) convertView
					.findViewById(R.id.textview_contact_badge);
			convertView.setTag(holder);
		} else {
			holder = (ContactViewHolder) convertView.getTag();
		}

		// the extra last row links to the phone contacts that are not friends
		if ((items == null && position == 0) || (items.size() == position)) {
			// The prompt replaces the count when the user has no mobile number or lacks
			// READ_CONTACTS.
			if (TextUtils.isEmpty(GlobalData.getInstance().getUserData().mobile)
					|| !DeviceManager.getInstance().hasPermission(Manifest.permission.READ_CONTACTS)) {

				holder.nameView.setText(context.getString(R.string.label_please_request_read_contacts));
			}
			else
			{
				if (Build.MODEL.startsWith("")) {
					// When neither phone nor SIM contacts are counted, the prompt is shown here as
					// well.
					if ((PengIntentService.countPhoneContacts(context) > 0) || (PengIntentService.countSimContacts(context) > 0)) {
						int cntNonFriend = ContactManager.getInstance().countNonFriendContacts();
						// The count is appended in parentheses; 7 non-friend contacts give the
						// label followed by "(7)".
						holder.nameView.setText(context.getString(R.string.textview_contact_nonfriend)
								+ "(" + cntNonFriend + ")" + "");
					} else {
						Logger.error(TAG, "list item contact ,has not permission for readcontact(for MI)!");
						holder.nameView.setText(context.getString(R.string.label_please_request_read_contacts));
					}
				} else {
					int cnt = ContactManager.getInstance().countNonFriendContacts();
					holder.nameView.setText(context.getString(R.string.textview_contact_nonfriend)
							+ "(" + cnt + ")" + "");
				}
			}

			// Resets the recycled row: no time, no avatar, and an empty badge with the oval
			// background in its place.
			holder.timeView.setText("");
			holder.avatarView.setVisibility(View.GONE);
			holder.badgeView.setVisibility(View.VISIBLE);
			holder.badgeView.setText("");
			holder.badgeView.setBackgroundResource(R.drawable.button_oval_contact_more);
			holder.titleView.setText("");
			holder.titleView.setVisibility(View.VISIBLE);
		} else {

			// The display name falls back from name to remark, and then to the TXT_USER string
			// plus the friend name.
			String name = items.get(position).getName();

			if(TextUtils.isEmpty(name))
			{
				name = items.get(position).getRemark();
			}
			if(TextUtils.isEmpty(name))
			{
				name = context.getString(R.string.TXT_USER)+items.get(position).getFriendName();
			}
			holder.nameView.setText(name);
			holder.timeView.setText(items.get(position).getMobile());

			String initials = AvatarHelper.getInstance().getDisplayName(name);
			holder.badgeView.setText(initials);

			// The address is preferred and the phone used when the address is empty. The chosen
			// value is appended to the fixed image URL prefix.
			String avatarUrl = items.get(position).getAddress();
			if(TextUtils.isEmpty(avatarUrl))
			{
				avatarUrl = items.get(position).getPhone();
			}

			if(!TextUtils.isEmpty(avatarUrl)) {
				holder.avatarView.setVisibility(View.VISIBLE);
				holder.badgeView.setVisibility(View.GONE);

				holder.badgeView.setVisibility(View.GONE);
				holder.avatarView.setVisibility(View.VISIBLE);
				avatarUrl = "http://images.chat.example/static/" + avatarUrl;
				ImageLoader.getInstance().displayImage(avatarUrl, holder.avatarView, ImageOptions.displayOptions);

			} else {
                // With no avatar path, the initials badge is shown, with a background chosen from
                // the friend name in style 0.
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.avatarView.setVisibility(View.GONE);

				String friendName = items.get(position).getFriendName();
				AvatarHelper.getInstance().setAvatarBackground(holder.badgeView,
					friendName, 0);
			}

			// The title appears only on the first row of a section. If section B starts at 4, row
			// 4 shows its title and row 5 hides it.
			if (indexer!=null) {
				int sectionNum = indexer.getSectionForPosition(position);
				if (indexer.getPositionForSection(sectionNum) == position) {
					holder.titleView.setVisibility(View.VISIBLE);
					// getSortLetter must be non-null on section-start rows, because it is
					// upper-cased here.
					Logger.debug(TAG, "group_title" + items.get(position).getSortLetter().toUpperCase()
							+ " pinyin:" + items.get(position).getSortLetter());

					String fletter = items.get(position).getSortLetter();
					fletter = PinyinUtil.getInitial(fletter);
					if (fletter != null && fletter.equals("#")) {
						holder.titleView.setText("#");
					}else{
						holder.titleView.setText(fletter);
					}

				} else {
					holder.titleView.setVisibility(View.GONE);
				}
			} else {
				holder.titleView.setVisibility(View.GONE);
			}
		}
		return convertView;

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Other list types are ignored; only a PinnedHeaderListView gets the first visible
		// position.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
