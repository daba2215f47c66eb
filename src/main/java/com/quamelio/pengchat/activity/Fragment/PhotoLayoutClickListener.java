/*
 * Finishes the hosting activity; initViews sets it on the title bar, replacing the back listener
 * onCreateView had set on that same view.
 */
package com.quamelio.pengchat.activity.Fragment;

import android.view.View;

class PhotoLayoutClickListener implements View.OnClickListener {
    final SelectPhotoFragment2 outer;

    PhotoLayoutClickListener(SelectPhotoFragment2 selectPhotoFragment2) {
        outer = selectPhotoFragment2;
    }

    @Override
    public void onClick(View v) {
        outer.getActivity().finish();
    }
}
