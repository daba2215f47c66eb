/*
 * Lists PengContact rows, each with a role label, a nickname and either an avatar image or a text
 * initial. The row whose mobile equals the current user id gets the "mine" role and its second
 * mobile. Every other row gets the contact role and its friend name. A contact with a non-empty
 * phone field gets a remote avatar image through Universal Image Loader. Otherwise AvatarHelper
 * supplies the initial text and its background. Views are reused through a UserViewHolder stored
 * in the row tag.
 */
package com.quamelio.pengchat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamelio.pengchat.R;
import com.quamelio.pengchat.custom.CircleImageView;
import com.quamelio.pengchat.database.PengContact;
import com.quamelio.pengchat.setting.ImageOptions;
import com.quamelio.pengchat.util.AvatarHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<PengContact> users;
    private Context context;
    private String currentUserId;

    /**
     * The given list is used directly, so getCount and getUserAt always reflect the caller's
     * current contents.
     */
    public UserListAdapter(Context context, ArrayList<PengContact> users, String userId) {
        inflater = LayoutInflater.from(context);
        this.users = users;
        this.context = context;
        currentUserId = userId;
    }

    public PengContact getUserAt(int position) {
        return users.get(position);
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return getUserAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.user_list_item, null);
            holder = new UserViewHolder();
            holder.avatarView = (CircleImageView) convertView.findViewById(R.id.avatar);
            holder.initialView = (TextView) convertView.findViewById(R.id.initial);
            holder.titleView = (TextView) convertView.findViewById(R.id.user_title);
            holder.roleView = (TextView) convertView.findViewById(R.id.user_role);
            holder.nicknameView = (TextView) convertView.findViewById(R.id.user_nickname);
            convertView.setTag(holder);
        } else {
            holder = (UserViewHolder) convertView.getTag();
        }

        PengContact contact = getUserAt(position);
        // getMobile must not be null here, because equals is called on it. A null currentUserId
        // simply never matches.
        if (contact.getMobile().equals(currentUserId)) {
            holder.roleView.setText(context.getString(R.string.forward_options_title_mine));
            holder.nicknameView.setText(contact.getSecondMobile());
        } else {
            holder.roleView.setText(context.getString(R.string.user_list_role_contact));
            holder.nicknameView.setText(contact.getFriendName());
        }
        // The phone field holds an image path here. replaceFirst drops the first "/" found, so
        // "/a/b.jpg" becomes the domain prefix followed by "a/b.jpg".
        if(!TextUtils.isEmpty(contact.getPhone())){
            String domain = "http://static.avatar-host.example/static/";
            String avatar = domain +contact.getPhone().replaceFirst("/","");
            // A non-empty address takes precedence over the phone-derived path.
            if(!TextUtils.isEmpty(contact.getAddress())){
                avatar = domain + contact.getAddress().replaceFirst("/","");
            }
            // Each branch sets both visibilities because rows are recycled. Skipping one would
            // leave an avatar or an initial from a previous contact on screen.
            holder.avatarView.setVisibility(View.VISIBLE);
            holder.initialView.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(avatar,holder.avatarView, ImageOptions.displayOptions);
        }else{
            holder.avatarView.setVisibility(View.GONE);
            holder.initialView.setVisibility(View.VISIBLE);
            // The initial comes from the name, else the remark, else the friend name. The first
            // two also replace the nickname set above, even on the current user's row.
            String showName = "";
            if (!TextUtils.isEmpty(contact.getName())){
                holder.nicknameView.setText(contact.getName());
                showName = AvatarHelper.getInstance().getDisplayName(contact.getName());
            } else if(!TextUtils.isEmpty(contact.getRemark())){
                holder.nicknameView.setText(contact.getRemark());
                showName = AvatarHelper.getInstance().getDisplayName(contact.getRemark());
            } else{
                showName = AvatarHelper.getInstance().getDisplayName(contact.getFriendName());
            }
            holder.initialView.setText(showName);
            // The background is keyed on the friend name, whichever text supplied the initial.
            AvatarHelper.getInstance().setAvatarBackground(holder.initialView,contact.getFriendName(), 2);
        }
        return convertView;
    }
}
