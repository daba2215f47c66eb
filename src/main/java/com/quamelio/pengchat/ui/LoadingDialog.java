package com.quamelio.pengchat.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning progress dialog shown while a request runs. Only one shows at a time: showing a new
 * one closes the one before.
 */
public class LoadingDialog {
    private static ProgressDialog sDialog = null;

    public static void showLoading(Context context, String title, String message, boolean cancelable) {
        // Closing the previous dialog first keeps it from staying open with no reference left to
        // dismiss it.
        hideLoading();
        sDialog = ProgressDialog.show(context, title, message, true, cancelable);
    }

    public static void hideLoading() {
        if (sDialog != null) {
            sDialog.dismiss();
            // Clearing the field makes isLoading false and turns repeated hideLoading calls into
            // no-ops.
            sDialog = null;
        }
    }

    /**
     * False once the dialog was closed, also when the user cancelled it.
     */
    public static boolean isLoading() {
        return sDialog != null && sDialog.isShowing();
    }
}
