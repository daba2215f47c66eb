/*
 * Lists option strings, titling row 0 with the contact heading and row 1 with the message heading.
 * Callers fill the list by changing the ArrayList returned by getOptions, since the adapter has no
 * add method. Rows reuse an OptionViewHolder kept in the view tag.
 */
package com.quamelio.pengchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamelio.pengchat.R;

import java.util.ArrayList;

public class OptionListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<String> items;
    private Context context;

    public OptionListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<String>();
        this.context = context;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the current list.
     */
    public String getOptionAt(int position) {
        return items.get(position);
    }

    public ArrayList<String> getOptions() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getOptionAt(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OptionViewHolder holder = null;

        if (convertView == null) {
            // Passing parent with false gives the row the list's layout params without attaching
            // it, and the ListView attaches it itself.
            convertView = inflater.inflate(R.layout.option_list_item, parent, false);
            holder = new OptionViewHolder(this);
            holder.titleView = (TextView) convertView.findViewById(R.id.text_title);
            holder.contentView = (TextView) convertView.findViewById(R.id.text_option);
        } else {
            holder = (OptionViewHolder) convertView.getTag();
        }

        // Only positions 0 and 1 have a title string.
        if (position == 0) {
            holder.titleView.setText(R.string.forward_options_title_contact);
        } else if (position == 1) {
            holder.titleView.setText(R.string.forward_options_title_message);
        }
        holder.contentView.setText(items.get(position).toString());

        // Setting the tag on every call also covers freshly inflated rows, whose holder the next
        // reuse reads back through getTag.
        convertView.setTag(holder);

        return convertView;
    }
}
