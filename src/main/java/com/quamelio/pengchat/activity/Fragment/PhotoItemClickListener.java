/*
 * Routes a photo tap by mode: in multi-pick it toggles that position's check, passing the cell so
 * its mark updates; otherwise it reports the photo's path at once.
 */
package com.quamelio.pengchat.activity.Fragment;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class PhotoItemClickListener implements AdapterView.OnItemClickListener {
    final SelectPhotoFragment2 outer;

    PhotoItemClickListener(SelectPhotoFragment2 selectPhotoFragment2) {
        outer = selectPhotoFragment2;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(outer.TAG, "onItemClick mMultiPick :" + outer.multiPick);
        if (outer.multiPick) {
            outer.toggleSelection(view, position);
        } else {
            outer.notifySelected(outer.photoPaths.get(position));
        }
    }
}
