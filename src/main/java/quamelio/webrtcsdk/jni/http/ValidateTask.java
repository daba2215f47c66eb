package quamelio.webrtcsdk.jni.http;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONObject;

import quamelio.webrtcsdk.QuameLioSoftphoneAdapter;

/**
 * Asks the PaaS validation service to authenticate the app (params: sign, account_id, user_id)
 * and stores the authentication it issues under "pengauth" in the default preferences. A refusal
 * stores nothing.
 */
public class ValidateTask extends AsyncTask<String, Void, Void> {
    private static final String TAG = "ValidateTask";
    private final Context context;

    public ValidateTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            String body = HttpThread.request(QuameLioSoftphoneAdapter.paas_env + "v1/app/validate",
                    HttpThread.form("sign", params[0], "account_id", params[1], "user_id", params[2]));
            String auth = new JSONObject(body).getString("data");
            // The auth string is the "data" member of the JSON answer; commit is synchronous on
            // the worker thread.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pengauth", auth).commit();
        } catch (Exception e) {
            Log.w(TAG, "app validation failed: " + e);
        }
        return null;
    }
}
