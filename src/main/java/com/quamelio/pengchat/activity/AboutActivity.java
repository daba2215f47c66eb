/*
 * Shows the about screen. onCreate makes the status bar translucent, inflates activity_about, then
 * runs initViews and then initAboutInfo. initViews sets up the shared title bar, where tapping the
 * back arrow or anywhere on the title layout closes the screen. initAboutInfo makes the agreement
 * and hotline rows open their own screens and fills in the version label.
 */
package com.quamelio.pengchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamelio.pengchat.R;
import com.quamelio.pengchat.util.DeviceManager;

public class AboutActivity extends BaseActivity {

    /**
     * Sets the title text and hides the right-hand side of the title bar. Because both the arrow
     * and the whole title layout call finish, a tap anywhere on the bar leaves the screen.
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
        titleView.setText(R.string.setting_about_title);
        TextView rightTextView = (TextView) findViewById(R.id.tv_title_right_text);
        FrameLayout titleRightBtn = (FrameLayout) findViewById(R.id.title_right_btn);
        // INVISIBLE still reserves the button's space in the layout, unlike GONE, which the icon
        // and notice below use to drop out of the layout entirely.
        titleRightBtn.setVisibility(View.INVISIBLE);
        ImageView rightIconView = (ImageView) findViewById(R.id.iv_title_right_icon);
        rightIconView.setVisibility(View.GONE);
        TextView noticeView = (TextView) findViewById(R.id.tv_title_notice);
        noticeView.setVisibility(View.GONE);
    }

    /**
     * Each row starts its activity with an intent built on the application context. The version
     * label is the localized prefix, one space, then the name that DeviceManager reports for this
     * app.
     */
    private void initAboutInfo() {
        RelativeLayout agreement = (RelativeLayout) findViewById(R.id.agreement_layout);
        agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AgreementActivity.class);
                startActivity(intent);
            }
        });
        RelativeLayout hotline = (RelativeLayout) findViewById(R.id.hotline_layout);
        hotline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), HotlineActivity.class);
                startActivity(intent);
            }
        });
        TextView version = (TextView) findViewById(R.id.version_info);
        String versionName = DeviceManager.getInstance().getVersionName(getApplicationContext());
        version.setText(getString(R.string.setting_about_version) + " " + versionName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setTranslucentStatusBar();
        setContentView(R.layout.activity_about);
        // Both setup calls must come after setContentView, because their findViewById lookups
        // return null before the layout exists and the next method call would then throw.
        initViews();
        initAboutInfo();
    }
}
