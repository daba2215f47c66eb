/*
 * Builds a SIP account registration as a JSON configuration and passes it to registerFull. As
 * shown, registerFull, refresh and release each return false, and the protected on-callbacks each
 * return 1. Because these methods are neither private nor final, subclasses can override them.
 * With the code shown here, register always returns false.
 */
package quamelio.webrtcsdk.jni;

import org.json.JSONException;
import org.json.JSONObject;

public class Account {

    private static final String TAG              = "SipAccount";
    private static final boolean DEBUG           = true;
    private native int Register(String nativeAccountConf);
    private native int Refresh(int id);
    private native int Release(int id);

    /**
     * All five protected callbacks below ignore their arguments and return 1.
     */
    protected  int onNewCallEx(int callId, String sipUrl, int onlyAudio)
    {
        return 1;
    }
    protected  int onNewCall(int callId, String phoneNumber, int onlyAudio)
    {
        return 1;
    }
    protected  int onDelCall(int error)
    {
        return 1;
    }
    protected  int onNotifyMsg(int msgType, String data)
    {
        return 1;
    }
    protected  int onRegister(int code, String resp, int expires)
    {
        return 1;
    }
    public boolean refresh() {
        return false;
    }
    public boolean release() {
        return false;
    }

    /**
     * Every registration gets the same fixed settings in addition to the four arguments, and realm
     * is left out of the JSON when it is null. Returns registerFull's result, or false if building
     * the JSON throws JSONException, which is printed and not rethrown.
     */
    public boolean register(String username,
                            String password,
                            String server,
                            String realm)
    {
        String config = null;
        boolean ret = false;
        try {
            JSONObject jn = new JSONObject();
            jn.put("acc.uri", username);
            jn.put("acc.pwd", password);
            jn.put("acc.svr", server);
            if (realm != null)
                jn.put("acc.realm", realm);
            jn.put("reg.expires", 600);
            jn.put("reg.retry", 300);
            jn.put("reg.do", 1);
            jn.put("ka.sec", 20);
            // The keep-alive text is two CR LF pairs.
            jn.put("ka.text", "\r\n\r\n");
            jn.put("se.type", 3);
            jn.put("se.min", 90); /* header field number second */
            jn.put("se.cur", 120); /* header field number second */
            jn.put("rtp.port", 9100);
            config = jn.toString();
            // ret changes only on this line, so an exception thrown before it leaves the result
            // false.
            ret = registerFull(config);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Public, so a caller can pass a ready-made JSON string directly and skip the fixed defaults
     * that register adds.
     */
    public  boolean registerFull(String config)
    {
        return false;
    }
}
