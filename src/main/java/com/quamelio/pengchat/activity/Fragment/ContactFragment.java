/*
 * Runs the dialer tab: a digit pad feeding an input field, a list of recent calls, and the lookup
 * that turns a typed or chosen number into a call. A call attempt starts from the call buttons or
 * a history menu and goes into dialNumber, which checks the network, the app's load state and
 * permissions. searchUser then asks the server for matching users, saves the reply locally and
 * posts a message to the handler. The handler starts DialOutActivity through placeCall, lets the
 * user pick among several matches, or offers SMS and carrier calling. Long-pressing a history row
 * opens a menu led by delete, after a server lookup when the row's version is unknown. Fields such
 * as currentNumber, calleeNumber, videoCall, callMode, queryAction, actionType, selectedContact
 * and searchedContacts carry one attempt's state between these steps, so each entry point sets
 * them before calling in.
 */
package com.quamelio.pengchat.activity.Fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quamelio.pengchat.PengApplication;
import com.quamelio.pengchat.R;
import com.quamelio.pengchat.activity.DialOutActivity;
import com.quamelio.pengchat.activity.MainActivity;
import com.quamelio.pengchat.activity.TouchInterceptor;
import com.quamelio.pengchat.adapter.ConversationAdapter;
import com.quamelio.pengchat.common.GlobalDef;
import com.quamelio.pengchat.database.ContactRecord;
import com.quamelio.pengchat.database.PengContact;
import com.quamelio.pengchat.model.UserData;
import com.quamelio.pengchat.setting.GlobalData;
import com.quamelio.pengchat.ui.LoadingDialog;
import com.quamelio.pengchat.ui.SelectDialog.SelectItemClickInterface;
import com.quamelio.pengchat.ui.SelectDialog;
import com.quamelio.pengchat.ui.TipsDialog;
import com.quamelio.pengchat.util.ContactManager;
import com.quamelio.pengchat.util.DeviceManager;
import com.quamelio.pengchat.util.DisplayUtil;
import com.quamelio.pengchat.util.Logger;
import com.quamelio.pengchat.util.PinyinUtil;
import com.quamelio.pengchat.net.RequestManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnGestureListener so swipes reported by MainActivity can hide the keypad, and
 * OnClickListener so one switch in onClick handles the digit keys and the delete and clear
 * buttons.
 */
public class ContactFragment extends NetworkStatusFragment implements GestureDetector.OnGestureListener, View.OnClickListener {
    final String tag = ContactFragment.class.getSimpleName();
    private RelativeLayout rootView = null;
    private ConversationAdapter listAdapter;
    private TextView emptyView;
    private final int maxCount = 10;
    private boolean initialized = false;

    /**
     * Cap on the field length checked before each key press in onClick. Once the field holds 16
     * characters, a further key neither plays a tone nor inserts. The "+" added by a long press on
     * zero is not checked against it.
     */
    private int maxDigits = 16;
    /**
     * The history record last long-pressed. The handler's query_user_ifContact branches read it
     * after the server lookup returns and write the server's fields into it.
     */
    ContactRecord selectedContact = null;
    private int selectedIndex = 0;
    private RelativeLayout headerLayout = null;
    private TextView tipView = null;
    private Map<Integer, Integer> soundIds = new HashMap<Integer, Integer>();
    private SoundPool soundPool;
    private AudioManager audioManager = null;
    private SelectDialog pendingDialog = null;
    SelectDialog listDialog = null;
    /**
     * Call log rows shown in the history list, reloaded from ContactManager on every
     * refreshContacts. Tap and long-press positions index straight into this list.
     */
    ArrayList<ContactRecord> contactList = null;
    private PengContact tempContact = new PengContact();
    /**
     * Results of the latest searchUser or queryContactDetail. Both clear it before filling it, and
     * showListDialog maps a picked dialog position to the same index here.
     */
    ArrayList<PengContact> searchedContacts = new ArrayList<PengContact>();
    /**
     * Host activity cached in onCreate; placeCall uses it as the Intent's context.
     */
    private Activity activity = null;
    /**
     * true for a video call, false for voice. Set by the call buttons and the history call menu,
     * and forced to false when the camera permission is refused.
     */
    boolean videoCall = true;
    /*呼叫方式，1直接呼叫，2回拨呼叫*/
    int callMode;
    EditText numberEdit;
    private Button deleteButton;
    LinearLayout clearButton;
    LinearLayout dialpadLayout;
    private ListView historyListView;
    private ImageView hideDialpadButton;
    Button showDialpadButton;
    LinearLayout actionLayout;
    private LinearLayout smsLayout;
    private LinearLayout callLayout;
    private Button backToDialpadButton;
    private Button videoCallButton;
    private Button voiceCallButton;
    /**
     * Number that the retry message and the permission callbacks redial. Set by the call buttons
     * from the edit text, or to a history row's friend name before a menu opens.
     */
    String currentNumber = "";
    /**
     * Number last handed to searchUser by dialNumber. placeCall checks its "vc" prefix, and the
     * SMS and carrier-call buttons use it as their target.
     */
    String calleeNumber;
    /**
     * Tells showContactDialog's listener which menu is open: typeFirst for the call menu opened by
     * a tap, typeSecond for the delete menu opened by a long press.
     */
    int actionType;
    private final int typeFirst = 1;
    private final int typeSecond = 2;

    SelectDialog contactDialog = null;
    /**
     * Compared with a record's version. A version equal to stateFirst (1) gets a menu with delete
     * alone; any other value also gets the second item.
     */
    private final int stateFirst = 1;
    private final int stateSecond = 2;
    /**
     * Set by placeCall to either "CALL_TYPE_CONFERENCE" or "CALL_TYPE_P2P" and passed to
     * DialOutActivity.
     */
    String callType;/*对等或会议*/
    /**
     * Feeds every touch event MainActivity reports through a GestureDetector whose callbacks are
     * this fragment's, so onFling can hide the keypad wherever on screen the swipe lands. The host
     * must be a MainActivity, otherwise the cast throws ClassCastException.
     */
    private void setupTouchListener() {
        final GestureDetector gestureDetector = new GestureDetector(getActivity(),this);
//扩展接口
        TouchInterceptor interceptor = new TouchInterceptor() {
            @Override
            public boolean interceptTouch(MotionEvent ev) {
                // The detector's result tells MainActivity whether the event was used. Among this
                // fragment's gesture callbacks, only onFling can return true.
                return gestureDetector.onTouchEvent(ev);
            }
        };
//设置监听
        ((MainActivity) getActivity()).addTouchListener(interceptor);
    }

    /**
     * Puts the network tip bar into its not-connected state. The bar and its not-connected text
     * are shown, while its icon, import button, tip image and second tip line are hidden or made
     * invisible.
     */
    private void resetViews() {
        LinearLayout networkTipLayout = (LinearLayout)rootView.findViewById(R.id.network_tip_layout);
        networkTipLayout.setVisibility(View.VISIBLE);
        ImageView networkIcon = (ImageView)rootView.findViewById(R.id.iv_network_tip_icon);
        networkIcon.setVisibility(View.GONE);
        TextView tipTextView1 = (TextView)rootView.findViewById(R.id.tv_network_tip);
        tipTextView1.setText(R.string.apptext_not_connected);
        TextView tipTextView2 = (TextView)rootView.findViewById(R.id.tv_import_btn);
        FrameLayout setNetworkView = (FrameLayout)rootView.findViewById(R.id.btn_import_contacts);
        setNetworkView.setVisibility(View.INVISIBLE);
        ImageView imprtIcon = (ImageView)rootView.findViewById(R.id.iv_tip);
        imprtIcon.setVisibility(View.GONE);

        TextView networkTipView = (TextView)rootView.findViewById(R.id.tv_network_tip2);
        networkTipView.setVisibility(View.GONE);
    }
    private void initExtras() {
    }

