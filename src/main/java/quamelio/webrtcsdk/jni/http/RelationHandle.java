package quamelio.webrtcsdk.jni.http;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONObject;

import quamelio.webrtcsdk.QuameLioSoftphoneAdapter;

/**
 * Asks the PaaS relation service to register this user/device under an account of an app
 * (execute(accountId, appKey)) and stores the relation it answers under "regRelation" in the
 * default preferences. A refusal stores nothing.
 */
public class RelationHandle extends AsyncTask<String, Void, Void> {
    private static final String TAG = "RelationHandle";
    private final String userId;
    private final Context context;

    public RelationHandle(String userId, Context context) {
        this.userId = userId;
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            String body = HttpThread.request(QuameLioSoftphoneAdapter.paas_env + "v1/device/relation",
                    HttpThread.form("account_id", params[0], "app_key", params[1], "user_id", userId));
            // The answer must be a JSON object with a "data" member; otherwise this throws and
            // nothing is stored.
            String relation = new JSONObject(body).getString("data");
            // commit writes synchronously, which is acceptable on the background thread.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("regRelation", relation).commit();
        } catch (Exception e) {
            Log.w(TAG, "device relation failed: " + e);
        }
        return null;
    }
}
