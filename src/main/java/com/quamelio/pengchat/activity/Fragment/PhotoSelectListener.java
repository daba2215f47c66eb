/*
 * Receives either the confirmed multi-pick paths or one tapped path.
 */
package com.quamelio.pengchat.activity.Fragment;

import java.util.List;

public interface PhotoSelectListener {
    void onPhotosConfirmed(List<String> selected);
    void onPhotoSelected(String path);
}
