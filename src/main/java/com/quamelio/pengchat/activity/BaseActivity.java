/*
 * Base activity whose single helper makes the status bar translucent; both screens shown call it
 * in onCreate before setContentView.
 */
package com.quamelio.pengchat.activity;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class BaseActivity extends Activity {

    public void setTranslucentStatusBar(){
        // Below API 19 the flag does not exist, so there the call changes nothing.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) { // 当SDK大于等于19使用此方案沉浸到状态栏
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


}
