/*
 * Shows phone contacts grouped under pinyin initials, each row with a name, number, last-character
 * badge and invite button. A SectionIndexer supplied by the caller maps positions to sections. A
 * row shows its group title only when it is the first row of its section. The adapter also listens
 * to scrolling and passes the first visible position to a PinnedHeaderListView, which asks it for
 * the header state and header text.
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
import com.quamelio.pengchat.database.PengContacts;
import com.quamelio.pengchat.custom.SectionIndexer;
import com.quamelio.pengchat.util.Logger;
import com.quamelio.pengchat.util.PinyinUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactMatchListAdapter extends BaseAdapter implements PinnedHeaderAdapter, AbsListView.OnScrollListener {

	private final String TAG = ContactMatchListAdapter.class.getSimpleName();

	private List<PengContacts> mList = new ArrayList<PengContacts>();

	private LayoutInflater mInflater;

	private SectionIndexer mIndexer;
	
	private Context mContext;

	/**
	 * Holds -1 when no position is cached; getPinnedHeaderState resets it before each lookup.
	 */
	private int mLocationPosition = -1;
	
	public static class ViewHolder {
		public TextView group_title;
		public TextView contact_name;
		public TextView contact_number;
		public TextView contact_last_letter;		
		public Button contact_invite_btn;
		/**
		 * Updated on every bind, so it always matches the row the view now shows.
		 */
		public int position;	
	}
	
	private View.OnClickListener mInviteClickListener = null;
	/**
	 * Both listeners are attached only when a row is first inflated, so they must be set before
	 * the list creates its rows.
	 */
	private View.OnClickListener mItemClickListener = null;

	public ContactMatchListAdapter(SectionIndexer indexer, Context context) {
		mIndexer = indexer;	
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * 设置数据源
	 * 
	 * @param list
	 */
	public void setData(List<PengContacts> list){
		// Only the reference is stored and the list view is not notified; a null list makes
		// getCount return 0.
		mList = list;
	}
	
	//监听按钮
	public void setInviteClickListener(View.OnClickListener listener){
		mInviteClickListener = listener;
	}
	
	//监听条目
	public void setItemClickListener(View.OnClickListener listener){
		mItemClickListener = listener;
	}		

	@Override
	public int getCount() {
		return (mList == null)?0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflating with a null parent ignores the layout parameters set on the item's root
			// view.
			view = mInflater.inflate(R.layout.contact_match_list_item, null);
			holder = new ViewHolder();
			holder.group_title = (TextView) view.findViewById(R.id.group_title);
			holder.contact_name = (TextView) view.findViewById(R.id.TvDialContactName);
			holder.contact_number = (TextView) view.findViewById(R.id.TvNumAddr);
			holder.contact_invite_btn = (Button) view.findViewById(R.id.contact_invite_btn);
			holder.contact_last_letter = (TextView) view.findViewById(R.id.tv_last_letter);
			
			if(mInviteClickListener != null){
				holder.contact_invite_btn.setOnClickListener(mInviteClickListener);
			}
			
			if(mItemClickListener != null){
				view.setOnClickListener(mItemClickListener);
			}
			
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// The button's tag holds the current position, so one shared click listener can find which
		// contact was tapped.
		holder.contact_invite_btn.setTag(position);
		holder.position = position;
		holder.contact_name.setText(mList.get(position).getRemark());
		holder.contact_number.setText(mList.get(position).getMobile());
		final String lastChar = PinyinUtil.getLastChar(mList.get(position).getRemark());
		holder.contact_last_letter.setText(lastChar);
		
		final int section = mIndexer.getSectionForPosition(position);
		final int sectionPosition = mIndexer.getPositionForSection(section);
		// Example: if section B starts at position 3, row 3 shows the title and row 4 hides it.
		if (sectionPosition == position) {
			holder.group_title.setVisibility(View.VISIBLE);
			Logger.debug(TAG, "group_title" + PinyinUtil.getInitial(mList.get(position).getPinyin()).toUpperCase() + " pinyin:" + mList.get(position).getPinyin());
			final String groupTitle = PinyinUtil.getInitial(mList.get(position).getPinyin());
			if(groupTitle != null && groupTitle.equals("#")){
				holder.group_title.setText("#");
			}else{
			    holder.group_title.setText(groupTitle);
			}
		}else {
			holder.group_title.setVisibility(View.GONE);
		}
		return view;
	}

	// 0: header unchanged, 2: header pushed up by the next section
	@Override
	public int getPinnedHeaderState(int position) {
		if (position < 0) {
			return 0;
		}
		if (mLocationPosition == -1 || mLocationPosition != position) {
			mLocationPosition = -1;
			int section = mIndexer.getSectionForPosition(position);
			
			// getPositionForSection returning -1 means there is no next section, so the last
			// section's header is never pushed.
			int nextSectionPosition = mIndexer.getPositionForSection(section + 1);
			// The header is pushed up on the last row of a section. For example, if the next
			// section starts at position 5, position 4 returns PINNED_HEADER_PUSHED_UP.
			if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
				return PINNED_HEADER_PUSHED_UP;
			}
		}
		return 0;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		int section = mIndexer.getSectionForPosition(position);
		String title = "";
		// Guards against a section index outside the sections array; the title then stays empty.
		if(mIndexer.getSections().length > section && section >= 0){
		    title = (String) mIndexer.getSections()[section];
		}
		((TextView) header.findViewById(R.id.group_title)).setText(title);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {	
		// Only a PinnedHeaderListView gets the first visible position; other list views are left
		// alone.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}	
}
