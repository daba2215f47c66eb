package com.quamelio.pengchat.custom.cropimage;

/**
 * Follows a CropTask screen: shown when it starts, hidden when it stops, complete when it is
 * destroyed. Subclasses override the events they need.
 */
public class CropTaskListener {

    /**
     * All three methods do nothing by default; CropTask calls each one on every listener.
     */
    public void onTaskComplete(CropTask cropTask) {
    }

    public void onTaskHidden(CropTask cropTask) {
    }

    public void onTaskShown(CropTask cropTask) {
    }
}
