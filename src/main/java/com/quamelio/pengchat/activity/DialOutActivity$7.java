package com.quamelio.pengchat.activity;

import com.quamelio.pengchat.util.Logger;

import quamelio.webrtcsdk.jni.http.HttpAsynCallBack;

/**
 * Callback for a push request. isCall only picks the log wording, call or cancel; both error and
 * data are only logged.
 */
class DialOutActivity$7 implements HttpAsynCallBack {
    final DialOutActivity activity;
    final boolean isCall;

    DialOutActivity$7(DialOutActivity dialOutActivity, boolean z) {
        this.isCall = z;
        this.activity = dialOutActivity;
    }

    @Override
    public void setError(String error) {
        if (this.isCall) {
            Logger.debug("pushMessage call setError result s:" + error);
        } else {
            Logger.debug("pushMessage cancel setError result s:" + error);
        }
    }

    @Override
    public void setData(String s) {
        if (this.isCall) {
            Logger.debug("pushMessage call setData result s:" + s);
        } else {
            Logger.debug("pushMessage cancel setData result s:" + s);
        }
    }
}
