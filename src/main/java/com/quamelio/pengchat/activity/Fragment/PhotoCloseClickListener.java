/*
 * Finishes the hosting activity; set on the action image by initViews, by resetSelection, and by
 * toggleSelection when the checks drop to zero.
 */
package com.quamelio.pengchat.activity.Fragment;

import android.view.View;

class PhotoCloseClickListener implements View.OnClickListener {
    final SelectPhotoFragment2 outer;

    PhotoCloseClickListener(SelectPhotoFragment2 selectPhotoFragment2) {
        outer = selectPhotoFragment2;
    }

    @Override
    public void onClick(View v) {
        outer.getActivity().finish();
    }
}
