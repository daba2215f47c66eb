/*
 * Holds a photo cell's image and check mark, kept on the cell's tag.
 */
package com.quamelio.pengchat.activity.Fragment;

import android.widget.ImageView;

class PhotoViewHolder {
    public ImageView photoView;
    public ImageView checkView;
}
