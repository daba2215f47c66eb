/*
 * Holds an album cell's five thumbnails, their container and two labels on the cell's tag;
 * AlbumAdapter fills four thumbnails and hides the fifth on every bind.
 */
package com.quamelio.pengchat.activity.Fragment;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class AlbumViewHolder {
    public ImageView thumb1;
    public ImageView thumb2;
    public ImageView thumb3;
    public ImageView thumb4;
    public ImageView thumb5;
    public RelativeLayout thumbContainer;
    public TextView nameText;
    public TextView countText;
}
