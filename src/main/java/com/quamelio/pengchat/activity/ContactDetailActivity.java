/*
 * Shows one contact's details and lets the user call them or edit their remark. The contact
 * arrives as Gson JSON in the launching intent and is shown at once; requestContactDetail then
 * fetches fresh data with Volley and writes it into that same PengContact. After the fetch it
 * redraws the screen on the UI thread, saves the contact through ContactManager, updates the call
 * log and broadcasts the change. The voice and video buttons go through checkPermissionsAndCall,
 * whose checks must all pass before startCalling opens DialOutActivity and fills the shared call
 * record. Editing the remark goes out to RemarkModifyActivity and comes back through
 * onActivityResult.
 */
package com.quamelio.pengchat.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.quamelio.pengchat.ui.TipsDialog;
import com.quamelio.pengchat.util.AvatarHelper;
import com.quamelio.pengchat.util.ContactManager;
import com.quamelio.pengchat.util.DeviceManager;
import com.quamelio.pengchat.util.Logger;
import com.quamelio.pengchat.util.PinyinUtil;
import com.quamelio.pengchat.net.RequestManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 联系人详情界面.
 */
public class ContactDetailActivity extends BaseActivity implements OnClickListener
{
    final String logTag = ContactDetailActivity.class.getSimpleName();


    /**
     * 头像.
     */
    private CircleImageView avatarView = null;

    /**
     * Letter avatar, shown in place of avatarView when the contact has no avatar path, which is
     * kept in its phone field.
     */
    private TextView avatarLetterView = null;

    /**
     * 名称.取这个名称，有备注的，取备注; 没备注，取名称；没名称，取号码.
     */
    private TextView nameView = null;

    /**
     * Second line under the name, holding the nickname or the prefixed friend name; shown only
     * when the contact has a name, through nameLayout.
     */
    private TextView subNameView = null;

    /**
     * Holds subNameView; refreshContactViews shows it only when the contact's name is non-empty.
     */
    private LinearLayout nameLayout = null;

    /**
     * Cleared in onCreate before the detail request and set to true once a response with code 200
     * and a data object arrives.
     */
    boolean dataLoaded = false;
    /**
     * 备注.
     */
    private TextView remarkView = null;

    /**
     * Shows the contact's friend name.
     */
    private TextView userIdView = null;

    /**
     * 备注跳转布局.
     */
    private RelativeLayout remarkRow = null;

    /**
     * 号码.
     */
    private TextView mobileView = null;

    private Button messageButton = null;

    private Button voiceCallButton = null;

    private Button videoCallButton = null;

    /**
     * 备注修改跳转码.
     */
    private int remarkRequestCode = 0x01;

    /**
     * Remembers which call button was pressed, so onRequestPermissionsResult can retry the same
     * kind of call after a grant.
     */
    private boolean isVideoCall = true;

    private int[] callIcons = { R.drawable.menu_group_call, R.drawable.menu_multi_video, R.drawable.menu_multi_voice, R.drawable.menu_video };

    /**
     * Read from the intent extra "contact_list_at_index", 0 when the extra is absent.
     */
    private int contactListIndex = 0;

    /**
     * 控制拨打类型.
     */
    private String callType;

    /**
     * The one contact that drawing, the detail request, the remark editor and calling all work on;
     * requestContactDetail changes it in place, so later reads see the server's values.
     */
    PengContact contact = new PengContact();

    /**
     * Built on the thread that creates the activity; used here only in showTipsDialog's debug log,
     * to report whether that thread is the main one.
     */
    Handler mainHandler = new Handler();


