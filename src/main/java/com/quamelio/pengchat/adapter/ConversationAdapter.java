/*
 * Shows a conversation list, with one row per ContactRecord. setConversations swaps in the
 * caller's list, and every other method reads that same list. getView binds a fallback display
 * name and either a duration or a status line in the message view. It then shows a formatted time,
 * and either a remote avatar or an initials badge chosen by whether the record has a phone value.
 * formatTime chooses its pattern from how many calendar days lie between now and the record's
 * time.
 */
package com.quamelio.pengchat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamelio.pengchat.R;
import com.quamelio.pengchat.custom.CircleImageView;
import com.quamelio.pengchat.database.ContactRecord;
import com.quamelio.pengchat.setting.ImageOptions;
import com.quamelio.pengchat.util.AvatarHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ConversationAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Both fields point to the list last passed to setConversations; it is not copied, so the
	 * caller's later edits show up on the next refresh.
	 */
	private List<ContactRecord> displayedConversations;
	private List<ContactRecord> newConversations;
	private Context context;
	private int[] positions = new int[]{};

	public ConversationAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.displayedConversations = new ArrayList<ContactRecord>();
		this.context = context;
	}

	/**
	 * The index must lie from 0 to getCount() - 1.
	 */
	public ContactRecord getConversation(int index) {
		return displayedConversations.get(index);
	}

	public void setConversations(List<ContactRecord> conversations) {
		newConversations = conversations;
		displayedConversations = newConversations;
	}

	@Override
	public int getCount() {
		return displayedConversations.size();
	}

	@Override
	public Object getItem(int index) {
		return getConversation(index);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	/**
	 * Returns "" for a null date. Only DAY_OF_YEAR is compared, so the year is ignored: a message
	 * from 31 December viewed on 1 January gives a difference of 1 - 365 = -364 and takes the
	 * final branch.
	 */
	private String formatTime(Date date) {
		String dateString = "";
		if (date != null) {
			Date today = new Date();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(today);
			int todayDay = calendar.get(Calendar.DAY_OF_YEAR);

			calendar.setTime(date);

			int messageDay = calendar.get(Calendar.DAY_OF_YEAR);
			String timeFormat = "";
			if (todayDay - messageDay == 0) {
				// A difference of 0 is the same day of the year, and 1 is the day before.
				timeFormat = "";
			} else if ((todayDay - messageDay) == 1) {
				timeFormat = "";
			} else if (todayDay - messageDay == 0) {
				timeFormat = "";
			} else {
				timeFormat = "";
			}
			SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
			dateString = sdf.format(date);
		}
		return dateString;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ConversationViewHolder holder = null;
		// The new holder is not tagged here; the tag is set at the end of every call.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.conversation_listitem, parent, false);
			holder = new ConversationViewHolder(this);
			holder.badgeView = (TextView) convertView
					.findViewById(R.id.textview_contact_badge);
			holder.avatarView = (CircleImageView) convertView
					.findViewById(R.id.image_contact_avatar);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.textview_conversation_name);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.textview_conversation_time);
			holder.lastMessageView = (TextView) convertView
					.findViewById(R.id.textview_conversation_last_message);
			holder.countView = (TextView) convertView
					.findViewById(R.id.textview_conversation_count);
		} else {
			holder = (ConversationViewHolder) convertView.getTag();
		}
		{
			ContactRecord conversation = displayedConversations.get(position);
			// A null record skips all binding, and the row keeps the content it already had.
			if (conversation != null) {
				String name = conversation.getName();
				if (TextUtils.isEmpty(name)) {
					name = conversation.getRemark();
				}
				if(TextUtils.isEmpty(name)) {
					name = context.getString(R.string.TXT_USER)+conversation.getFriendName();
				}
				holder.nameView
						.setText(name);

				// A non-empty duration becomes the last-message text. Its colours depend on
				// whether it equals the undeliverable label; otherwise the status text is used.
				if (!TextUtils.isEmpty(conversation.getDuration())) {
					if (conversation
							.getDuration()
							.equals(context
									.getString(R.string.label_conversation_message_undeliverable))) {
						holder.lastMessageView.setTextColor(Color
								.parseColor(""));
						holder.timeView.setTextColor(Color
								.parseColor(""));
					} else {
						holder.lastMessageView
								.setTextColor(Color
										.parseColor(""));
						holder.timeView.setTextColor(Color
								.parseColor(""));
					}
					holder.lastMessageView
							.setText(conversation.getDuration());
				} else {
					holder.lastMessageView.setTextColor(Color
							.parseColor(""));
					holder.lastMessageView.setText(conversation.getStatusText());
					holder.timeView.setTextColor(Color.parseColor(""));
				}
				// Whichever branch ran above, timeView gets the status text and countView gets the
				// formatted time.
				holder.timeView.setText(conversation.getStatusText());
				holder.countView.setText(formatTime(conversation.getTime()));

				 // Badge or avatar is decided by the phone value alone. The URL then uses the
				 // address, falling back to the phone: phone "p1" with an empty address gives the
				 // prefix plus "p1".
				 if (TextUtils.isEmpty(conversation.getPhone())) {
					 holder.avatarView.setVisibility(View.GONE);
					 holder.badgeView.setVisibility(View.VISIBLE);
					 String initials =
					 AvatarHelper.getInstance().getDisplayName(name);
					 holder.badgeView.setText(initials);
					 AvatarHelper.getInstance().setAvatarBackground(holder.badgeView,
					 conversation.getFriendName(), 2);
				 } else {

					 holder.avatarView.setVisibility(View.VISIBLE);
					 holder.badgeView.setVisibility(View.GONE);
					 String url = "http://images.chat.example/static/" +
					 conversation.getAddress();
					if (TextUtils.isEmpty(conversation.getAddress())) {
						url = "http://images.chat.example/static/" +
								 conversation.getPhone();
					}

					ImageLoader.getInstance()
					 .displayImage(url, holder.avatarView, ImageOptions.displayOptions);
				 }
			}
		}
		// Set on every call, so both freshly inflated and recycled rows carry their holder.
		convertView.setTag(holder);
		return convertView;
	}
}
