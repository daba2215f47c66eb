package quamelio.webrtcsdk.jni.http;

import quamelio.webrtcsdk.QuameLioSoftphoneAdapter;

/**
 * Asks the PaaS push service to send a message from one user to another; the answer goes to the
 * callback.
 */
public class PushHandle {
    private final HttpAsynCallBack callBack;

    public PushHandle(HttpAsynCallBack callBack) {
        this.callBack = callBack;
    }

    public void push(String appId, String from, String to, String timestamp, String credence) {
        // form sends a null argument as an empty value.
        String param = HttpThread.form("appId", appId, "from", from, "to", to,
                "timestamp", timestamp, "credence", credence);
        // paas_env is a plain prefix and must end in '/'. The request runs on a new thread, so
        // push returns at once.
        new HttpThread(callBack, QuameLioSoftphoneAdapter.paas_env + "v1/push", param).start();
    }
}
