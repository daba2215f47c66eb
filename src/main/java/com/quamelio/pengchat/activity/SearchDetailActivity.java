/*
 * Shows one contact found by a search, or a bare phone number when a search type is supplied, and
 * offers calling, messaging, adding to the device address book, adding to the server contact list
 * and editing the remark. onCreate reads the intent extras, takes the first contact from the JSON
 * list into the shared `contact` field, then builds the title bar and the views; initContactViews
 * picks the number layout or the contact layout. The voice and video buttons pass through
 * checkPermissionsAndCall, whose last step is startCalling, which opens DialOutActivity and then
 * fills the shared call record. addToContact posts to the server through Volley; its listeners
 * report back by sending message 1 or 2 to the handler, which hides the loading dialog and updates
 * the screen. The add response and onActivityResult both change `contact`, which every later view,
 * call and request reads.
 */
package com.quamelio.pengchat.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quamelio.pengchat.PengApplication;
import com.quamelio.pengchat.R;
import com.quamelio.pengchat.common.GlobalDef;
import com.quamelio.pengchat.custom.CircleImageView;
import com.quamelio.pengchat.database.ContactRecord;
import com.quamelio.pengchat.database.PengContact;
import com.quamelio.pengchat.model.UserData;
import com.quamelio.pengchat.setting.GlobalData;
import com.quamelio.pengchat.setting.ImageOptions;
import com.quamelio.pengchat.ui.LoadingDialog;
import com.quamelio.pengchat.ui.TipsDialog;
import com.quamelio.pengchat.util.AvatarHelper;
import com.quamelio.pengchat.util.ContactManager;
import com.quamelio.pengchat.util.DeviceManager;
import com.quamelio.pengchat.util.Logger;
import com.quamelio.pengchat.util.PinyinUtil;
import com.quamelio.pengchat.net.RequestManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag for every Logger call in this class; its text is ContactDetailActivity's simple class
     * name, not this class's.
     */
    final String tag = ContactDetailActivity.class.getSimpleName();

    private CircleImageView avatarView = null;
    private TextView nameView = null;
    private TextView subtitleView  = null;
    private TextView accountView = null;
    private LinearLayout avatarLayout = null;
    private TextView remarkView = null;
    private TextView phoneView = null;
    /**
     * Hidden when the views are built and made visible by handler message 1 once an add succeeds.
     */
    RelativeLayout remarkLayout = null;
    private TextView regionView = null;
    /**
     * Bound in initContactViews in both layout branches; handler message 1 hides it after a
     * successful add.
     */
    Button addButton  = null;

    private Button voiceCallButton = null;
    private Button videoCallButton = null;
    /**
     * Request code passed when the remark editor is started, and matched against the incoming code
     * in onActivityResult.
     */
    private int requestCode = 1;
    /**
     * Set by the voice or video button just before checkPermissionsAndCall, which also receives
     * the same value as its parameter.
     */
    private boolean videoCall = true;
    private ArrayList<PengContact> contactList = new ArrayList<PengContact>();
    /**
     * Starts as an empty PengContact and is replaced in onCreate only when the "list" extra is
     * non-empty; the views, the call intent, the add request and the remark editor all read this
     * object.
     */
    PengContact contact = new PengContact();

    private LinearLayout contactLayout ;
    private LinearLayout numberLayout;

    /**
     * A non-empty value from the intent selects the bare-number layout instead of the contact
     * layout.
     */
    private String searchType;

    /**
     * Created during construction with no Looper argument, so it binds to the looper of the thread
     * building the activity. What 1 signals a successful add and what 2 a failure; the add
     * request's listeners are the only senders.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Success: the broadcast tells other screens to reload their contacts, and the add
                // button gives way to the remark row, since the contact can now carry a remark.
                case 1:
                    LoadingDialog.hideLoading();

                    showTipsDialog(getString(R.string.contact_action_tip_add_success));
                    sendBroadcast(new Intent("broadcast_action_update_contacts"));

                    addButton.setVisibility(View.INVISIBLE);
                    remarkLayout.setVisibility(View.VISIBLE);

                    break;
                // Failure from a short or unparsable body, a body with neither code 200 nor a data
                // object, or a Volley error.
                case 2:
                    LoadingDialog.hideLoading();

                    showTipsDialog(getString(R.string.contact_action_tip_add_fail));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * This fills the shared record held by GlobalData rather than a new one. A job id that is not
     * numeric text leaves the record with no contact id.
     */
    private void saveContactLocally(PengContact item){
        // A null item leaves the shared record untouched; startCalling calls this only after the
        // dial-out screen has been started.
        if(item != null){
            ContactRecord record = GlobalData.getInstance().getRecord();
            record.setMobile(item.getMobile());
            record.setRemark(item.getRemark());
            record.setName(item.getName());
            try {
                record.setContactId(Integer.parseInt(item.getJob()));
            } catch (NumberFormatException e) {
                record.setContactId(null);
            }
            record.setFriendName(item.getFriendName());
            // Marks the record as an outgoing call with the "added" status text; the time set just
            // below is the moment of the call.
            record.setState(GlobalDef.PENG_CALLLOG_STATE_CALL_OUT);
            record.setStatusText(this.getString(R.string.contact_origin_added));
            record.setPhone(item.getPhone());
            record.setAddress(item.getAddress());
            record.setCompany(item.getCompany());
            record.setSource(item.getSource());
            record.setType(item.getType());
            record.setSyncState(item.getSyncState());
            record.setTime(new Date());
        }
    }

    private void showTipsDialog(String tips){
        // A screen the user has left shows no dialog.
        if (isFinishing()) {
            return;
        }
        // Diagnostic only: logs whether the handler's looper thread is the main thread.
        Logger.debug(tag, "showTipsDialog curThread:" + (handler.getLooper().getThread() == Looper.getMainLooper().getThread()));
        TipsDialog dialog = new TipsDialog(SearchDetailActivity.this);
        dialog.setDialogTitle(getString(R.string.title_tips));
        dialog.setDialogTip(tips);
        dialog.setSingleButton(true);
        dialog.show();
    }

    /**
     * Checks run in a fixed order and the first one that fails shows its tip and stops:
     * connection, loaded global data, microphone permission, camera permission, then the
     * cellular-network prompt. The camera is checked for voice calls too. Below Android M a failed
     * permission request shows a dialog, otherwise a toast. Example: a voice call on Wi-Fi with
     * both permissions goes straight to startCalling(false).
     */
    private void checkPermissionsAndCall(final boolean videoCall){
        if (!DeviceManager.getInstance().isConnected()) {
            showTipsDialog(getString(R.string.tips_reconnecting));
        } else if (!GlobalData.getInstance().isLoaded()) {
            showTipsDialog(getString(R.string.tips_initiation_limit));
        } else if (!DeviceManager.getInstance().requestPermission(SearchDetailActivity.this, Manifest.permission.RECORD_AUDIO, GlobalDef.PERMISSION_REQUEST_CONTACT_AUDIO_RECORD)) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                showTipsDialog(getString(R.string.micphone_permission_decsription));
            }else{
                Toast.makeText(this, getString(R.string.micphone_permission_decsription), Toast.LENGTH_SHORT).show();
            }
        }else if (!DeviceManager.getInstance().requestPermission(SearchDetailActivity.this, Manifest.permission.CAMERA, GlobalDef.PERMISSION_REQUEST_CONTACT_CAMERA)) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                showTipsDialog(getString(R.string.camera_permission_decsription));
            }else{
                Toast.makeText(this, getString(R.string.camera_permission_decsription), Toast.LENGTH_SHORT).show();
            }
        }else if (!DeviceManager.getInstance().isWifiConnected() && GlobalData.getInstance().is234gCallingTip()) {
            final TipsDialog dialog = new TipsDialog(this);
            dialog.setCanceledOnTouchOutside(false);

            dialog.setDialogTitle(getString(R.string.title_tips));
            dialog.setDialogTip(getString(R.string.allow_go_on_calling_4gnetwork));

            dialog.setOnPositiveListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startCalling(videoCall);
                    dialog.dismiss();
                }
            });

            dialog.setOnNegativeListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }else {
            startCalling(videoCall);
        }
    }

    private void initTitleBar() {

        LinearLayout rootTitleView =(LinearLayout)this.findViewById(R.id.root_title_view);
        rootTitleView.setVisibility(View.VISIBLE);

        ImageView btnBack = (ImageView)this.findViewById(R.id.btn_back);
        // The back icon and the whole title row both close the screen.
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        btnBack.setImageResource(R.mipmap.icon_back);
        rootTitleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvTitle = (TextView)this.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.txt_quck_add);

        TextView tvRightButton = (TextView)this.findViewById(R.id.tv_right_button);

        FrameLayout rightLayout = (FrameLayout)this.findViewById(2131689689);
        // The right-hand side of the title bar is hidden so only the back button and title remain.
        rightLayout.setVisibility(View.INVISIBLE);

        ImageView ivRightButton = (ImageView)this.findViewById(R.id.btn_right_button);
        ivRightButton.setVisibility(View.GONE);

        TextView tvRightText = (TextView)this.findViewById(2131689690);
        tvRightText.setVisibility(View.GONE);

    }

    final void startCalling(boolean isVideo) {
        // friendName holds the callee id; when it is null only a log line is written and nothing
        // is started.
        String cloudPid = contact.getFriendName();

        if (cloudPid == null) {
            Logger.info(tag, "startCalling err (cloudpid is null)");
        } else {

            // ids starting with "vc" are conference rooms
            if (cloudPid.startsWith("vc")) {
                callType = "CALL_TYPE_CONFERENCE";
            } else {
                callType = "CALL_TYPE_P2P";
            }

            // The callee extra is left empty; DialOutActivity gets the callee as the whole contact
            // serialized to a JSON string. Example: friendName "vc42" sends CALL_TYPE_CONFERENCE,
            // friendName "alice" sends CALL_TYPE_P2P.
            Intent intent = new Intent("action_calling");
            intent.setClass(this, DialOutActivity.class);
            intent.putExtra("PARAM_CALLEE", "");
            intent.putExtra("PARAM_CALL_TYPE", callType);
            intent.putExtra("intent_param_is_video", isVideo);
            intent.putExtra("PARAM_CALL_DIRECTION", "CALL_DIRECTION_OUTGOING");
            Gson gson = new Gson();
            intent.putExtra("intent_param_peng_contact", gson.toJson(contact));
            startActivity(intent);

            // Runs after startActivity, so the shared record is filled while the dial-out screen
            // is opening.
            saveContactLocally(contact);
        }
    }

    private void initContactViews() {
        numberLayout = (LinearLayout)findViewById(R.id.unknow_number_layout);
        TextView numberName = (TextView)findViewById(R.id.unknow_number_name);
        // number comes from the "number" intent extra and is also used by the SMS, call and insert
        // actions.
        numberName.setText(number);
        LinearLayout sendMessageLayout = (LinearLayout)findViewById(R.id.send_message_layout);
        sendMessageLayout.setOnClickListener(this);
        LinearLayout callLayout = (LinearLayout)findViewById(R.id.call_layout);
        callLayout.setOnClickListener(this);
        LinearLayout addContactLayout = (LinearLayout)findViewById(R.id.add_contact_layout);
        addContactLayout.setOnClickListener(this);

        contactLayout = (LinearLayout)findViewById(R.id.contact_layout);

        avatarView = (CircleImageView)findViewById(R.id.avatar_view);
        nameView = (TextView)findViewById(R.id.name_view);
        accountView = (TextView)findViewById(R.id.account_view);

        phoneView = (TextView)findViewById(R.id.tv_phone);

        avatarLayout = (LinearLayout)findViewById(R.id.avatar_layout);

        remarkView = (TextView)findViewById(R.id.tv_remark);
        remarkLayout = (RelativeLayout)findViewById(R.id.remark_layout);
        findViewById(R.id.name_header_layout).setVisibility(View.GONE);

        // The remark row stays hidden until an add succeeds; its click opens the remark editor.
        remarkLayout.setVisibility(View.GONE);
        remarkLayout.setOnClickListener(this);
        subtitleView = (TextView)findViewById(R.id.tv_subtitle);
        regionView = (TextView)findViewById(R.id.tv_region);
        final View sexSeperator = findViewById(R.id.view_sex_seperator);
        final LinearLayout sexLayout = (LinearLayout)findViewById(R.id.sex_layout);

        // A non-empty searchType shows only the bare-number layout; the contact layout's text and
        // avatar are then never filled.
        if(!TextUtils.isEmpty(searchType)){
            contactLayout.setVisibility(View.GONE);
            numberLayout.setVisibility(View.VISIBLE);
        } else {
            contactLayout.setVisibility(View.VISIBLE);
            numberLayout.setVisibility(View.GONE);

            // Avatar precedence: an image from the phone field, else an initial from name, else
            // from remark, else from friendName. The letter background is always keyed on
            // friendName. Example: empty phone and name "Lee" show AvatarHelper's letter for
            // "Lee".
            if(!TextUtils.isEmpty(contact.getPhone())){

                avatarView.setVisibility(View.VISIBLE);
                nameView.setVisibility(View.GONE);
                // The phone field holds an image path; replaceFirst drops the first slash, so
                // "/a/b.png" becomes "a/b.png" before it is appended to the static base.
                String url = "http://static.chatapp.example/static/" +contact.getPhone().replaceFirst("/", "");
                ImageLoader.getInstance().displayImage(url, avatarView, ImageOptions.displayOptions);

            }else if(!TextUtils.isEmpty(contact.getName())){
                avatarView.setVisibility(View.GONE);
                nameView.setVisibility(View.VISIBLE);
                String letter = AvatarHelper.getInstance().getDisplayName(contact.getName());

                nameView.setText(letter);
                AvatarHelper.getInstance().setAvatarBackground(nameView, contact.getFriendName(), 2);

            }else if(!TextUtils.isEmpty(contact.getRemark())){

                avatarView.setVisibility(View.GONE);
                nameView.setVisibility(View.VISIBLE);
                String letter = AvatarHelper.getInstance().getDisplayName(contact.getRemark());

                nameView.setText(letter);
                AvatarHelper.getInstance().setAvatarBackground(nameView, contact.getFriendName(), 2);
            }else{
                avatarView.setVisibility(View.GONE);
                nameView.setVisibility(View.VISIBLE);
                String letter = AvatarHelper.getInstance().getDisplayName(contact.getFriendName());
                nameView.setText(letter);
                AvatarHelper.getInstance().setAvatarBackground(nameView, contact.getFriendName(), 2);
            }

            // Subtitle precedence is name, then remark, then the id prefix string followed by
            // friendName.
            if(!TextUtils.isEmpty(contact.getName())){
                subtitleView.setText(contact.getName());
            }else if(!TextUtils.isEmpty(contact.getRemark())){
                subtitleView.setText(contact.getRemark());
            }else{
                subtitleView.setText(getString(R.string.contact_peng_id_prefix)+contact.getFriendName());
            }

            phoneView.setText(contact.getFriendName());

            // INVISIBLE rather than GONE keeps the sex row's space in the layout.
            sexLayout.setVisibility(View.INVISIBLE);
            sexSeperator.setVisibility(View.INVISIBLE);
        }

        // Bound after the branch so both layouts have working buttons; addButton must exist before
        // handler message 1 uses it.
        addButton = (Button)findViewById(R.id.add_btn);
        addButton.setOnClickListener(this);
        voiceCallButton = (Button)findViewById(R.id.voice_btn);
        voiceCallButton.setOnClickListener(this);
        videoCallButton = (Button)findViewById(R.id.video_btn);
        videoCallButton.setOnClickListener(this);
    }

    /**
     * Returns true once the request is queued, not when the server accepts it; the result arrives
     * later through the handler. False means no cloud id, and then no request or loading dialog is
     * made.
     */
    private boolean addToContact(){
        boolean ret  = false;
        final UserData userData = GlobalData.getInstance().getUserData();

        // 2 is kept when the contact has no sync state (unboxing null throws).
        int contactType = 2;
        try{
            contactType = contact.getSyncState();
        }catch (NullPointerException e){
            e.printStackTrace();
        }

        // Query parameters carry the token, the contact type, the contact's job as contactId, and
        // userId only when it is nonzero. Example: syncState 1, job "77", userId 5 give
        // "?token=…&contactType=1&contactId=77&userId=5".
        String tokenStr = userData.token;
        if(TextUtils.isEmpty(userData.cloudpId)){
            Logger.info(tag, "searchcontact fail, cloudpid is null");
        }else{
            String baseUrl = String.format("https://api.chatapp.example/v1/users/%s/contacts", userData.cloudpId);
            String urlStr =  baseUrl + "?token="+tokenStr;
            urlStr += "&contactType=" + contactType;
            urlStr += "&contactId=" + contact.getJob();

            if(userData.userId != 0){
                urlStr += "&userId=" + userData.userId;
            }

            // Only the base URL is logged, so the query string with the token stays out of the
            // log.
            Logger.info(tag, "addToContact url:" +  baseUrl);

            // Shown before the request is queued; both handler messages hide it.
            LoadingDialog.showLoading(this, "", getString(R.string.add_action_taking), false);
            StringRequest request = new StringRequest(Request.Method.POST, urlStr, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    Logger.info(tag, "addToContact response :" + response);
                    boolean success = false;
                    // A null body or one of at most one character counts as failure.
                    if(response != null && response.length() > 1){
                        JSONObject responseObj = null;
                        try {
                            responseObj = new JSONObject(response);
                            if(responseObj != null){
                                Logger.info(tag, "addSuccess response data:" +    responseObj.toString());
                                // success becomes true as soon as the body parses and is reset
                                // only when there is neither code 200 nor a data object. Example:
                                // {"code":500} fails, while {"code":0,"data":{}} succeeds.
                                success = true;
                                String msg;
                                int code;

                                JSONObject dataObj = null;
                                code = responseObj.optInt("code");
                                msg = responseObj.optString("msg");
                                dataObj = responseObj.optJSONObject("data");

                                if(code == 200 || dataObj != null){
                                    contact.setSource(1);
                                    contact.setVersion(1);
                                    // Sync state 2 when friendName equals the job, otherwise 1;
                                    // type 1 when the logged-in user id is positive, otherwise 2.
                                    if(!TextUtils.isEmpty(contact.getFriendName()) && contact.getFriendName().equals(contact.getJob())){
                                        contact.setSyncState(2);
                                    } else{
                                        contact.setSyncState(1);
                                    }
                                    if(GlobalData.getInstance().getUserData().userId > 0) {
                                        contact.setType(1);

                                    } else {
                                        contact.setType(2);

                                    }

                                    ArrayList<PengContact> list = new ArrayList<PengContact>();
                                    list.add(contact);
                                    // The updated contact is saved through ContactManager as a
                                    // one-element list.
                                    ContactManager.getInstance().updateContacts(list);

                                    // A fresh ContactRecord is built here, not the shared
                                    // GlobalData one, and goes to the call log; its sync state
                                    // compares phone, not friendName, with the job.
                                    ContactRecord record = new ContactRecord();
                                    record.setMobile(contact.getMobile());
                                    record.setRemark(contact.getRemark());
                                    record.setName(contact.getName());
                                    record.setFriendName(contact.getFriendName());
                                    record.setPhone(contact.getPhone());
                                    record.setAddress(contact.getAddress());
                                    record.setCompany(contact.getCompany());

                                    record.setPinyin(contact.getPinyin());
                                    record.setSecondMobile(contact.getSecondMobile());
                                    record.setSource(1);
                                    if(!TextUtils.isEmpty(record.getPhone()) && record.getPhone().equals(contact.getJob())){
                                        record.setSyncState(2);
                                    } else{
                                        record.setSyncState(1);
                                    }

                                    if(GlobalData.getInstance().getUserData().userId > 0) {
                                        record.setType(1);
                                    }else{
                                        record.setType(2);
                                    }

                                    // A job that is not numeric text leaves the record's contact
                                    // id unset.
                                    try{
                                        record.setContactId(Integer.parseInt(contact.getJob()));
                                    }catch (NumberFormatException e){
                                        e.printStackTrace();
                                    }
                                    record.setOwnerId(userData.userId);

                                    // Sort source precedence is name, remark, mobile, then
                                    // friendName; when all are empty the empty string is turned
                                    // into the sort key.
                                    String sortStr = "";
                                    if(!TextUtils.isEmpty(contact.getName())){
                                        sortStr = contact.getName();
                                    } else if(!TextUtils.isEmpty(contact.getRemark())){
                                        sortStr = contact.getRemark();
                                    } else if(!TextUtils.isEmpty(contact.getMobile())){
                                        sortStr = contact.getMobile();
                                    } else if(!TextUtils.isEmpty(contact.getFriendName())){
                                        sortStr = contact.getFriendName();
                                    }

                                    String pinyinStr = PinyinUtil.getSortKey(sortStr);
                                    record.setSortLetter(pinyinStr);

                                    ContactManager.getInstance().updateCallLog(record);

                                    if(dataObj != null){
                                        // optInt yields 0 when the data object lacks
                                        // "contactCurrentVersion", and that 0 is stored.
                                        int contactVersion = dataObj.optInt("contactCurrentVersion");
                                        GlobalData.getInstance().setContactVersion(contactVersion);
                                    }

                                    // Both outcomes reach the screen only through the handler,
                                    // which hides the loading dialog in both cases.
                                    Message message = new Message();
                                    message.what = 1;
                                    handler.sendMessage(message);
                                } else{
                                    success = false;
                                }
                            }
                        } catch (JSONException e) {
                            success = false;
                        }
                    }

                    if(!success){
                        handler.sendEmptyMessage(2);
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // Network and HTTP errors take the same failure path as a bad body.
                    handler.sendEmptyMessage(2);
                }
            });

            // The request goes into the queue obtained with the application's base context.
            RequestManager.getInstance(PengApplication.getInstance().getBaseContext()).addToRequestQueue(request);
            ret  = true;
        }

        return ret;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on this screen's request code, RESULT_OK and non-null data; the returned
        // remark is shown and also stored as the contact's name, then the broadcast lets other
        // screens reload.
        if (this.requestCode == requestCode && resultCode == RESULT_OK && data != null) {
            String modifiedRemark = data.getStringExtra("modify_remark_return_intent");
            Logger.debug(tag, "onActivityResult modifiedRemark:" + modifiedRemark);
            remarkView.setText(modifiedRemark);
            contact.setName(modifiedRemark);
            this.sendBroadcast(new Intent("broadcast_action_update_contacts"));
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons and rows registered in initContactViews all route here by view id.
        if (v != null) {
            switch (v.getId()) {
                case R.id.send_message_layout://send message
                    // Without SMS permission, older Android versions get a dialog and newer ones a
                    // toast.
                    if (!DeviceManager.getInstance().requestPermission(SearchDetailActivity.this, Manifest.permission.SEND_SMS, 105)) {

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            showTipsDialog(getString(R.string.send_message_permission_decsription));
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.send_message_permission_decsription), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + number));
                        // The message body is the app config's SMS text, or the default string
                        // when that text is empty.
                        if (TextUtils.isEmpty(GlobalData.getInstance().getAppConfig().smsContent)) {
                            it.putExtra("sms_body", PengApplication.getInstance().getApplicationContext().getText(R.string.hello_peng_msg_body));
                        } else {
                            it.putExtra("sms_body", GlobalData.getInstance().getAppConfig().smsContent);
                        }

                        startActivity(it);
                    }
                    break;
                case R.id.call_layout://mobile phone
                    if (!DeviceManager.getInstance().requestPermission(SearchDetailActivity.this, Manifest.permission.CALL_PHONE, 104)) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            showTipsDialog(getString(R.string.call_permission_decsription));
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.call_permission_decsription), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A SecurityException from ACTION_CALL is caught and printed, so the tap
                        // does nothing instead of crashing.
                        try {
                            Intent it = new Intent(Intent.ACTION_CALL);
                            it.setData(Uri.parse("tel:" + number));
                            startActivity(it);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.add_contact_layout://add contact
                    // Each setType call replaces the previous type, so the intent carries the last
                    // one.
                    Intent intentInsert = new Intent(Intent.ACTION_INSERT);
                    intentInsert.setType("vnd.android.cursor.dir/person");
                    intentInsert.setType("vnd.android.cursor.dir/contact");
                    intentInsert.setType("vnd.android.cursor.dir/raw_contact");
                    //给予联系人姓名和电话--so you can add the other when usering
                    intentInsert.putExtra(ContactsContract.Intents.Insert.NAME, "");
                    intentInsert.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, "");
                    // Only the phone number is prefilled; name and phone type are empty strings.
                    intentInsert.putExtra(ContactsContract.Intents.Insert.PHONE, number);

                    intentInsert.putExtra(ContactsContract.Intents.Insert.IM_PROTOCOL, "");
                    // A second putExtra on the same key replaces the first value.
                    intentInsert.putExtra(ContactsContract.Intents.Insert.IM_PROTOCOL, "123456789");

                    startActivity(intentInsert);

                   break;

                case R.id.voice_btn://voice call btn
                    videoCall = false;
                    checkPermissionsAndCall(videoCall);
                    break;
                case R.id.video_btn://video call btn
                    videoCall = true;
                    checkPermissionsAndCall(videoCall);
                    break;

                case R.id.add_btn://add contact btn
                    // The returned flag is ignored; feedback comes from the loading dialog and
                    // handler messages.
                    addToContact();
                    break;
                case R.id.remark_layout://alias modify btn
                    // The editor gets the contact as JSON; its result returns through
                    // onActivityResult under requestCode.
                    Intent intent = new Intent(this, RemarkModifyActivity.class);
                    Gson gson = new Gson();
                    intent.putExtra("contact_fragment_intent_data", gson.toJson(contact));
                    this.startActivityForResult(intent, requestCode);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Written by startCalling from friendName's prefix before it is put into the call intent.
     */
    private String callType;
    private String number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setTranslucentStatusBar();
        setContentView(R.layout.activity_search_detail);

        Intent intent = getIntent();
        number = intent.getStringExtra("number");
        searchType = intent.getStringExtra("searchType");
        // The "list" extra is a JSON array of contacts read with a TypeToken; only its first
        // element is used, and with no extra the empty default contact remains.
        String listJson = intent.getStringExtra("list");
        Type listType = new TypeToken<ArrayList<PengContact>>(){}.getType();
        Gson gson = new Gson();
        if(!TextUtils.isEmpty(listJson)){
            ArrayList<PengContact> list = gson.fromJson(listJson, listType);
            contact = list.get(0);
        }

        // Views are built after contact and searchType are set, because initContactViews reads
        // both.
        initTitleBar();
        initContactViews();
    }
}
