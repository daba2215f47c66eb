/*
 * Feeds a pinned-header list of contact items, showing each item's country name and code. A
 * SectionIndexer maps positions to sections and back, and every method here relies on it. getView
 * uses it to show a group header only on the first row of each section. The pinned-header methods
 * use it to title the floating header and to report when that header should be pushed up. As
 * scroll listener the adapter passes the first visible position to a PinnedHeaderListView, which
 * reconfigures its header while scrolling.
 */
package com.quamelio.pengchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamelio.pengchat.R;
import com.quamelio.pengchat.custom.PinnedHeaderAdapter;
import com.quamelio.pengchat.custom.PinnedHeaderListView;
import com.quamelio.pengchat.custom.SectionIndexer;
import com.quamelio.pengchat.model.ContactItem;
import com.quamelio.pengchat.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter2 extends BaseAdapter implements AbsListView.OnScrollListener,PinnedHeaderAdapter {
    private final String tag = ContactListAdapter2.class.getSimpleName();
    private List<ContactItem> items = new ArrayList<ContactItem>();
    private SectionIndexer sectionIndexer;
    private LayoutInflater inflater;
    private Context context;
    private int lastHeaderPosition = -1;

    public ContactListAdapter2(SectionIndexer sectionIndexer, Context context) {
        this.sectionIndexer = sectionIndexer;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns PINNED_HEADER_PUSHED_UP only for the last row of a section, the row just before the
     * next section starts. Negative positions return 0, and so does any row when
     * getPositionForSection reports -1 for the next section. For example, if section 2 starts at
     * position 10, position 9 gets PINNED_HEADER_PUSHED_UP and position 8 gets 0.
     */
    @Override
    public int getPinnedHeaderState(int position) {
        // 异常情况处理
        if (position < 0) {
            return 0;
        }

        if (lastHeaderPosition != -1 && lastHeaderPosition == position) {
            return 0;
        }

        lastHeaderPosition = -1;
        int section = sectionIndexer.getSectionForPosition(position);
        int nextSectionPosition = sectionIndexer.getPositionForSection(section + 1);
        // 当前位置是本分组的最后一项
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return PINNED_HEADER_PUSHED_UP;
        }

        return 0;
    }

    /**
     * Takes the title from getSections() at the section index of position. Titles containing "{"
     * show the magic_flag string instead, the same rule getView applies to sort letters, so the
     * pinned header and the inline headers read alike.
     */
    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        int section = sectionIndexer.getSectionForPosition(position);
        String title = (String) sectionIndexer.getSections()[section];
        if(title!=null && title.contains("{")){
            ((TextView) header.findViewById(R.id.group_title)).setText(context.getString(R.string.magic_flag));
        }else{
            ((TextView) header.findViewById(R.id.group_title)).setText(title);
        }

    }

    /**
     * Stores the caller's list reference itself, not a copy. A null list makes getCount return 0.
     */
    public void setItems(List<ContactItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are inflated once and then reused through the ContactViewHolder2 kept in the view tag.
     * A row shows its header only at the first position of its section. For example, if a section
     * starts at 5, row 5 shows the header and rows 6 and 7 hide it. The explicit GONE branch is
     * needed because a reused view may still show a header from an earlier row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder2 holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contact_list_item, null);
            holder = new ContactViewHolder2();
            holder.headerView = (TextView) convertView.findViewById(R.id.group_title);
            holder.nameView = (TextView) convertView.findViewById(R.id.nickname);
            holder.detailView = (TextView) convertView.findViewById(R.id.phone_no);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder2) convertView.getTag();
        }
        holder.nameView.setText(items.get(position).getCountryName());
        holder.detailView.setText(items.get(position).getCountryCode());
        int section = sectionIndexer.getSectionForPosition(position);
        if(sectionIndexer.getPositionForSection(section)==position){
            holder.headerView.setVisibility(View.VISIBLE);
            // A null sort letter is logged as "null" and leaves the title empty.
            Logger.debug(tag,"group_title" + items.get(position).getSortLetter() +
            " pinyin:" + items.get(position).getPinyin());
            // A letter containing "{" shows magic_flag. Any other letter is uppercased, so "a"
            // displays as "A".
            if(items.get(position).getSortLetter()!=null && items.get(position).getSortLetter().contains("{")){
                holder.headerView.setText(context.getString(R.string.magic_flag));
            }else if(items.get(position).getSortLetter()!=null){
                holder.headerView.setText(items.get(position).getSortLetter().toUpperCase());
            }else{
                holder.headerView.setText(null);
            }
        } else{
            holder.headerView.setVisibility(View.GONE);
        }
        return convertView;
    }
    /**
     * ListView在滚动的时候不停调用的方法，这里主要是拿到第一个可见的位置，即当前值。
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a PinnedHeaderListView is told the first visible position. Other list views ignore
        // scrolling here.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
