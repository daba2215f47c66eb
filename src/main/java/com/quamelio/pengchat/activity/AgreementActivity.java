/*
 * Shows the user agreement. onCreate makes the status bar translucent, inflates activity_agreement
 * and sets up the title bar as the about screen does, then loads a page bundled with the app into
 * a WebView.
 */
package com.quamelio.pengchat.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamelio.pengchat.R;

public class AgreementActivity extends BaseActivity {
    /**
     * Both the back arrow and the whole title layout finish the activity. The right button is
     * hidden but keeps its space, while the right icon and the notice are removed from the layout.
     */
    private void initViews() {
        LinearLayout titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        titleLayout.setVisibility(View.VISIBLE);
        ImageView backBtn = (ImageView) findViewById(R.id.arrow_icon);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backBtn.setImageResource(R.drawable.btn_back);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleView = (TextView) findViewById(R.id.tv_title_text);
        titleView.setText(R.string.setting_agreement_title);
        TextView rightTextView = (TextView) findViewById(R.id.tv_title_right_text);
        FrameLayout titleRightBtn = (FrameLayout) findViewById(R.id.title_right_btn);
        titleRightBtn.setVisibility(View.INVISIBLE);
        ImageView rightIconView = (ImageView) findViewById(R.id.iv_title_right_icon);
        rightIconView.setVisibility(View.GONE);
        TextView noticeView = (TextView) findViewById(R.id.tv_title_notice);
        noticeView.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setTranslucentStatusBar();
        setContentView(R.layout.activity_agreement);
        initViews();
        WebView agreement = (WebView) findViewById(R.id.webview_agreement);
        agreement.loadUrl("file:///android_asset/agreement.html");
    }
}