    /**
     * Writes each non-null contact in searchedContacts to the call log table in one
     * ContactManager.updateCallLogs call. Each record gets the contact's fields copied across and
     * the signed-in user as owner. An empty or null list returns at once, so nothing is written.
     */
    final void saveSearchedContacts() {
        if (null == searchedContacts || 0 == searchedContacts.size()) {
            return;
        }
        ArrayList<ContactRecord> records = new ArrayList<ContactRecord>();
        for (int i = 0; i < searchedContacts.size(); ++i) {
            PengContact contact = searchedContacts.get(i);
            if (null != contact) {
                ContactRecord tempRecord = new ContactRecord();
                tempRecord.setMobile(contact.getMobile());
                tempRecord.setRemark(contact.getRemark());
                tempRecord.setName(contact.getName());
                tempRecord.setFriendName(contact.getFriendName());
                tempRecord.setPhone(contact.getPhone());
                tempRecord.setAddress(contact.getAddress());
                tempRecord.setCompany(contact.getCompany());
                tempRecord.setPinyin(contact.getPinyin());
                tempRecord.setSecondMobile(contact.getSecondMobile());
                tempRecord.setVersion(contact.getVersion());
                tempRecord.setType(contact.getType());
                tempRecord.setSyncState(contact.getSyncState());
                // job holds either a numeric user id or, for a searchUser result without a userId,
                // the cloudpId. A non-numeric value leaves the record's contact id unset and only
                // prints the stack trace.
                try{
                    tempRecord.setContactId(Integer.parseInt(contact.getJob()));//用户id
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                tempRecord.setOwnerId(GlobalData.getInstance().getUserData().userId);
                String title = "";
                //添加排序字段
                if (!TextUtils.isEmpty(contact.getName())) { //真实姓名
                    title = contact.getName();

                } else if (!TextUtils.isEmpty(contact.getRemark())) {
                    title = contact.getRemark();
                } else if (!TextUtils.isEmpty(contact.getMobile())) {//手机
                    title = contact.getMobile();

                } else if (!TextUtils.isEmpty(contact.getFriendName())) {
                    title = contact.getFriendName();

                }
                contact.setSortLetter(PinyinUtil.getSortKey(title));


                records.add(tempRecord);
            }
        }
        ContactManager.getInstance().updateCallLogs(records);

    }
    /**
     * Removes the character just before the cursor by rebuilding the string around it, then moves
     * the cursor back one. With "1234" and the cursor at 2, the text becomes "134" with the cursor
     * at 1. With the cursor at 0, nothing changes.
     */
    private void deleteDigit() {
        if (null == numberEdit) {
            Logger.warn(tag, "delete phone number err, mNumberEdit is null!");
            return;
        }
        int selection = numberEdit.getSelectionStart();
        if (selection > 0) {
            String text = numberEdit.getText().toString();
            // The tail is read with getSelectionStart() again while building the argument, before
            // setText runs, so it starts at the same cursor position.
            numberEdit.setText(text.substring(0, (selection-1))
                    + text.substring(numberEdit.getSelectionStart(),
                    text.length()));
            // setText replaces the whole text, so the cursor is placed back explicitly one step
            // left of where it was.
            numberEdit.setSelection(selection-1, selection-1);
        }
    }
    /**
     * Launches DialOutActivity for one resolved contact, then fills the call record for it. The
     * GlobalData dirty flag blocks a second launch: while it is set the method returns silently,
     * and it is set here before the activity starts.
     */
    private void placeCall(PengContact pengContact) {
        if (null == pengContact) {
            Logger.error(tag, "realCall fail(param pengContact is null)");
            return;
        }
        if (GlobalData.getInstance().isDirty()) {
            return;
        }
        GlobalData.getInstance().setDirty(true);
        // A callee starting with "vc" goes out as a conference and anything else as peer-to-peer.
        // calleeNumber must already be set, which dialNumber does before any search.
        if (calleeNumber.startsWith("vc")) {
            callType = "CALL_TYPE_CONFERENCE";
        } else {
            callType = "CALL_TYPE_P2P";
        }
        Intent intent = new Intent("action_calling");
        intent.setClass(activity, DialOutActivity.class);
        // callMode 1 dials the callee directly. With any other mode (2, callback) the callee extra
        // is empty, and the serialized contact is the only extra naming the target.
        if (callMode == 1) {
            intent.putExtra("PARAM_CALLEE", calleeNumber);
        } else {//回拨时不用传被呼叫号码
            intent.putExtra("PARAM_CALLEE", "");
        }
        // Gson turns the whole PengContact into a JSON string for the extra.
        intent.putExtra("intent_param_peng_contact", new com.google.gson.Gson().toJson(pengContact));
        intent.putExtra("PARAM_CALL_TYPE", callType);
        intent.putExtra("intent_param_is_video", videoCall);
        intent.putExtra("PARAM_CALL_DIRECTION", "CALL_DIRECTION_OUTGOING");
        startActivity(intent);
        // Runs after startActivity, so the record GlobalData holds for this call is filled right
        // after the dial screen is requested.
        prepareCallRecord(pengContact);
    }
    /**
     * Shows the picker used when searchUser returned several users. In mode 1 each item is
     * clickable and calls placeCall with the searchedContacts entry at that position. This lines
     * up because the handler built the items from that list in order, and searchUser adds no
     * nulls. In mode 2 the dialog gets a cancel button instead.
     */
    private void showListDialog(String title, ArrayList<String> items, int type) {
        // The previous dialog reference is dropped rather than dismissed; a new dialog is then
        // created and shown.
        if (null != listDialog) {
            listDialog = null;
        }
        SelectDialog.Builder builder = new SelectDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setSelectItems(items);
        builder.setMode(type);
        if (2 == type) {
            DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (null != listDialog) {
                        listDialog.dismiss();
                    }
                }
            };
            builder.setPositiveButton(getString(R.string.apptext_cancel), onCancel);
        } else if (1 == type) {
            builder.setViewClickListener(new SelectItemClickInterface() {
                @Override
                public void onClick(View v, int position, boolean isLongClick) {
                    TextView tv = (TextView)v;
                    Logger.debug(tag, "View click, content:" + tv.getText() + " position:" +position);
                    // Guards against a position past the end of the list, for example if a newer
                    // search shrank searchedContacts while the dialog stayed open.
                    if (position < searchedContacts.size()) {
                        PengContact pengContact = searchedContacts.get(position);
                        placeCall(pengContact);
                    }
                    if (null != listDialog) {
                        listDialog.dismiss();
                    }
                }
            });
        }
        listDialog = builder.create();
        listDialog.show();
    }
    /**
     * Shows the action menu for a history row, and actionType decides what each item does. With
     * typeFirst, item 0 makes a voice call and item 1 a video call, both in callMode 2 to
     * currentNumber. With typeSecond, item 0 deletes the row from the call log and refreshes the
     * list, and item 1 runs queryContactDetail. contactRecord is final so the anonymous listener
     * can use it.
     */
    private void showContactDialog(String title, ArrayList<String> items, int type,
            final ContactRecord contactRecord) {
        if (null != contactDialog) {
            contactDialog = null;
        }
        SelectDialog.Builder builder = new SelectDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setSelectItems(items);
        builder.setMode(type);
        if (2 == type) {
            DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (null != contactDialog) {
                        contactDialog.dismiss();
                    }
                }
            };
            builder.setPositiveButton(getString(R.string.apptext_cancel), onCancel);
        } else if (1 == type) {
            SelectItemClickInterface listener = new SelectItemClickInterface() {

                @Override
                public void onClick(View v, int position, boolean isLongClick) {
                    TextView tv = (TextView)v;
                    Logger.debug(tag, "View click, content:" + tv.getText() + " position:" +position);
                    // Positions follow the item lists built in refreshContacts and in the handler,
                    // where the first item is the voice call or delete entry.
                    if (position == 0) {
                        if (actionType == typeFirst) {//号码
                            videoCall = false;
                            callMode = 2;
                            dialNumber(currentNumber);

                        } else if (actionType == typeSecond) {
                            ContactManager.getInstance().deleteCallLog(contactRecord);
                            refreshContacts();
                        }

                    } else if (position == 1) {
                        if (actionType == typeFirst) {
                            videoCall = true;
                            callMode = 2;
                            dialNumber(currentNumber);
                        } else if (actionType == typeSecond) {
                            queryContactDetail(contactRecord);
                        }
                    }
                    if (null != contactDialog) {
                        contactDialog.dismiss();
                    }

                }
            };
        builder.setViewClickListener(listener);
        }
        contactDialog = builder.create();
        contactDialog.show();
    }

    /**
     * Sends a POST about one history contact to the contacts endpoint. Returns true only when the
     * request was queued; the outcome arrives later as a handler message. Null user data, an empty
     * cloudpId or a null record log an error and return false without sending anything.
     */
    private boolean queryContactDetail(final ContactRecord contactRecord) {
        /*获取用户信息*/
        boolean queryResult = false;
        UserData userData = GlobalData.getInstance().getUserData();
        if (null == userData || null == userData.cloudpId || userData.cloudpId.length() <= 0 || null == contactRecord) {
            Logger.error(tag, "getContactDetail error ,userData is null!");
        } else {
            if (TextUtils.isEmpty(userData.cloudpId)) {
                Logger.error(tag, "searchcontact fail, cloudpid is null");
            } else {
                String token = userData.token;
                // The query string carries the token, contactType (the record's syncState),
                // contactId and, when userId is not 0, userId. For example, contactId 42,
                // syncState 1 and userId 7 give
                // "...contacts?token=T&contactType=1&contactId=42&userId=7".
                String url = String.format("https://api.chat.example/v1/users/%s/contacts", userData.cloudpId);
                String tokenParam = url + "?token=" + token;
                int contactType = 0;
                try{
                    contactType = contactRecord.getSyncState();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                final int finalType = contactType;
                String contactTypeParam = tokenParam + "&contactType=" + contactType;
                String contactIdParam = contactTypeParam + "&contactId=" + contactRecord.getContactId();
                String userIdParam = contactIdParam;
                if (userData.userId != 0) {
                    userIdParam = contactIdParam + "&userId=" + String.valueOf(userData.userId);
                }
                StringRequest stringRequest = new StringRequest(Request.Method.POST, userIdParam,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Logger.debug(tag, "queryNumber response :" + response);
                                // A null or one-character body skips parsing and falls through to
                                // the failure message at the end.
                                if (response != null && response.length() > 1) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        if (null != jsonObject) {
                                            Logger.debug(tag, "numberEixst :" + jsonObject.toString());
                                            int codeValue = jsonObject.optInt("code");
                                            String msg = jsonObject.optString("msg");
                                            JSONObject jsonObjectData = jsonObject.optJSONObject("data");
                                            // Either code 200 or the presence of a data object is
                                            // enough to treat the reply as success.
                                            if ((codeValue == 200) || (jsonObjectData != null)) {
                                                // Rebuilds a PengContact from the record with a
                                                // fixed source of 1 and version of 1, and with type
                                                // 1 for a signed-in user id above 0, otherwise 2. It
                                                // is then saved through
                                                // ContactManager.updateContact.
                                                PengContact pengContact = new PengContact();
                                                pengContact.setRemark(contactRecord.getRemark());
                                                pengContact.setPhone(contactRecord.getPhone());
                                                pengContact.setCompany(contactRecord.getCompany());
                                                pengContact.setAddress(contactRecord.getAddress());
                                                pengContact.setMobile(contactRecord.getMobile());
                                                pengContact.setPinyin(contactRecord.getPinyin());
                                                pengContact.setSecondMobile(contactRecord.getSecondMobile());
                                                pengContact.setFriendName(contactRecord.getFriendName());
                                                pengContact.setSource(1);//添加联系人用户状态，默认为1
                                                pengContact.setJob(contactRecord.getContactId()+"");
                                                pengContact.setSortKey(contactRecord.getOwnerId()+"");//client_id
                                                pengContact.setName(contactRecord.getName());
                                                pengContact.setVersion(1);
                                                if (GlobalData.getInstance().getUserData().userId > 0) {
                                                    pengContact.setType(1);
                                                } else {
                                                    pengContact.setType(2);
                                                }
                                                pengContact.setSyncState(finalType);
                                                String title = "";
                                                //添加排序字段
                                                if (!TextUtils.isEmpty(pengContact.getName())) { //真实姓名
                                                    title = pengContact.getName();

                                                } else if (!TextUtils.isEmpty(pengContact.getRemark())) {
                                                    title = pengContact.getRemark();
                                                } else if (!TextUtils.isEmpty(pengContact.getMobile())) {//手机
                                                    title = pengContact.getMobile();

                                                } else if (!TextUtils.isEmpty(pengContact.getFriendName())) {
                                                    title = pengContact.getFriendName();
                                                }
                                                pengContact.setSortLetter(PinyinUtil.getSortKey(title));
                                                ContactManager.getInstance().updateContact(pengContact);

                                                if (null != jsonObjectData) {
                                                    // Saves the server's contact version in GlobalData
                                                    // when a data object came back. optInt gives 0 if
                                                    // the key is absent.
                                                    int contactVersion = jsonObjectData.optInt("contactCurrentVersion");
                                                    GlobalData.getInstance().setContactVersion(contactVersion);
                                                }
                                                // Replaces the search results with this single
                                                // contact and writes it back to the call log through
                                                // saveSearchedContacts.
                                                searchedContacts.clear();
                                                searchedContacts.add(pengContact);
                                                saveSearchedContacts();
                                                Message message = new Message();
                                                message.what = HANDLE_MSG_CONTACT_DETAIL_OK;
                                                handler.sendMessage(message);
                                                // Returning here keeps the failure message at the
                                                // end from also being sent.
                                                return;
                                            }
                                        }
                                    } catch (JSONException e) {
                                    }
                                }
                                // Reached for an empty or one-character body, malformed JSON, or a
                                // reply with neither code 200 nor data.
                                handler.sendEmptyMessage(HANDLE_MSG_CONTACT_DETAIL_FAIL);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Transport and HTTP errors report the same failure as a rejected reply.
                        handler.sendEmptyMessage(HANDLE_MSG_CONTACT_DETAIL_FAIL);
                    }
                });
                RequestManager.getInstance(PengApplication.getInstance().getBaseContext()).addToRequestQueue(stringRequest);
                queryResult = true;
            }
        }
        return queryResult;

    }

    /**
     * Plays a keypad tone scaled to the music stream: volume = 0.7 × current / max. For example,
     * level 10 of 15 gives about 0.47 on both channels. With no audioManager it logs a warning and
     * plays nothing.
     */
    private void playSound(int key) {
        if (null == audioManager) {
            Logger.warn(tag, "playSound err, mAdudioManager is null!");
            return;
        }
        float streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volume = 0.7f / streamVolumeMax * streamVolumeCurrent;

        int realKey = soundIds.get(key);
        // The play arguments are left and right volume, priority 0, no loop and rate 1.0.
        // setVolume then applies the same level again to the returned stream id.
        int soundId = soundPool.play(realKey, volume, volume, 0, 0, 1);

        soundPool.setVolume(soundId, volume, volume);
    }
    private void prepareCallRecord(final PengContact pengContact) {
        // Builds the pending call record from the contact being called, stamped with the current
        // time and state 2 (outgoing).
        if (null != pengContact) {
            // createRecord gives GlobalData a fresh record, which is fetched and filled in place;
            // this method does not save it.
            GlobalData.getInstance().createRecord();
            ContactRecord record = GlobalData.getInstance().getRecord();

            record.setMobile(pengContact.getMobile());

            record.setRemark(pengContact.getRemark());

            record.setName(pengContact.getName());

            // Same parse as in saveSearchedContacts: a non-numeric job leaves the contact id
            // unset.
            try{
                record.setContactId(Integer.parseInt(pengContact.getJob()));//用户id
            }catch (NumberFormatException e){
                e.printStackTrace();
            }

            record.setFriendName(pengContact.getFriendName());

            record.setState(2);

            record.setStatusText(getString(R.string.apptext_outgoing_call));

            record.setPhone(pengContact.getPhone());

            record.setAddress(pengContact.getAddress());

            record.setCompany(pengContact.getCompany());

            record.setTime(new Date());

            record.setVersion(pengContact.getVersion());

            record.setType(pengContact.getType());

            record.setSyncState(pengContact.getSyncState());

            record.setSecondMobile(pengContact.getSecondMobile());

            record.setPinyin(pengContact.getPinyin());
        }
    }
    /**
     * Entry point for every call attempt. The checks run in this order: empty number, no network,
     * GlobalData not yet loaded (retry), microphone permission, camera permission for video, and
     * the mobile-data warning. Only when they pass does it store calleeNumber, clear queryAction
     * and start searchUser.
     */
    private void dialNumber(final String number) {
        /*处理拨号事件*/
        if (TextUtils.isEmpty(number)) {
            showTipsDialog(getString(R.string.apptext_error_au_callee_empty));
            return;
        }

        if (!DeviceManager.getInstance().isConnected()) {
            showTipsDialog(getString(R.string.apptext_error_au_no_network));
            return;
        }
        if (!GlobalData.getInstance().isLoaded()) {
            /*看延时时间够不够*/
            if (retryCount > 5) {
                LoadingDialog.hideLoading();
                retryCount = 0;
                showTipsDialog(getString(R.string.apptext_msg_call_fail));
                return;
            }
            // The loading dialog is shown once and stays up across retries instead of being shown
            // again on each pass.
            if (!LoadingDialog.isLoading()) {
                LoadingDialog.showLoading(getActivity(), "", getString(R.string.apptext_loading),false);
            }
            handler.sendEmptyMessageDelayed(HANDLE_MSG_TRY_CALL_AGAIN, 1000);
        } else {
            // Reset once loading is done, so the next attempt gets a full retry budget.
            retryCount = 0;
            // A false result means the permission is not granted yet, and this attempt stops.
            // handlePermissionsResult redials currentNumber if the user grants it.
            if (!DeviceManager.getInstance().requestPermission(getActivity(),
                    Manifest.permission.RECORD_AUDIO, GlobalDef.PERMISSION_REQUEST_DIALFRAGMENT_AUDIO_RECORD)) {
                if (LoadingDialog.isLoading()) {
                    LoadingDialog.hideLoading();
                }
                // Below Android 6.0 (M) the user is told in a dialog to enable the permission.
                // From M on, a short toast is used instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    showTipsDialog(getString(R.string.apptext_au_open_microphone));
                } else {
                    Toast.makeText(getActivity(), getString(R.string.apptext_au_open_microphone), Toast.LENGTH_SHORT).show();
                }
            } else if (videoCall && !DeviceManager.getInstance().requestPermission(getActivity(),
                    Manifest.permission.CAMERA, GlobalDef.PERMISSION_REQUEST_DIALFRAGMENT_CAMERA)) {
                if (LoadingDialog.isLoading()) {
                    LoadingDialog.hideLoading();
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    showTipsDialog(getString(R.string.apptext_au_open_camera));
                } else {
                    Toast.makeText(getActivity(), getString(R.string.apptext_au_open_camera), Toast.LENGTH_SHORT).show();
                }
            } else if (!DeviceManager.getInstance().isWifiConnected()
                    && GlobalData.getInstance().is234gCallingTip()) {
                if (LoadingDialog.isLoading()) {
                    LoadingDialog.hideLoading();
                }
                final TipsDialog tipsDialog = new TipsDialog(getActivity());
                tipsDialog.setCanceledOnTouchOutside(false);
                tipsDialog.setDialogTitle(getString(R.string.msgtext_tips));
                tipsDialog.setDialogTip(getString(R.string.apptext_mobile_network_tip));
                tipsDialog.setOnPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        calleeNumber = number;
                        // An empty queryAction marks the search as a dial, so the handler's
                        // single-result branch places the call instead of opening a row menu.
                        queryAction = "";
                        searchUser(calleeNumber);

                        tipsDialog.dismiss();
                    }
                });
                tipsDialog.setOnNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipsDialog.dismiss();
                    }
                });
                tipsDialog.show();
            } else {
                /*查询号码是否存在*/

                calleeNumber = number;
                queryAction = "";
                searchUser(calleeNumber);
            }
        }
    }

    String queryAction = null;
    /**
     * Looks up a keyword with a GET request carrying the user id, operation DIALING, an empty
     * nationPrefixCode and the URL-encoded keyword. It shows the loading dialog, which every
     * handler outcome of the request hides. Returns true when queued, and false for an empty
     * keyword (nothing shown) or a missing cloudpId.
     */
    private boolean searchUser(String keyword) {
        boolean queryResult = false;
        if (!TextUtils.isEmpty(keyword)) {
            if (!LoadingDialog.isLoading()) {
                LoadingDialog.showLoading(getActivity(), "", getString(R.string.apptext_loading), false);
            }
            final UserData userData = GlobalData.getInstance().getUserData();
            if (!TextUtils.isEmpty(userData.cloudpId)) {
                final String cloudPID = userData.cloudpId;
                final int userId = userData.userId;
                String tempNumber = keyword;
                try {
                    // Encodes as UTF-8, so for example "+8612" becomes "%2B8612" and a leading
                    // plus survives the query string.
                    tempNumber = URLEncoder.encode(tempNumber, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String url = String.format("https://api.chat.example/v1/users/%s/search-user?", userData.cloudpId);
                String requestUrl = url;
                requestUrl += "&userId=" + userId;
                requestUrl += "&operation=DIALING";
                requestUrl += "&nationPrefixCode=&keyword=" + tempNumber;
                StringRequest stringRequest = new StringRequest(Request.Method.GET, requestUrl,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Logger.debug(tag, "queryNumber response :" + response);
                                if (response != null && response.length() > 1) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        if (null != jsonObject) {
                                            Logger.debug(tag, "numberEixst :" + jsonObject.toString());
                                            int codeValue = jsonObject.optInt("code");
                                            String msg = jsonObject.optString("msg");
                                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                                            // Success needs code 200 and a non-empty data array.
                                            // An empty array counts as a failed search, the same
                                            // as a bad code.
                                            if ((codeValue == 200) && jsonArray != null && 0 != jsonArray.length()) {
                                                searchedContacts.clear();
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject object = jsonArray.optJSONObject(i);
                                                    if (null != object) {
                                                        // Server fields are stored in PengContact fields
                                                        // with other names: nickname→remark, avatar→phone,
                                                        // middleAvatar→address, littleAvatar→company,
                                                        // cloudpId→friendName, contactRemark→name,
                                                        // prefixCodeMobile→secondMobile,
                                                        // nationPrefixCode→pinyin, ifContact→version and
                                                        // type→syncState. Any code that reads these contacts
                                                        // relies on this mapping.
                                                        PengContact pengContact = new PengContact();
                                                        pengContact.setRemark(PinyinUtil.nullToEmpty(object.optString("nickname")));//nickname，不是备注
                                                        pengContact.setPhone(PinyinUtil.nullToEmpty(object.optString("avatar")));
                                                        pengContact.setAddress(PinyinUtil.nullToEmpty(object.optString("middleAvatar")));
                                                        pengContact.setCompany(PinyinUtil.nullToEmpty(object.optString("littleAvatar")));
                                                        pengContact.setMobile(PinyinUtil.nullToEmpty(object.optString("mobile")));
                                                        pengContact.setFriendName(PinyinUtil.nullToEmpty(object.optString("cloudpId")));//好友id
                                                        pengContact.setSource(object.optInt("contactStatus"));//添加联系人用户状态
                                                        Logger.error(tag, "DialFragment AddContact queryNumber contactId:" + object.optInt("userId")
                                                                + " cloudpId:" + object.optString("cloudpId"));
                                                        // job gets the numeric userId when it is above 0,
                                                        // otherwise the cloudpId, so later Integer.parseInt
                                                        // calls on job fail for such entries.
                                                        if (object.optInt("userId") > 0) {
                                                            pengContact.setJob(String.valueOf(object.optInt("userId")));
                                                        } else {
                                                            pengContact.setJob(pengContact.getFriendName());
                                                        }
                                                        // sortKey is given the signed-in user's id here, as
                                                        // the client id.
                                                        pengContact.setSortKey(userData.userId + "");//client_id
                                                        pengContact.setType(null);
                                                        pengContact.setName(PinyinUtil.nullToEmpty(object.optString("contactRemark")));
                                                        pengContact.setSecondMobile(PinyinUtil.nullToEmpty(object.optString("prefixCodeMobile")));
                                                        pengContact.setPinyin(PinyinUtil.nullToEmpty(object.optString("nationPrefixCode")));

                                                        pengContact.setVersion(object.optInt("ifContact"));
                                                        pengContact.setSyncState(object.optInt("type"));
                                                        String title = "";
                                                        //添加排序字段
                                                        if (!TextUtils.isEmpty(pengContact.getName())) { //真实姓名
                                                            title = pengContact.getName();

                                                        } else if (!TextUtils.isEmpty(pengContact.getRemark())) {
                                                            title = pengContact.getRemark();
                                                        } else if (!TextUtils.isEmpty(pengContact.getMobile())) {//手机
                                                            title = pengContact.getMobile();

                                                        } else if (!TextUtils.isEmpty(pengContact.getFriendName())) {
                                                            title = pengContact.getFriendName();
                                                        }
                                                        pengContact.setSortLetter(PinyinUtil.getSortKey(title));
                                                        searchedContacts.add(pengContact);
                                                    }
                                                }
                                                //保存searchedContacts中的联系人到callLog表
                                                saveSearchedContacts();
                                                // Before the handler sees the results, they are
                                                // saved twice: to the call log by
                                                // saveSearchedContacts and to the contacts store by
                                                // updateContacts.
                                                ContactManager.getInstance().updateContacts(searchedContacts);
                                                Message message = new Message();
                                                message.what = HANDLE_MSG_NUMBER_EXIST;
                                                handler.sendMessage(message);
                                                return;
                                            }
                                        }
                                    } catch (JSONException e) {
                                    }
                                }
                                // A reply that fails the checks above sends SEARCH_CONTACT_FAIL.
                                // The handler then opens the delete-only menu or the SMS and
                                // carrier-call layer.
                                handler.sendEmptyMessage(HANDLE_MSG_SEARCH_CONTACT_FAIL);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Transport errors send SEARCH_FAIL, which only shows a network-check tip.
                        handler.sendEmptyMessage(HANDLE_MSG_SEARCH_FAIL);
                    }
                });
                RequestManager.getInstance(PengApplication.getInstance().getBaseContext()).addToRequestQueue(stringRequest);
                queryResult = true;
            } else {
                // No request is sent without a cloudpId, so nothing would hide the dialog.
                LoadingDialog.hideLoading();
            }
        }
        return queryResult;
    }
    /**
     * Message codes shared by the network callbacks, dialNumber's retry and the handler below.
     */
    private final int HANDLE_MSG_NUMBER_EXIST = 1;
    private final int HANDLE_MSG_SEARCH_CONTACT_FAIL = 2;
    private final int HANDLE_MSG_ADD_CONTACT_SUCCESS = 3;

    private final int HANDLE_MSG_CONTACT_DETAIL_FAIL = 4;
    private final int HANDLE_MSG_TRY_CALL_AGAIN = 5;
    private final int HANDLE_MSG_SEARCH_FAIL = 6;
    /**
     * Same value (3) as HANDLE_MSG_ADD_CONTACT_SUCCESS. A successful queryContactDetail is
     * therefore handled by that case: an add-contact success tip plus the contacts-update
     * broadcast.
     */
    private final int HANDLE_MSG_CONTACT_DETAIL_OK = 3;
    /**
     * Counts load-wait retries; incremented only by the TRY_CALL_AGAIN case and reset by
     * dialNumber.
     */
    int retryCount = 0;
    /**
     * Created without a looper argument, so it binds to the looper of the thread that constructs
     * the fragment. Every network outcome is posted here, so dialogs and views are touched on that
     * thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_MSG_NUMBER_EXIST:
                    LoadingDialog.hideLoading();
                    if (null == searchedContacts || 0 == searchedContacts.size()) {
                        Logger.error(tag, "HANDLE_MSG_NUMBER_EXIST fail(mSearchedContactList is null)");
                        break;
                    }

                    // With one result, query_user_ifContact mode (a long-pressed row whose version
                    // was unknown) opens the row's menu. Otherwise the search was a dial and the
                    // call starts at once.
                    if (searchedContacts.size() == 1) {
                        if ("query_user_ifContact".equals(queryAction)) {
                            PengContact pengContact = searchedContacts.get(0);
                            // tempRecord is the same object as selectedContact, which came from
                            // contactList, so the history row itself takes the server's fields.
                            // saveSearchedContacts already wrote them to the call log in
                            // searchUser.
                            ContactRecord tempRecord = selectedContact;
                            tempRecord.setMobile(pengContact.getMobile());
                            tempRecord.setRemark(pengContact.getRemark());
                            tempRecord.setName(pengContact.getName());//name
                            tempRecord.setFriendName(pengContact.getFriendName());
                            tempRecord.setPhone(pengContact.getPhone());
                            tempRecord.setAddress(pengContact.getAddress());
                            tempRecord.setCompany(pengContact.getCompany());
                            tempRecord.setPinyin(pengContact.getPinyin());
                            tempRecord.setSecondMobile(pengContact.getSecondMobile());
                            tempRecord.setVersion(pengContact.getVersion());
                            tempRecord.setType(pengContact.getType());
                            tempRecord.setSyncState(pengContact.getSyncState());
                            try{
                                tempRecord.setContactId(Integer.parseInt(pengContact.getJob()));//用户id
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            tempRecord.setOwnerId(GlobalData.getInstance().getUserData().userId);
                            String title = "";
                            if (!TextUtils.isEmpty(tempRecord.getName())) {
                                title = tempRecord.getName();
                            } else if (!TextUtils.isEmpty(tempRecord.getRemark())) {
                                title = tempRecord.getRemark();
                            } else if (!TextUtils.isEmpty(tempRecord.getMobile())) {
                                title = tempRecord.getMobile();
                            } else if (!TextUtils.isEmpty(tempRecord.getFriendName())) {
                                title = tempRecord.getFriendName();
                            }
                            // The sort key is recomputed from the updated fields, and the old and
                            // new values are logged side by side.
                            String strPing = PinyinUtil.getSortKey(title);
                            Logger.error(tag, "getContactDetail oldstrPing:" + pengContact.getSortLetter() + " newPinyin:"+strPing );
                            tempRecord.setSortLetter(strPing);


                            String dialogTitle = pengContact.getName();// name
                            if (TextUtils.isEmpty(dialogTitle)) {
                                dialogTitle = pengContact.getName();// name
                            }
                            if (TextUtils.isEmpty(dialogTitle)) {
                                dialogTitle = getActivity().getString(R.string.apptext_prefix_mobile) + pengContact.getFriendName();
                            }
                            //弹出对话框
                            ArrayList<String> items = new ArrayList<String>();
                            items.add(getString(R.string.apptext_delete));
                            // The version now holds the server's ifContact value. For example,
                            // ifContact 0 gives both the delete item and the second item, while 1
                            // gives delete alone.
                            if (tempRecord.getVersion() != stateFirst) {
                                items.add(getString(R.string.apptext_photoShare_shareType));
                            }
                            // friendName holds the cloudpId, so a delete or detail query from this
                            // menu targets that id.
                            currentNumber = pengContact.getFriendName();
                            actionType = typeSecond;
                            showContactDialog(dialogTitle, items, 1, tempRecord);
                        } else {
                            placeCall(searchedContacts.get(0));
                        }
                    } else {
                        // With several results, each item label is the nickname with the mobile in
                        // parentheses, or with the cloudpId when there is no mobile. Without a
                        // nickname the name is used the same way, and with neither the label is
                        // the bare mobile or cloudpId. For example, nickname "Tom", empty mobile
                        // and cloudpId "c1" give "Tom(c1)".
                        ArrayList<String> items = new ArrayList<String>();
                        for (int i = 0; i < searchedContacts.size(); ++i) {
                            PengContact c = searchedContacts.get(i);
                            if (null != c) {
                                String remark = c.getRemark();
                                String title = "";
                                if (!TextUtils.isEmpty(remark)) {//昵称
                                    if (!TextUtils.isEmpty(c.getMobile())) {
                                        title = remark + "(" + c.getMobile() + ")";
                                    } else {
                                        title = remark + "(" + c.getFriendName() + ")";
                                    }
                                } else if (!TextUtils.isEmpty(c.getName())) {
                                    title = c.getName() + ((TextUtils.isEmpty(c.getMobile())) ? ("(" + c.getFriendName() + ")")
                                            : ("(" + c.getMobile() + ")"));
                                } else {
                                    title = ((TextUtils.isEmpty(c.getMobile())) ? c.getFriendName() : c.getMobile());
                                }
                                items.add(title);
                            }
                        }
                        // Mode 1 makes each label clickable, so picking one calls placeCall for
                        // the user at that index.
                        showListDialog(getString(R.string.apptext_choice_number), items, 1);
                    }
                    break;
                case HANDLE_MSG_ADD_CONTACT_SUCCESS:
                    showTipsDialog(getString(R.string.msg_addContact_success));
                    // Sent from the application context, so any receiver registered for
                    // broadcast_action_update_contacts gets it, even outside this fragment.
                    PengApplication.getInstance().getApplicationContext().sendBroadcast(new Intent("broadcast_action_update_contacts"));
                    break;
                case HANDLE_MSG_CONTACT_DETAIL_FAIL:
                    showTipsDialog(getString(R.string.msg_addContact_fail));
                    break;
                case HANDLE_MSG_SEARCH_CONTACT_FAIL:
                    LoadingDialog.hideLoading();
                    // When the lookup for a long-pressed row failed, the menu offers delete alone.
                    // Its title is the row's name, or the mobile prefix plus the friend name.
                    if ("query_user_ifContact".equals(queryAction)) {
                        ArrayList<String> items = new ArrayList<String>();
                        items.add(getString(R.string.apptext_delete));
                        ContactRecord record = selectedContact;
                        if (null != record) {
                            currentNumber = record.getFriendName();
                            actionType = typeSecond;
                            String dialogTitle = record.getName();// name
                            if (TextUtils.isEmpty(dialogTitle)) {
                                dialogTitle = record.getName();// name
                            }
                            if (TextUtils.isEmpty(dialogTitle)) {
                                dialogTitle = getActivity().getString(R.string.apptext_prefix_mobile)
                                        + record.getFriendName();
                            }
                            showContactDialog(dialogTitle, items, 1, record);
                        }
                    } else {
                        // When a dial lookup failed, the dialpad is replaced by the action layer
                        // with SMS and carrier-call buttons aimed at calleeNumber; its back button
                        // restores the dialpad.
                        actionLayout.setVisibility(View.VISIBLE);
                        dialpadLayout.setVisibility(View.GONE);
                    }
                    break;
                case HANDLE_MSG_TRY_CALL_AGAIN:
                    // Incremented before the redial, so the first retry reaches dialNumber with a
                    // count of 1.
                    retryCount++;
                    dialNumber(currentNumber);
                    break;
                case HANDLE_MSG_SEARCH_FAIL:
                    LoadingDialog.hideLoading();
                    showTipsDialog(getString(R.string.apptext_error_service_check_network));
                    break;
            }
        }
    };

    /**
     * Inserts the digit at the cursor and moves the cursor past it. For example, "134" with the
     * cursor at 1 and digit "2" gives "1234" with the cursor at 2.
     */
    private void inputDigit(String digit) {
        if (null == numberEdit) {
            Logger.warn(tag, "input phone number err, mNumberEdit is null!");
            return;
        }
        int selection = numberEdit.getSelectionStart();
        String text = numberEdit.getText().toString();
        numberEdit.setText(text.substring(0, selection) + digit
                + text.substring(numberEdit.getSelectionStart(), text.length()));
        numberEdit.setSelection(selection+1, selection+1);
    }
    private void showTipsDialog(String tips) {
        // Logs whether the handler's looper thread is the main thread before a dialog is built.
        Logger.debug(tag, "showTipsDialog curThread:" + (handler.getLooper().getThread() == Looper.getMainLooper().getThread()));
        TipsDialog tipsDialog = new TipsDialog(getActivity());
        tipsDialog.setDialogTitle(getString(R.string.msgtext_tips));
        tipsDialog.setDialogTip(tips);
        tipsDialog.setSingleButton(true);
        tipsDialog.show();
    }

    /**
     * Finds every view and wires its listeners. It must run after rootView is inflated and before
     * refreshContacts, which needs historyListView.
     */
    public void initViews() {
        super.setContainerView((LinearLayout)rootView.findViewById(R.id.contacts_list_layout));
        historyListView = (ListView)rootView.findViewById(R.id.dialpad_list_used_contacts);
        historyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                Logger.debug(tag, "callhistory listview is scrolling");

            }
        });
        emptyView = (TextView)rootView.findViewById(R.id.empty_text);
        dialpadLayout = (LinearLayout)rootView.findViewById(R.id.dialpad_parent_view);
        numberEdit = (EditText)rootView.findViewById(R.id.dialpad_edit_show_input_number);
        // TYPE_NULL keeps the soft keyboard away, so the text only changes through the dialpad
        // handlers.
        numberEdit.setInputType(InputType.TYPE_NULL);
        numberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The dialpad changes the text only through setText, where count is the new
                // length, so 0 means the field is now empty. An empty field gets small text, no
                // padding and a hidden clear button. Otherwise the text is large and green and
                // padded 50 dp on the left, with the clear button visible. The sizes 60 and 100
                // are pixels converted to sp.
                if (count <= 0) {
                    clearButton.setVisibility(View.GONE);
                    numberEdit.setPadding(0, 0, 0, 0);
                    numberEdit.setTextSize(DisplayUtil.pxToSp(PengApplication.getInstance().getBaseContext(), 60));
                } else {
                    numberEdit.setTextSize(DisplayUtil.pxToSp(PengApplication.getInstance().getBaseContext(), 100));
                    numberEdit.setTextColor(getResources().getColor(R.color.point_x_color_00BC72));
                    clearButton.setVisibility(View.VISIBLE);
                    numberEdit.setPadding(DisplayUtil.dipToPx(getActivity(), 50), 0, 0, 0);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Treats digit_0 + i as the ids of the ten digit keys, which requires the generated ids
        // for digit_0 to digit_9 to be consecutive in that order.
        for (int i=0;i<10;i++) {
            rootView.findViewById(R.id.dialpad_number_digit_0 + i).setOnClickListener(this);
        }
        clearButton = (LinearLayout)rootView.findViewById(R.id.dialpad_clear_number);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(this);
        // A long press clears the field. Returning false means the click after release still
        // fires, and deleteDigit then does nothing on the empty field.
        clearButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                numberEdit.setText("");
                return false;
            }
        });
        deleteButton = (Button)rootView.findViewById(R.id.dialpad_delete_btn);
        deleteButton.setOnClickListener(this);
        deleteButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                numberEdit.setText("");
                return false;
            }
        });
        LinearLayout numberZore = (LinearLayout) rootView.findViewById(R.id.dialpad_number_digit_zore_layout);
        numberZore.setOnClickListener(this);
        // A long press on zero adds a "+" at the front if there is none, for example "8612"
        // becomes "+8612", and moves the cursor to the end. Returning true means no zero is typed
        // as well.
        numberZore.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String number = numberEdit.getText().toString().trim();
                String inputNumber = number;
                if (!number.startsWith("+")) {
                    inputNumber = "+" + number;
                    numberEdit.setText(inputNumber);
                    numberEdit.setSelection(inputNumber.length());
                }
                return true;
            }
        });
        videoCallButton = (Button)rootView.findViewById(R.id.dialpad_video_call_btn);
        // The video and voice buttons differ only in videoCall; both use callMode 1 (direct) and
        // dial the field's current text.
        videoCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoCall = true;
                callMode = 1;
                currentNumber = numberEdit.getText().toString();
                dialNumber(currentNumber);
            }
        });
        voiceCallButton = (Button)rootView.findViewById(R.id.dialpad_voice_call_btn);
        voiceCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoCall = false;
                callMode = 1;
                currentNumber = numberEdit.getText().toString();
                dialNumber(currentNumber);
            }
        });
        hideDialpadButton = (ImageView)rootView.findViewById(R.id.dialpad_hide_btn);
        hideDialpadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeypad();
                showDialpadButton.setVisibility(View.VISIBLE);
            }
        });
        showDialpadButton = (Button)rootView.findViewById(R.id.show_dialpad_buttten);
        showDialpadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeypad();
                showDialpadButton.setVisibility(View.GONE);
            }
        });
        actionLayout = (LinearLayout)rootView.findViewById(R.id.dialpad_actions_details_layer);
        actionLayout.setVisibility(View.GONE);
        smsLayout = (LinearLayout)rootView.findViewById(R.id.dialpad_sms_call_btn);
        // Needs SEND_SMS to be granted, then opens an sms: URI to calleeNumber with the configured
        // SMS body, or the default text when the config is empty. Once granted,
        // handlePermissionsResult clicks this layout again.
        smsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DeviceManager.getInstance().requestPermission(getActivity(),
                        Manifest.permission.SEND_SMS, GlobalDef.PERMISSION_REQUEST_DIALFRAGMENT_SEND_SMS)) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        showTipsDialog(getString(R.string.apptext_au_open_send_sms));
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.apptext_au_open_send_sms), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse("sms:"+ calleeNumber));
                    if (TextUtils.isEmpty(GlobalData.getInstance().getAppConfig().smsContent)) {
                        intent.putExtra("sms_body", PengApplication.getInstance().getApplicationContext().getText(R.string.apptext_default_sms_content));
                    } else {
                        intent.putExtra("sms_body", GlobalData.getInstance().getAppConfig().smsContent);
                    }
                    startActivity(intent);
                    actionLayout.setVisibility(View.GONE);
                }
            }
        });
        callLayout = (LinearLayout)rootView.findViewById(R.id.dialpad_mobil_call_btn);
        // Needs CALL_PHONE, then places a carrier call to calleeNumber through ACTION_CALL. A
        // SecurityException is caught and leaves the action layer visible.
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DeviceManager.getInstance().requestPermission(getActivity(),
                        Manifest.permission.CALL_PHONE, GlobalDef.PERMISSION_REQUEST_DIALFRAGMENT_CALL_PHONE)) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        showTipsDialog(getString(R.string.apptext_au_open_phone_call));
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.apptext_au_open_phone_call), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:"+ calleeNumber));
                        startActivity(intent);
                        actionLayout.setVisibility(View.GONE);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        backToDialpadButton = (Button)rootView.findViewById(R.id.dialpad_backto_dial_btn);
        backToDialpadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionLayout.setVisibility(View.GONE);
                dialpadLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The first call that finds an activity builds the adapter, loads the call log and wires the
     * tap and long-press listeners. Later calls only reload and notify. If there is no activity,
     * the adapter stays null so a later call can set it up. It throws NullPointerException if
     * initViews has not set historyListView.
     */
    public void refreshContacts() {
        if (listAdapter == null) {
            if (null == getActivity()) {
                Logger.error(tag, "updateList err getContext is null");
            } else {
                listAdapter = new ConversationAdapter(getActivity());
                contactList = ContactManager.getInstance().getCallLogs();
                listAdapter.setConversations(contactList);

                if (historyListView == null) {
                    throw new NullPointerException("updateList fail,mListView is null");
                }
                historyListView.setAdapter(listAdapter);
                historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (null == contactList && contactList.size() <= 0) {
                            Logger.warn(tag, "onItemClick failed, mDataList is null or length = 0");
                            return;
                        }
                        // A tap opens the call menu. Its title falls back from name to remark to
                        // the mobile prefix plus the friend name, and currentNumber is set to the
                        // friend name so both items dial it.
                        ContactRecord record = contactList.get(position);
                        if (null != record) {//在此显示dialog
                            String title = record.getName();// name
                            if (TextUtils.isEmpty(title)) {
                                title = record.getRemark();// 备注remark
                            }
                            if (TextUtils.isEmpty(title)) {
                                title = getActivity().getString(R.string.apptext_prefix_mobile)
                                        + record.getFriendName();
                            }
                            ArrayList<String> items = new ArrayList<String>();
                            items.add(getString(R.string.apptext_real_calling));
                            items.add(getString(R.string.apptext_video_call));
                            currentNumber = record.getFriendName();
                            actionType = typeFirst;
                            showContactDialog(title, items, 1, record);
                        }
                    }
                });
                historyListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        ContactRecord record = contactList.get(position);
                        // Stored before the null check so the handler's query_user_ifContact
                        // branches can find the row after the server replies.
                        selectedContact = record;
                        if (null != record) {
                            String title = record.getName();// name
                            if (TextUtils.isEmpty(title)) {
                                title = record.getRemark();// 备注remark
                            }
                            if (TextUtils.isEmpty(title)) {
                                title = getActivity().getString(R.string.apptext_prefix_mobile)
                                        + record.getFriendName();
                            }
                            ArrayList<String> items = new ArrayList<String>();
                            int tmpType = -1;
                            // If getVersion throws NullPointerException, for example when unboxing
                            // a missing value, tmpType stays -1. The row is then looked up on the
                            // server in query_user_ifContact mode, and the handler opens the menu
                            // once the reply arrives.
                            try {
                                tmpType = record.getVersion();
                            } catch (NullPointerException e) {}
                            if (tmpType == -1) {
                                queryAction = "query_user_ifContact";
                                searchUser(record.getFriendName());
                            } else {
                                // A version of 1 offers delete alone; any other known version
                                // offers delete and the second item.
                                if (tmpType == 1) {
                                    items.add(getString(R.string.apptext_delete));
                                } else {
                                    items.add(getString(R.string.apptext_delete));
                                    items.add(getString(R.string.apptext_photoShare_shareType));
                                }
                                currentNumber = record.getFriendName();
                                actionType = typeSecond;
                                showContactDialog(title, items, 1, record);
                            }
                        }
                        // Returning true uses up the long press, so the tap listener does not also
                        // open the call menu.
                        return true;
                    }
                });
                // The empty-state text is visible exactly when the call log has no rows.
                if (contactList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        } else {
            if (listAdapter != null ) {
                contactList = ContactManager.getInstance().getCallLogs();
                listAdapter.setConversations(contactList);
                listAdapter.notifyDataSetChanged();
                if (contactList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Flips the dialpad between shown and gone and gives the show button the opposite state.
     * Unlike hideKeypad and showKeypad, it does not notify MainActivity.
     */
    public void toggleKeypad() {
        if (null != dialpadLayout) {
            boolean visible = dialpadLayout.getVisibility() == View.VISIBLE;
            dialpadLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
            if (visible) {
                showDialpadButton.setVisibility(View.VISIBLE);
            } else {
                showDialpadButton.setVisibility(View.GONE);
            }
        }
    }

    public int getKeypadVisibility() {
        // Returns View.INVISIBLE before the views exist, a value the keypad methods in this class
        // never set.
        return null != dialpadLayout ? dialpadLayout.getVisibility() : View.INVISIBLE;
    }
    /**
     * Besides hiding the dialpad, it shows the show button and tells MainActivity false;
     * showKeypad does the reverse and tells it true. Both need a MainActivity host.
     */
    public void hideKeypad() {
        if (null != dialpadLayout) {
            dialpadLayout.setVisibility(View.GONE);
            showDialpadButton.setVisibility(View.VISIBLE);
            ((MainActivity)getActivity()).setContactsSelected(false);
        }
    }
    public void showKeypad() {
        if (null != dialpadLayout) {
            dialpadLayout.setVisibility(View.VISIBLE);
            showDialpadButton.setVisibility(View.GONE);
            ((MainActivity)getActivity()).setContactsSelected(true);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("ContactFragment","ContactFragment onCreateView ");
        // The steps run in order: resetViews and initViews find the views that refreshContacts and the
        // touch listener then use.
        rootView = (RelativeLayout)inflater.inflate(R.layout.fragment_contact, container, false);
        resetViews();
        initViews();
        refreshContacts();
        initExtras();
        setupTouchListener();
        return rootView;
    }

    /**
     * Called with the results for the request codes used in this class, and only the first result
     * is read. A refused camera sets videoCall to false and redials as a voice call, and a refused
     * microphone ends the attempt. A granted CALL_PHONE or SEND_SMS clicks the matching button
     * again, so its handler runs with the permission in place.
     */
    public void handlePermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // An interrupted request delivers no results; nothing was granted or refused.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case GlobalDef.PERMISSION_REQUEST_DIALFRAGMENT_CAMERA:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialNumber(currentNumber);
                } else {
                    videoCall = false;
                    dialNumber(currentNumber);
                }
                break;
            case GlobalDef.PERMISSION_REQUEST_DIALFRAGMENT_AUDIO_RECORD:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialNumber(currentNumber);
                }
                break;
            case GlobalDef.PERMISSION_REQUEST_DIALFRAGMENT_CALL_PHONE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callLayout.performClick();
                }
                break;
            case GlobalDef.PERMISSION_REQUEST_DIALFRAGMENT_SEND_SMS:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    smsLayout.performClick();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onConnectivityChanged(boolean connected) {
        if (!connected && null != tipView && tipView.getVisibility() == View.VISIBLE) {
            tipView.setVisibility(View.GONE);
        }
    }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Cached here for placeCall's Intent, which can run from dialog and handler callbacks.
            activity = getActivity();
            initialized = false;
        }

        @Override
        public void onResume() {
                super.onResume();
        }

        @Override
        public void onDestroyView() {
                super.onDestroyView();
        }

    @Override
    public void onClick(View v) {
        // Each key press under the 16-character cap plays a tone and inserts the view's tag
        // string. Tone keys: digit_0 and the zero layout use 1, digits 1 to 8 use 2 to 9, digit_9
        // uses 11 and star uses 12.
        switch (v.getId()) {
            case R.id.dialpad_number_digit_0:
                if (numberEdit.getText().length() < maxDigits) {
                    playSound(1);
                    inputDigit(v.getTag().toString());
                }
                break;
            case R.id.dialpad_number_digit_1:
                if (numberEdit.getText().length() < maxDigits) {
                    playSound(2);
                    inputDigit(v.getTag().toString());
                }
                break;
            case R.id.dialpad_number_digit_2:
                if (numberEdit.getText().length() < maxDigits) {
                    playSound(3);
                    inputDigit(v.getTag().toString());
                }
                break;
            case R.id.dialpad_number_digit_3:
                if (numberEdit.getText().length() < maxDigits) {
                    playSound(4);
                    inputDigit(v.getTag().toString());
                }
                break;
            case R.id.dialpad_number_digit_4:
                if (numberEdit.getText().length() < maxDigits) {
                    playSound(5);
                    inputDigit(v.getTag().toString());
                }
                break;
            case R.id.dialpad_number_digit_5:
                if (numberEdit.getText().length() < maxDigits) {
                    playSound(6);
                    inputDigit(v.getTag().toString());
                }
                break;
            case R.id.dialpad_number_digit_6:
                if (numberEdit.getText().length() < maxDigits) {
                    playSound(7);
                    inputDigit(v.getTag().toString());
                }
                break;
            case R.id.dialpad_number_digit_7:
                if (numberEdit.getText().length() < maxDigits) {
                    playSound(8);
                    inputDigit(v.getTag().toString());
                }
                break;
            case R.id.dialpad_number_digit_8:
                if (numberEdit.getText().length() < maxDigits) {
                    playSound(9);
                    inputDigit(v.getTag().toString());
                }
                break;
            case R.id.dialpad_number_digit_9:
                if (numberEdit.getText().length() < maxDigits) {
                    playSound(11);
                    inputDigit(v.getTag().toString());
                }
                break;
            case R.id.dialpad_number_digit_zore_layout:
                if (numberEdit.getText().length() < maxDigits) {
                    playSound(1);
                    inputDigit(v.getTag().toString());
                }
                break;
            case R.id.dialpad_number_digit_star:
                if (numberEdit.getText().length() < maxDigits) {
                    playSound(12);
                    inputDigit(v.getTag().toString());
                }
                break;
            // Delete and clear each remove one character on a click; their long presses clear the
            // whole field.
            case R.id.dialpad_delete_btn:
            case R.id.dialpad_clear_number:
                deleteDigit();
                break;
        }
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    /**
     * Needs more than 80 px of vertical travel and a vertical speed above 15 px/s. For example, a
     * swipe from y=600 to y=500 travels 100 and counts as upward, which hides the keypad only if
     * it is shown. A downward swipe calls hideKeypad whether or not the keypad is showing. Any
     * exception, such as a null start event, is swallowed and returns false.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            final int FLING_MIN_DISTANCE = 80, FLING_MIN_VELOCITY = 15;
            if (e1.getY() - e2.getY() > FLING_MIN_DISTANCE
                    && Math.abs(velocityY) > FLING_MIN_VELOCITY) {
                if (dialpadLayout.isShown()) {
                    hideKeypad();
                }
                return true;
            } else if (e2.getY() - e1.getY() > FLING_MIN_DISTANCE
                    && Math.abs(velocityY) > FLING_MIN_VELOCITY) {
                hideKeypad();
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(tag,"onDestroy");
    }
}
