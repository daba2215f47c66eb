/*
 * Stand-in for org.webrtc.videoengine.ViERenderer of the native engine's WebRTC tree, which can't be had here:
 * makes the SurfaceView a call's video is drawn on.
 */
package org.webrtc.videoengine;

import android.content.Context;
import android.view.SurfaceView;

public class ViERenderer {
    /** A plain SurfaceView; zOrderMediaOverlay puts it above another video surface (a small self-view). */
    public static SurfaceView CreateRenderer(Context context, boolean zOrderMediaOverlay) {
        SurfaceView view = new SurfaceView(context);
        view.setZOrderMediaOverlay(zOrderMediaOverlay);
        return view;
    }
}
