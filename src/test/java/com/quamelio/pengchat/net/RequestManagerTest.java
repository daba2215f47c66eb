/*
 * Checks that RequestManager, when it queues a request, replaces whatever retry policy the request
 * carries with the app's own schedule.
 */
package com.quamelio.pengchat.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    /** Every backend request gets timeouts of 5 s, 12.5 s, 31.25 s, 78.125 s and then fails. */
    @Test
    public void queuedRequestGetsTheAppRetrySchedule() throws VolleyError {
        StringRequest req = new StringRequest(Request.Method.GET, "https://api.invalid/v1/config", null, null);
        // Sets a different policy (1 ms, no retries, no backoff); seeing 5000 ms below proves the
        // queue overwrote it.
        req.setRetryPolicy(new DefaultRetryPolicy(1, 0, 1f));
        // Volley's dispatchers drop a cancelled request, so queuing it sends nothing.
        req.cancel();
        RequestManager.getInstance(RuntimeEnvironment.getApplication()).addToRequestQueue(req);
        RetryPolicy policy = req.getRetryPolicy();
        // Each timeout grows by 1.5 times itself, for example 5000 + 7500 = 12500, then 12500 +
        // 18750 = 31250.
        int[] timeouts = {5000, 12500, 31250, 78125};
        for (int i = 0; i < timeouts.length; i++) {
            assertEquals(timeouts[i], policy.getCurrentTimeout());
            try {
                policy.retry(new TimeoutError());
            } catch (VolleyError last) {
                assertEquals(3, i);
                return;
            }
        }
        fail("a fourth retry was allowed");
    }
}