    /**
     * Fills the ContactRecord held by GlobalData with the dialed contact, marked as an outgoing
     * call with source 1 and the current time. The record is shared, so each call overwrites the
     * previous values. A null contact leaves the record as it was.
     */
    private void saveContactToDatabase(PengContact newContact)
    {
        if (null != newContact) {
            ContactRecord record = GlobalData.getInstance().getRecord();
            record.setMobile(newContact.getMobile());
            record.setRemark(newContact.getRemark());
            record.setName(newContact.getName());
            try {
                // A non-numeric job leaves the shared record with no contact id, not the earlier
                // one.
                record.setContactId(Integer.parseInt(newContact.getJob()));
            }
            catch (NumberFormatException e) {
                e.printStackTrace();
                record.setContactId(null);
            }
            record.setFriendName(newContact.getFriendName());
            // The state and the R.string.call status text mark the record as an outgoing call.
            record.setState(GlobalDef.PENG_CALLLOG_STATE_CALL_OUT);
            record.setStatusText(getString(R.string.call));
            record.setPhone(newContact.getPhone());
            record.setSource(1);
            record.setAddress(newContact.getAddress());
            record.setCompany(newContact.getCompany());
            record.setType(newContact.getType());
            record.setSyncState(newContact.getSyncState());
            // Stamped when the call is started, after DialOutActivity has been launched.
            record.setTime(new Date());
        }
    }

    /**
     * Shows a one-button dialog with the given text under the standard tips title.
     */
    private void showTipsDialog(String s)
    {
        Logger.debug(logTag, "showTipsDialog curThread:" + (mainHandler.getLooper().getThread() == Looper.getMainLooper().getThread()));
        final TipsDialog tipsDialog = new TipsDialog(this);
        tipsDialog.setDialogTitle(getString(R.string.tips));
        tipsDialog.setDialogTip(s);
        tipsDialog.setSingleButton(true);
        tipsDialog.show();
    }

