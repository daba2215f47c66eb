package quamelio.webrtcsdk.jni.http;

/**
 * Result of an asynchronous request to the PaaS service: the response body, or why it failed.
 */
public interface HttpAsynCallBack {
    /**
     * HttpThread calls exactly one of these per request, on its own thread rather than the main
     * thread.
     */
    void setError(String error);

    void setData(String data);
}
