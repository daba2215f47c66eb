/*
 * Binds the photo paths of SelectPhotoFragment2 to its grid, one cell per path, keeping each
 * cell's views in a PhotoViewHolder on the tag. Each bind loads the file into the cell through the
 * shared ImageLoader and, in multi-pick mode, shows the check mark selected according to the
 * fragment's checked array at that position.
 */
package com.quamelio.pengchat.activity.Fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quamelio.pengchat.R;
import com.nostra13.universalimageloader.core.ImageLoader;

class PhotoAdapter extends BaseAdapter {
    final SelectPhotoFragment2 outer;
    PhotoAdapter(SelectPhotoFragment2 selectPhotoFragment2) {
        outer = selectPhotoFragment2;
    }

    @Override
    public int getCount() {
        return outer.photoPaths.size();
    }

    @Override
    public Object getItem(int position) {
        return outer.photoPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = outer.inflater.inflate(R.layout.photo_pick_item, null);
            PhotoViewHolder holder;
            holder = new PhotoViewHolder();
            holder.photoView = (ImageView) convertView.findViewById(R.id.photo_img);
            holder.checkView = (ImageView) convertView.findViewById(R.id.cb_img);
            convertView.setTag(holder);
        }

        PhotoViewHolder holder = (PhotoViewHolder) convertView.getTag();
        // A placeholder replaces the recycled cell's old photo while the new one loads.
        holder.photoView.setImageResource(R.mipmap.remote_pic);
        ImageLoader.getInstance().displayImage("file://"
                + outer.photoPaths.get(position), holder.photoView, outer.imageOptions);

        if (outer.multiPick) {
            holder.checkView.setVisibility(View.VISIBLE);
            holder.checkView.setSelected(outer.checked[position]);
        } else {
            // INVISIBLE keeps the mark's space, so cells are laid out the same in both modes.
            holder.checkView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
