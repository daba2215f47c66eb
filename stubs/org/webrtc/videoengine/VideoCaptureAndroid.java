/*
 * Stand-in for org.webrtc.videoengine.VideoCaptureAndroid of the native engine's WebRTC tree, which can't be had
 * here: holds the surface the camera capture shows its local preview on.
 */
package org.webrtc.videoengine;

import android.view.SurfaceHolder;

public class VideoCaptureAndroid {
    private static volatile SurfaceHolder localPreview;

    public static void setLocalPreview(SurfaceHolder holder) {
        localPreview = holder;
    }
}