    /**
     * Runs a chain of checks in which the first failure stops the call: network, loaded global
     * data, audio permission, camera permission, then the non-Wi-Fi warning. The camera check runs
     * for voice calls too, since bVideo only reaches startCalling. When a permission is requested,
     * onRequestPermissionsResult later reruns this whole chain.
     */
    private void checkPermissionsAndCall(final boolean bVideo)
    {
        if (!DeviceManager.getInstance().isConnected()) {
            showTipsDialog(getString(R.string.net_invalid));
        }
        else if (!GlobalData.getInstance().isLoaded()) {
            // Global data (user data, config) must be loaded before a call can start; until then
            // the user is only told to wait.
            showTipsDialog(getString(R.string.please_wait));
        }
        else if (!DeviceManager.getInstance().requestPermission(this,
                Manifest.permission.RECORD_AUDIO,
                GlobalDef.PERMISSION_REQUEST_CONTACT_AUDIO_RECORD)) {
            // When requestPermission refuses, a blocking dialog is shown below API 23 (M). From M
            // on, a short toast is shown instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                showTipsDialog(getString(R.string.record_voice_permission_required));
            }
            else
            {
                // 弹出一个Toast提示框，类似于系统弹出权限提示框
                Toast toast = Toast.makeText(this, getString(R.string.record_voice_permission_required), Toast.LENGTH_SHORT);
                toast.show();
            }
        }
        else if (!DeviceManager.getInstance().requestPermission(this,
                Manifest.permission.CAMERA,
                GlobalDef.PERMISSION_REQUEST_CONTACT_CAMERA)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                showTipsDialog(getString(R.string.camera_permission_required));
            }
            else
            {
                // 弹出一个Toast提示框，类似于系统弹出权限提示框
                Toast toast = Toast.makeText(this, getString(R.string.camera_permission_required), Toast.LENGTH_SHORT);
                toast.show();
            }
        }
        else if (!DeviceManager.getInstance().isWifiConnected() && GlobalData.getInstance().is234gCallingTip())
        {
            final TipsDialog tipsDialog = new TipsDialog(this);
            tipsDialog.setCanceledOnTouchOutside(false);
            tipsDialog.setDialogTitle(getString(R.string.tips));
            tipsDialog.setDialogTip(getString(R.string.network_is_not_wifi_ok));
            tipsDialog.setOnPositiveListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startCalling(bVideo);
                    tipsDialog.dismiss();
                }});
            tipsDialog.setOnNegativeListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipsDialog.dismiss();
                }});
            tipsDialog.show();
        }
        else {
            // Every check passed, so the call starts at once.
            startCalling(bVideo);
        }
    }

    /**
     * 初始化标题栏.
     */
    private void initTitleBar()
    {
        // 初始化标题栏
        // 头部--Bar
        LinearLayout mTitleBarLayout = (LinearLayout) findViewById(R.id.titlebar_parent);
        // Both the back icon and a tap anywhere on the bar close the screen.
        mTitleBarLayout.setVisibility(View.VISIBLE);

        // 头布局--左按钮
        ImageView ivTitleIconLeft = (ImageView) this.findViewById(R.id.titlebar_icon_left_parent_img);
        ivTitleIconLeft.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ContactDetailActivity.this.finish();
            }
        });
        ivTitleIconLeft.setImageResource(R.drawable.selector_back);

        mTitleBarLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactDetailActivity.this.finish();
            }
        });

        // 头标题
        TextView tvTitle = (TextView) this.findViewById(R.id.titlebar_title_tv);
        tvTitle.setText(R.string.contact_details);

        TextView tvContent =  (TextView) this.findViewById(R.id.titlebar_right_content_tv);

        FrameLayout flTitleRightContainer = (FrameLayout) this.findViewById(R.id.titlebar_icon_right_frag);
        // INVISIBLE rather than GONE keeps the right container's space, so the title keeps its
        // place.
        flTitleRightContainer.setVisibility(View.INVISIBLE);

        ImageView rightBtn = (ImageView) findViewById(R.id.titlebar_icon_right_parent_img);
        rightBtn.setVisibility(View.GONE);

        ((TextView) this.findViewById(R.id.titlebar_icon_right_tv)).setVisibility(View.GONE);
    }

    /**
     * Needs the contact's friend name. When it is null, the error is logged and nothing is
     * launched or saved. The friend name decides the call type: for example "vc12" gives
     * CALL_TYPE_CONFERENCE, and any other value gives CALL_TYPE_P2P. The whole contact travels to
     * DialOutActivity as Gson JSON, while the callee extra is left empty.
     */
    private void startCalling(boolean bVideo)
    {
        String friendName = contact.getFriendName();

        if (null == friendName)
        {
            Logger.error(logTag, "startCalling err (cloudpid is null)");
        }
        else
        {
            if (friendName.startsWith("vc"))
            {
                callType = "CALL_TYPE_CONFERENCE";
            }
            else
            {
                callType = "CALL_TYPE_P2P";
            }

            // Carries both the "action_calling" action and the explicit DialOutActivity class.
            Intent intent = new Intent("action_calling");
            intent.setClass(this, DialOutActivity.class);
            intent.putExtra("PARAM_CALLEE", "");
            intent.putExtra("PARAM_CALL_TYPE", callType);
            intent.putExtra("intent_param_is_video", bVideo);
            intent.putExtra("PARAM_CALL_DIRECTION", "CALL_DIRECTION_OUTGOING");
            intent.putExtra("intent_param_peng_contact", new com.google.gson.Gson().toJson(contact));
            startActivity(intent);

            // The shared call record is filled only after the call activity has been started.
            saveContactToDatabase(contact);
        }
    }

    /**
     * Returns true once the GET request is queued. Returns false, after logging, when user data,
     * its cloud id or the contact is missing. Results arrive later in the listener, which updates
     * contactToRequest in place. The URL path holds the user's own cloud id, then the friend's id:
     * the job (server contact id) when it is non-empty and not "0", otherwise the friend name.
     */
    private boolean requestContactDetail(final PengContact contactToRequest)
    {
        boolean ret = false;
        final UserData userData = GlobalData.getInstance().getUserData();

        if (null != userData && null != userData.cloudpId && userData.cloudpId.length() > 0 && null != contactToRequest)
        {
            String strMyExchangId = userData.cloudpId;
            String strFriendCloudpId = null;

            // A job of "0" comes from a response that had no contactId (optInt gives 0), so it
            // counts as absent.
            if (!TextUtils.isEmpty(contactToRequest.getJob()) && !contactToRequest.getJob().equals("0"))
            {
                strFriendCloudpId = contactToRequest.getJob();

            }
            else
            {
                strFriendCloudpId = contactToRequest.getFriendName();
            }

            String strUrl = String.format("https://api.chatservice.example/service/v1/users/%s/contacts/%s?",
                    strMyExchangId, strFriendCloudpId);

            strUrl = strUrl + "token=" + userData.token;

            // Defaults to 1. If reading the contact's type throws a NullPointerException, it stays
            // 1.
            int type = 1;

            try
            {
                type = contactToRequest.getType();
            }
            catch (NullPointerException e)
            {

            }

            // The userId parameter is added only for type 1 and only when the user id is positive.
            if (type == 1 && userData.userId > 0)
            {
                strUrl += "&userId=" + userData.userId;
            }

            // contactType comes from the stored sync state when present. Without one, it is 2 when
            // the friend name equals the job (for example both "42") and 1 otherwise.
            if (null == contactToRequest.getSyncState())
            {
                if (!TextUtils.isEmpty(contactToRequest.getFriendName()) && contactToRequest.getFriendName().equals(contactToRequest.getJob()))
                {
                    strUrl = strUrl + "&contactType=2";
                }
                else
                {
                    strUrl = strUrl + "&contactType=1";
                }
            }
            else {
                strUrl = strUrl + "&contactType=" + contactToRequest.getSyncState();
            }

            // 日志中隐藏token
            Logger.error(logTag, "getContactDetail url:" + strUrl.replaceAll("token=[^&]*", "token=***") + " contactType:" + contactToRequest.getSyncState());
            // Both listeners are handed to Volley together with the request; the error listener
            // only logs, so the screen keeps the intent's data.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, strUrl,
                    new Response.Listener() {
                        // Bodies that are null or one character long are skipped. Only code 200
                        // with a "data" object is applied. A JSONException is caught and dropped,
                        // leaving the contact unchanged.
                        public void onResponse(Object response) {
                            String responseString = (String) response;
                            Logger.error(logTag, "getContactDetail stringRequest succ response str:" + responseString);
                            if (null != responseString)
                            {
                                int responseLength = responseString.length();

                                try {
                                    if (responseLength > 1) {
                                        JSONObject jsonObject = new JSONObject(responseString);

                                        if (null != jsonObject) {
                                            int code = jsonObject.optInt("code");
                                            String msg = jsonObject.optString("msg");
                                            JSONObject jsonValue = jsonObject.optJSONObject("data");

                                            if (code == 200 && jsonValue != null) {

                                                // From here the response fields are written into
                                                // PengContact fields of other names, which the rest
                                                // of this class relies on. The nickname goes to
                                                // remark, the avatar path to phone, the middle
                                                // avatar to address, the little avatar to company,
                                                // the prefixed mobile to secondMobile, the nation
                                                // prefix code to pinyin, and the contact remark to
                                                // name.
                                                dataLoaded = true;
                                                contactToRequest.setRemark(PinyinUtil.nullToEmpty(jsonValue.optString("nickname")));
                                                contactToRequest.setPhone(PinyinUtil.nullToEmpty(jsonValue.optString("avatar")));
                                                contactToRequest.setAddress(PinyinUtil.nullToEmpty(jsonValue.optString("middleAvatar")));
                                                contactToRequest.setCompany(PinyinUtil.nullToEmpty(jsonValue.optString("littleAvatar")));
                                                contactToRequest.setSecondMobile(PinyinUtil.nullToEmpty(jsonValue.optString("prefixCodeMobile")));
                                                contactToRequest.setPinyin(PinyinUtil.nullToEmpty(jsonValue.optString("nationPrefixCode")));

                                                // The server contact id is stored as text in job; a
                                                // missing id becomes "0", which the next request
                                                // treats as no id.
                                                contactToRequest.setJob(jsonValue.optInt("contactId") + "");
                                                contactToRequest.setName(PinyinUtil.nullToEmpty(jsonValue.optString("contactRemark")));
                                                contactToRequest.setMobile(PinyinUtil.nullToEmpty(jsonValue.optString("mobile")));
                                                // The contact status goes into source, and version
                                                // is set to 1 below.
                                                contactToRequest.setSource(jsonValue.optInt("contactStatus"));

                                                // sortKey holds the owner's user id as text.
                                                contactToRequest.setSortKey(userData.userId + "");                       // 用户id

                                                contactToRequest.setVersion(1);

                                                // Stores the server's contactType as the sync state,
                                                // which the next request sends back as its
                                                // contactType parameter.
                                                contactToRequest.setSyncState(jsonValue.optInt("contactType"));
                                                contactToRequest.setSortKey(String.valueOf(userData.userId));

                                                // The old sort letter is kept only for the log line
                                                // below.
                                                String oldSortLetter = contactToRequest.getSortLetter();

                                                // The sort key comes from the first non-empty value
                                                // of name (remark), remark (nickname), mobile and
                                                // friend name.
                                                String strNameForPinYin = "";               // 拼音
                                                if (!TextUtils.isEmpty(contactToRequest.getName()))
                                                {
                                                    strNameForPinYin = contactToRequest.getName();
                                                }
                                                else if (!TextUtils.isEmpty(contactToRequest.getRemark()))
                                                {
                                                    strNameForPinYin = contactToRequest.getRemark();
                                                }
                                                else if (!TextUtils.isEmpty(contactToRequest.getMobile()))
                                                {
                                                    strNameForPinYin = contactToRequest.getMobile();
                                                }
                                                else if (!TextUtils.isEmpty(contactToRequest.getFriendName()))
                                                {
                                                    strNameForPinYin = contactToRequest.getFriendName();
                                                }

                                                String newPinyin = PinyinUtil.getSortKey(strNameForPinYin);

                                                Logger.error(logTag, "getContactDetail oldSortLetter:" + oldSortLetter + " newPinyin:" + newPinyin);

                                                contactToRequest.setSortLetter(newPinyin);
                                                // Calling from onCreate passes the activity's own
                                                // contact, so this redraw shows the new values; it
                                                // is posted to the UI thread because it touches
                                                // views.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        refreshContactViews();
                                                    }});

                                                // ContactManager takes a list, so the single contact
                                                // is wrapped in one.
                                                ArrayList<PengContact> list = new ArrayList<PengContact>();
                                                list.add(contactToRequest);

                                                ContactManager.getInstance().updateContacts(list);

                                                // The broadcast tells other screens to reload their
                                                // contacts after the local update.
                                                sendBroadcast(new Intent("broadcast_action_update_contacts"));   // 更新成功后 广播
                                                // A new ContactRecord, separate from the shared one
                                                // in GlobalData, refreshes the call-log entry for
                                                // this contact and owner. A non-numeric job leaves
                                                // its contact id unset.
                                                ContactRecord record = new ContactRecord();
                                                record.setMobile(contactToRequest.getMobile());
                                                record.setRemark(contactToRequest.getRemark());
                                                record.setName(contactToRequest.getName());
                                                record.setFriendName(contactToRequest.getFriendName());
                                                record.setPhone(contactToRequest.getPhone());
                                                record.setAddress(contactToRequest.getAddress());
                                                record.setCompany(contactToRequest.getCompany());
                                                record.setPinyin(contactToRequest.getPinyin());
                                                record.setSecondMobile(contactToRequest.getSecondMobile());
                                                record.setSource(1);
                                                record.setType(contactToRequest.getType());
                                                record.setSyncState(contactToRequest.getSyncState());
                                                try {
                                                    record.setContactId(Integer.parseInt(contactToRequest.getJob()));
                                                } catch (NumberFormatException e) {
                                                    e.printStackTrace();
                                                }
                                                record.setOwnerId(userData.userId);
                                                record.setSortLetter(newPinyin);
                                                ContactManager.getInstance().updateCallLog(record);
                                            }
                                        }
                                    }
                                } catch (JSONException e) {

                                }
                            }
                        }

                    },
                    new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError error) {
                            String err_msg;
                            err_msg = error.getMessage();
                            Logger.error(logTag, "getContactDetail error : " + err_msg);
                        }
                    }
            );
            // The request is queued through RequestManager, built from the application's base
            // context.
            RequestManager.getInstance(PengApplication.getInstance().getBaseContext()).addToRequestQueue(stringRequest);
            ret = true;
        }
        else
        {
            Logger.error(logTag, "getContactDetail error ,userData is null!" );
        }

        return ret;
    }

    /**
     * Looks up the views and registers this activity as the click listener of the remark row, the
     * mobile number and the three buttons; onClick decides which of them act.
     */
    private void initViews()
    {
        avatarView = (CircleImageView) this.findViewById(R.id.user_center_contact_details_header);
        avatarLetterView = (TextView) this.findViewById(R.id.user_center_contact_details_header_letter);
        nameView = (TextView) this.findViewById(R.id.user_center_contact_details_name);
        nameLayout = (LinearLayout) this.findViewById(R.id.user_center_contact_details_name_child_children);
        subNameView = (TextView) this.findViewById(R.id.user_center_contact_details_subname_tv);
        userIdView = (TextView) this.findViewById(R.id.user_center_contact_details_cloudpid_tv);
        remarkView = (TextView) this.findViewById(R.id.user_center_contact_details_remark);
        remarkRow = (RelativeLayout) this.findViewById(R.id.user_center_contact_details_remark_row);
        remarkRow.setOnClickListener(this);
        LinearLayout remarkNameRow = (LinearLayout) this.findViewById(R.id.user_center_contact_details_remark_name_row);
        View remarkNameRowGuide = this.findViewById(R.id.user_center_contact_details_remark_name_row_line);

        mobileView = (TextView) this.findViewById(R.id.user_center_contact_details_mobile);
        mobileView.setOnClickListener(this);
        messageButton = (Button) this.findViewById(R.id.contact_detail_message_btn);
        messageButton.setOnClickListener(this);
        voiceCallButton = (Button) this.findViewById(R.id.contact_detail_voice_call);
        voiceCallButton.setOnClickListener(this);
        videoCallButton = (Button) this.findViewById(R.id.contact_detail_video_call);
        videoCallButton.setOnClickListener(this);
    }

    /**
     * Draws the contact. With a non-empty name (the user's remark), the name goes on top and the
     * nickname, or the friend name after the R.string.user_center_iu prefix, goes below. Without a
     * name, a single line shows that nickname or prefixed friend name. The remark row shows the
     * name, the mobile row shows the prefixed mobile kept in secondMobile, and the id row shows
     * the friend name.
     */
    final void refreshContactViews()
    {
        if (null != contact)
        {
            if (!TextUtils.isEmpty(contact.getName()))
            {
                nameView.setText(contact.getName());

                if (!TextUtils.isEmpty(contact.getRemark()))
                {
                    subNameView.setText(contact.getRemark());
                }
                else
                {
                    subNameView.setText(getString(R.string.user_center_iu) + contact.getFriendName());
                }
                nameLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                nameView.setVisibility(View.VISIBLE);
                nameLayout.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(contact.getRemark()))
                {
                    nameView.setText(contact.getRemark());
                }
                else
                {
                    nameView.setText(getString(R.string.user_center_iu) + contact.getFriendName());
                }
            }
            remarkView.setText(contact.getName());
            mobileView.setText(contact.getSecondMobile());
            userIdView.setText(contact.getFriendName());

            // An empty avatar path (phone) means a letter avatar. The letter comes from name, then
            // remark, then friend name, and the background colour always comes from the friend
            // name.
            if (TextUtils.isEmpty(contact.getPhone()))
            {
                avatarView.setVisibility(View.GONE);
                avatarLetterView.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(contact.getName()))
                {
                    String letter = AvatarHelper.getInstance().getDisplayName(contact.getName());
                    avatarLetterView.setText(letter);
                }
                else if(!TextUtils.isEmpty(contact.getRemark()))
                {
                    String letter = AvatarHelper.getInstance().getDisplayName(contact.getRemark());
                    avatarLetterView.setText(letter);
                }
                else
                {
                    String letter = AvatarHelper.getInstance().getDisplayName(contact.getFriendName());
                    avatarLetterView.setText(letter);
                }
                String friendName = contact.getFriendName();
                AvatarHelper.getInstance().setAvatarBackground(avatarLetterView,friendName,1);
            }
            else
            {
                // The middle avatar (address) is used when present, otherwise the full avatar path
                // (phone); for example an address of "m/1.png" is appended to the static base URL.
                avatarView.setVisibility(View.VISIBLE);
                avatarLetterView.setVisibility(View.GONE);

                String middleAvatarUrl = "http://static.chatservice.example/static/" + contact.getAddress();
                
                String avatarPath = null;

                String avatarUrl = null;

                avatarPath = contact.getPhone();

                avatarUrl = "http://static.chatservice.example/static/" + avatarPath;

                if (!TextUtils.isEmpty(contact.getAddress()))
                {
                    avatarUrl = middleAvatarUrl;
                }
                ImageLoader.getInstance().displayImage(avatarUrl,avatarView, ImageOptions.displayOptions);
            }
        }
    }

    /**
     * Applies a remark returned by RemarkModifyActivity, but only for the remark request code,
     * RESULT_OK and non-null data. The remark goes into name, which holds the contact remark, and
     * the screen is redrawn. This method only changes the local contact and broadcasts the change.
     */
    @Override

    protected  void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (remarkRequestCode == requestCode && resultCode == Activity.RESULT_OK && null != data)
        {
            String remark = data.getStringExtra("modify_remark_return_intent");
            Logger.debug(logTag, "onActivityResult modifiedRemark:" + remark);
            remarkView.setText(remark);

            contact.setName(remark);
            refreshContactViews();

            sendBroadcast(new Intent("broadcast_action_update_contacts"));
        }
    }

    /**
     * The remark row opens RemarkModifyActivity for a result with the contact as JSON. The call
     * buttons record the call kind and then run the permission chain. Other views registered in
     * initViews fall to default and do nothing.
     */
    @Override
    public void onClick(View v)
    {
        if (null != v)
        {
            Intent intent = null;
            switch (v.getId())
            {

                case R.id.user_center_contact_details_remark_row:
                    // 备注
                    intent = new Intent(this, RemarkModifyActivity.class);
                    intent.putExtra("contact_fragment_intent_data", new com.google.gson.Gson().toJson(contact));
                    startActivityForResult(intent, remarkRequestCode);
                    break;
                case R.id.contact_detail_video_call:
                    // 呼出::音视频通话
                    isVideoCall = true;
                    checkPermissionsAndCall(isVideoCall);
                    break;
                case R.id.contact_detail_voice_call:
                    // 呼出::音视频通话
                    isVideoCall = false;
                    checkPermissionsAndCall(isVideoCall);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Order matters: the layout is set before initViews looks up the views, and
     * refreshContactViews needs those views. The intent data is drawn first and the server fetch
     * starts after it, so its redraw finds everything in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setTranslucentStatusBar();
        setContentView(R.layout.activity_contact_details);
        Intent intent = getIntent();

        if (null != intent)
        {
            String intentContactData = intent.getStringExtra("contact_fragment_intent_data");
            contactListIndex = intent.getIntExtra("contact_list_at_index", 0);

            if (null != intentContactData && intentContactData.length() > 0)
            {
                contact = new com.google.gson.Gson().fromJson(intentContactData, PengContact.class);
            }
        }

        // If Gson yields null, an empty contact keeps later calls from dereferencing null.
        if (null == contact)
        {
            contact = new PengContact();
        }
        initTitleBar();
        initViews();
        refreshContactViews();

        dataLoaded = false;
        requestContactDetail(contact);
    }


    /**
     * Both permission codes rerun the whole chain with the remembered call kind, so granting audio
     * leads on to the camera request. Only the first result is checked, and a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case GlobalDef.PERMISSION_REQUEST_CONTACT_AUDIO_RECORD:
            case GlobalDef.PERMISSION_REQUEST_CONTACT_CAMERA:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    checkPermissionsAndCall(isVideoCall);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
