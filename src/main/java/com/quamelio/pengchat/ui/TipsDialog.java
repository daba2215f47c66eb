/*
 * Setters store the title, text, button labels and button visibility in fields, and onCreate,
 * which runs on the first show, applies them. The title and tip setters also write to the views
 * directly once those exist. When the button row is hidden, show schedules a dismiss two seconds
 * later on a Handler.
 */
package com.quamelio.pengchat.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamelio.pengchat.R;

/*******************************************************************************
 * 提示对话框, 不显示按钮时2秒后自动消失
 ********************************************************************************/
public class TipsDialog extends Dialog {
    private TextView mTitle;

    private TextView mTip;

    private Button mOk;

    private Button mCancel;

    /**
     * A label replaces the layout's default text only when non-empty. The setters also ignore
     * empty input, so a label once set cannot be cleared.
     */
    private String mOkHint = null;

    private String mCancelHint = null;

    private LinearLayout mOptsLay = null;

    /**
     * Hiding the row removes both buttons and makes show start the two-second auto dismiss.
     */
    private boolean mOptsBtnDisable = false;

    /**
     * Read only in onCreate, like mOptsBtnDisable: hides the cancel button and leaves OK alone.
     */
    private boolean mSingleButton = false;

    /**
     * Bound to the looper of the thread that constructs the dialog, so the delayed dismiss runs on
     * that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Kept so the text reaches onCreate if it was set before the views existed. Null or empty
     * leaves the layout's default text.
     */
    private String title = null;

    private String tip = null;

    private View.OnClickListener mOkListener = null;

    private View.OnClickListener mCancelListener = null;

    public TipsDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView, or the window throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_general_tip);

        mTitle = (TextView) findViewById(R.id.title);
        mTip = (TextView) findViewById(R.id.tip);
        mOk = (Button) findViewById(R.id.subscribe);
        mCancel = (Button) findViewById(R.id.cancel);
        mOptsLay = (LinearLayout) findViewById(R.id.opts_lay);
        // Example: disableOptBtn(true) before show hides the row. show's isShown check then fails,
        // and the dialog closes itself after 2000 ms.
        if (mOptsBtnDisable) {
            mOptsLay.setVisibility(View.GONE);
        } else {
            mOptsLay.setVisibility(View.VISIBLE);
        }
        if (mSingleButton) {
            mCancel.setVisibility(View.GONE);
        }
        if (mOkHint != null && mOkHint.length() > 0) {
            mOk.setText(mOkHint);
        }
        if (mCancelHint != null && mCancelHint.length() > 0) {
            mCancel.setText(mCancelHint);
        }
        if (!TextUtils.isEmpty(title)) {
            mTitle.setText(title);
        }
        if (!TextUtils.isEmpty(tip)) {
            mTip.setText(tip);
        }

        // The wrapper looks the listener up at click time, so listeners set after creation still
        // work. Either button closes the dialog after its listener ran.
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOkListener != null) {
                    mOkListener.onClick(v);
                }
                dismiss();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancelListener != null) {
                    mCancelListener.onClick(v);
                }
                dismiss();
            }
        });
    }

    public void setDialogTitle(String text) {
        title = text;
        if (mTitle != null)
            mTitle.setText(text);
    }

    public void setDialogTitle(int resId) {
        // Stores the resolved text so onCreate can apply it if the view does not exist yet.
        title = (String) getContext().getText(resId);
        if (mTitle != null) {
            mTitle.setText(resId);
        }
    }

    public void setDialogTip(String text) {
        tip = text;
        if (mTip != null) {
            mTip.setText(text);
        }
    }

    public void setDialogTip(int message) {
        tip = (String) getContext().getText(message);
        if (mTip != null) {
            mTip.setText(message);
        }
    }

    public void setPositiveText(String text) {
        // Ignores null or empty text and keeps the previous label.
        if (text != null && text.length() > 0) {
            mOkHint = text;
        }
    }

    public void setNegativeText(String text) {
        if (text != null && text.length() > 0) {
            mCancelHint = text;
        }
    }

    public void disableOptBtn(boolean disable) {
        // Takes effect only when onCreate runs, so call it before the first show.
        mOptsBtnDisable = disable;
    }

    public void setSingleButton(boolean single) {
        mSingleButton = single;
    }

    public void setOnPositiveListener(View.OnClickListener listener) {
        // Passing null removes the extra action; the button still closes the dialog.
        mOkListener = listener;
    }

    public void setOnNegativeListener(View.OnClickListener listener) {
        mCancelListener = listener;
    }

    @Override
    public void show() {
        super.show();
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // isShown is false while the row is GONE, so the timer starts only when the buttons are
        // hidden. mOptsLay is null only if onCreate never ran.
        if (mOptsLay != null && !mOptsLay.isShown()) {
            // A dismiss still pending from an earlier showing is dropped, so this showing gets
            // its full two seconds.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }

            }, 2000);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}
