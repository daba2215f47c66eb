package com.quamelio.pengchat.activity;

import android.os.Message;

import java.util.TimerTask;

/**
 * Forwards each timer tick to timerHandler as message 1, so the work leaves the timer thread.
 */
class DialOutActivity$9 extends TimerTask {
    final DialOutActivity activity;

    DialOutActivity$9(DialOutActivity dialOutActivity) {
        this.activity = dialOutActivity;
    }

    @Override
    public void run() {
        Message msg = new Message();
        msg.what = 1;
        this.activity.timerHandler.sendMessage(msg);
    }
}
