/*
 * Hands the checked photo paths to the photo fragment's listener when the count text is tapped;
 * getSelectedPaths reads checked, so this needs multi-pick mode, and without a listener nothing
 * happens.
 */
package com.quamelio.pengchat.activity.Fragment;

import android.util.Log;
import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final SelectPhotoFragment2 outer;

    ConfirmClickListener(SelectPhotoFragment2 selectPhotoFragment2) {
        outer = selectPhotoFragment2;
    }

    @Override
    public void onClick(View v) {
        Log.d("SelectPhotoFragment", "Select Ok onClick");
        if (outer.listener != null) {
            outer.listener.onPhotosConfirmed(outer.getSelectedPaths());
        }
    }
}
