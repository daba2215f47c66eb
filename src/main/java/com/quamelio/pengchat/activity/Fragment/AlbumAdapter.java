/*
 * Binds the album list built by AlbumLoadTask to the album grid of SelectAlbumFragment, one cell
 * per AlbumItem. A cell is inflated with the fragment's inflater, and its child views are looked
 * up once and kept in an AlbumViewHolder on the cell's tag, so a recycled cell only needs
 * rebinding. Each bind clears the four thumbnails, then loads the album's preview paths through
 * the shared ImageLoader with the fragment's imageOptions, and writes the folder name and photo
 * count.
 */
package com.quamelio.pengchat.activity.Fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamelio.pengchat.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

class AlbumAdapter extends BaseAdapter {

    /**
     * Fragment whose inflater and image options are read on each bind.
     */
    final SelectAlbumFragment outer;

    private List<AlbumItem> albums;
    /**
     * The list is kept as given, not copied; AlbumLoadTask passes the fragment's own albums list.
     */
    public AlbumAdapter(SelectAlbumFragment selectAlbumFragment, List albums) {
        outer = selectAlbumFragment;
        this.albums = albums;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only a fresh cell is inflated and has its views looked up; a recycled cell already
        // carries its holder on the tag.
        if (convertView == null) {
            convertView = outer.inflater.inflate(R.layout.activity_image_choice_item, null);
            AlbumViewHolder holder;
            holder = new AlbumViewHolder();
            holder.thumb1 = (ImageView) convertView.findViewById(R.id.thumb1);
            holder.thumb2 = (ImageView) convertView.findViewById(R.id.thumb2);
            holder.thumb3 = (ImageView) convertView.findViewById(R.id.thumb3);
            holder.thumb4 = (ImageView) convertView.findViewById(R.id.thumb4);
            holder.thumb5 = (ImageView) convertView.findViewById(R.id.thumb5);
            holder.thumbContainer = (RelativeLayout) convertView.findViewById(R.id.thumb_container);
            holder.nameText = (TextView) convertView.findViewById(R.id.album_name);
            holder.countText = (TextView) convertView.findViewById(R.id.photo_count);
            convertView.setTag(holder);
        }

        AlbumViewHolder holder = (AlbumViewHolder) convertView.getTag();

        // Reset on every bind, since a recycled cell may come from any earlier position.
        holder.thumb5.setVisibility(View.GONE);
        holder.thumbContainer.setVisibility(View.VISIBLE);

        // An empty address clears a thumbnail and stops its pending load, so a reused cell shows
        // none of an earlier album's photos where this album has fewer than four.
        ImageLoader.getInstance().displayImage(null, holder.thumb1, outer.imageOptions);
        ImageLoader.getInstance().displayImage(null, holder.thumb2, outer.imageOptions);
        ImageLoader.getInstance().displayImage(null, holder.thumb3, outer.imageOptions);
        ImageLoader.getInstance().displayImage(null, holder.thumb4, outer.imageOptions);

        // Show up to four preview thumbnails of the album
        for (int i = 0;
             i < albums.get(position).paths.size() && i < 4;
             i++) {
            switch (i) {
                case 0:
                    ImageLoader.getInstance().displayImage("file://"
                        + albums.get(position).paths.get(0), holder.thumb1, outer.imageOptions);
                    break;
                case 1:
                    ImageLoader.getInstance().displayImage("file://"
                        + albums.get(position).paths.get(1), holder.thumb2, outer.imageOptions);
                    break;
                case 2:
                    ImageLoader.getInstance().displayImage("file://"
                        + albums.get(position).paths.get(2), holder.thumb3, outer.imageOptions);
                    break;
                case 3:
                    ImageLoader.getInstance().displayImage("file://"
                        + albums.get(position).paths.get(3), holder.thumb4, outer.imageOptions);
                    break;
            }
        }

        // Shows the album's full image count, not the number of previews: a folder of 37 images
        // shows 37 beside four thumbnails.
        holder.countText.setText("|" + albums.get(position).count + "张");
        // The name is also the albumPaths key that AlbumItemClickListener reads back from this
        // view.
        holder.nameText.setText(albums.get(position).name);

        return convertView;
    }
}
