/*
 * Single-method callback that takes a MotionEvent and returns a boolean.
 */
package com.quamelio.pengchat.activity;

import android.view.MotionEvent;

public interface TouchInterceptor {
    boolean interceptTouch(MotionEvent ev);
}
