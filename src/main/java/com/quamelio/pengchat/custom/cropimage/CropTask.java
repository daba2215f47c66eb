package com.quamelio.pengchat.custom.cropimage;

import android.app.Activity;
import android.view.Window;

import java.util.ArrayList;

/**
 * Base screen of the crop editor. It tells its listeners when it is shown (onStart), hidden
 * (onStop) and done (onDestroy), so work started from it can follow its life.
 */
public abstract class CropTask extends Activity {
    private final ArrayList<CropTaskListener> listeners = new ArrayList<CropTaskListener>();

    /** Called before setContentView: the screen draws its own title bar. */
    public void initWindow() {
        // requestWindowFeature fails once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void addListener(CropTaskListener listener) {
        // A listener added twice is still told only once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CropTaskListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Copies, because a listener may remove itself while it is told.
        for (CropTaskListener listener : new ArrayList<CropTaskListener>(listeners)) {
            listener.onTaskShown(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (CropTaskListener listener : new ArrayList<CropTaskListener>(listeners)) {
            listener.onTaskHidden(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (CropTaskListener listener : new ArrayList<CropTaskListener>(listeners)) {
            // The list is not cleared here; listeners are dropped only through removeListener.
            listener.onTaskComplete(this);
        }
    }
}
