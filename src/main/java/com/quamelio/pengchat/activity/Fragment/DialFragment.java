/*
 * A dial-pad fragment: a keypad fills a number field, and a call-log list from the local database
 * offers voice or video redial. A call request runs through readyToCall, which checks the network,
 * SDK login, microphone and camera permission, and Wi-Fi. It then calls queryNumber, which sends a
 * server search request. The search response is posted to mHandler, which calls realCall directly
 * or shows a chooser when several contacts match. realCall launches DialOutActivity. The shared
 * fields dialNumber, callee, mCallAction and callFrom carry the pending call across dialogs,
 * permission callbacks and the asynchronous response, so each must be set before readyToCall runs.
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
import com.quamelio.pengchat.adapter.CallLogListAdapter;
import com.quamelio.pengchat.setting.GlobalData;
import com.quamelio.pengchat.model.UserData;
import com.quamelio.pengchat.database.PengCallLogs;
import com.quamelio.pengchat.database.PengContacts;
import com.quamelio.pengchat.ui.TipsDialog;
import com.quamelio.pengchat.ui.SelectDialog;
import com.quamelio.pengchat.utils.DatabaseUtil;
import com.quamelio.pengchat.utils.DensityUtil;
import com.quamelio.pengchat.utils.PengLog;
import com.quamelio.pengchat.utils.StringHelper;
import com.quamelio.pengchat.utils.SystemUtils;
import com.quamelio.pengchat.utils.volley.VolleyUtil;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for all twelve keypad keys and the two delete controls, and as the
 * gesture listener behind the touch hook registered with MainActivity, of which only onFling acts.
 */
public class DialFragment extends BaseFragment  implements View.OnClickListener,GestureDetector.OnGestureListener{

	private final String TAG = DialFragment.class.getSimpleName();

	private RelativeLayout mView = null;

	private final int RACE_COUNT = 10;
	/**
	 * Set to CALL_FROM_KEYBOARD by the keypad call buttons and to CALL_FROM_LISTVIEW by the
	 * call-log action dialog; realCall reads it to decide whether PARAM_CALLEE carries the typed
	 * number or an empty string.
	 */
	private int callFrom;

	private boolean bImagePlaying = false;

    private LinearLayout mSmsInviteBtn;

	private LinearLayout mCallDirectBtn;

	private LinearLayout mNoNumberViewLay;

	private ListView mListView = null;

	private EditText mNumberEdit;

	private Button mVideoCallBtn;

	private Button mVoiceCallBtn;

	private Button mDelBtn;

	private LinearLayout mKeyboardLay;

	private ImageView mCollapseKeyboardBtn;

	private Button mExpandKeyboardBtn;

	private CallLogListAdapter mAdapter = null;

	private TextView mListEmptyView = null;

	/**
	 * Each keypad press in onClick is ignored once the field already holds this many characters,
	 * so typed input stops at 16.
	 */
	private int mEditMaxLength = 16;

	private int mListViewScrollStauts = 0;

	private RelativeLayout mLoadingLay = null;

	private LinearLayout mDelLay;

	private TextView mHomeLoginBtn = null;

	/**
	 * Keyed by the sound id that onClick passes to playSound (1 to 9, 11, 12); the value is the
	 * sample id handed to mSoundPool.play.
	 */
	private Map<Integer, Integer> mSoundRawMap = new HashMap<Integer, Integer>();

	private SoundPool mSoundPool;

	private AudioManager mAudioManager = null;

	private SelectDialog delDialog = null;

	private SelectDialog selectDialDialog = null;

	/**
	 * Message codes posted from the queryNumber response callback and consumed by mHandler.
	 */
	private class HANDLER_MSG{
		public final static int HANDLE_MSG_NUMBER_EXIST = 1;
		public final static int HANDLER_MSG_NUMBER_NO_EXIST = 2;
	}

	private ArrayList<PengCallLogs> mDataList = null;

	private PengContacts mSearchedContact = new PengContacts();

	/**
	 * Holds the contacts from the last search the server answered with code 200 and a non-empty
	 * data array. mHandler and the contact chooser index into it by position.
	 */
	private ArrayList<PengContacts> mSearchedContactList = new ArrayList<PengContacts>();

	/**
	 * callee is the number given to queryNumber, and the SMS-invite and direct-call buttons use
	 * it. dialNumber is the pending number kept so that onRequestPermissionsResult can rerun
	 * readyToCall once a permission is granted.
	 */
	private String callee, dialNumber, callerAvatar, callerNickName; // 被叫的号码
	private Activity mActivity = null;
	/**
	 * True means a video call and false a voice call; readyToCall also uses it to decide whether
	 * camera permission is needed.
	 */
	private boolean mCallAction = true;
	private String callType;

	/**
	 * Built without a Looper argument, so messages are handled on the looper of the thread that
	 * constructs the fragment.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_MSG.HANDLE_MSG_NUMBER_EXIST: // number exist
				// Guards against a NUMBER_EXIST message arriving when no match is stored; the
				// message is dropped after logging.
				if ((null == mSearchedContactList) || (0 == mSearchedContactList.size())) {
					PengLog.e(TAG, "HANDLE_MSG_NUMBER_EXIST fail(mSearchedContactList is null)");
					break;
				}

				// 只有一个,快速呼叫,不需要弹框选择
				if (1 == mSearchedContactList.size()) {
					// A single match goes straight to realCall, which still does nothing if a call
					// is already marked dirty in GlobalData.
					PengContacts p = mSearchedContactList.get(0);
					realCall(p);
					break;
				}
				// 多个匹配， 弹出选择框
				ArrayList<String> selItemArr = new ArrayList<String>();
				// Labels prefer nickname, then remark, each followed by the mobile in parentheses,
				// or the cloudpid when the mobile is empty; with neither name the bare mobile or
				// cloudpid is used. Example: nickname "Ann", empty mobile, cloudpid "c1" gives
				// "Ann(c1)".
				for (int i = 0; i < mSearchedContactList.size(); i++) {
					String itemStr = null;
					PengContacts pC = mSearchedContactList.get(i);
					if (null != pC) {
						itemStr = pC.getNickname();
						if (false == TextUtils.isEmpty(itemStr)) {
							if (true == TextUtils.isEmpty(pC.getMobile())) {
								itemStr += "(" + pC.getCloudpid() + ")";
							} else {
								itemStr += "(" + pC.getMobile() + ")";
							}
						} else {
							itemStr = pC.getRemark();
							if (false == TextUtils.isEmpty(itemStr)) {
								if (true == TextUtils.isEmpty(pC.getMobile())) {
									itemStr += "(" + pC.getCloudpid() + ")";
								} else {
									itemStr += "(" + pC.getMobile() + ")";
								}
							} else {
								if (true == TextUtils.isEmpty(pC.getMobile())) {
									itemStr = pC.getCloudpid();
								} else {
									itemStr = pC.getMobile();
								}
							}
						}
						selItemArr.add(itemStr);
					}
				}

				// Mode 1 makes a tap on an item call realCall with the contact at the same index
				// in mSearchedContactList.
				showSelectDialog(getString(R.string.sel_contact_to_call), selItemArr, 1);
				break;
			case HANDLER_MSG.HANDLER_MSG_NUMBER_NO_EXIST:
				// With no match, the keypad is replaced by a panel offering an SMS invite, a
				// system phone call or cancel.
				mNoNumberViewLay.setVisibility(View.VISIBLE);
				mKeyboardLay.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	private final int CALL_FROM_KEYBOARD = 1;
	private final int CALL_FROM_LISTVIEW = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cached activity serves as the Intent context in realCall.
		mActivity = getActivity();
		bImagePlaying = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView must run before updateList, because updateList needs mListView and
		// mListEmptyView to be bound.
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d("ContactFragment", "ContactFragment onCreateView ");
		mView = (RelativeLayout) inflater.inflate(R.layout.main_dial, container, false);
		initTopBar();
		initView();
		updateList();
		initSoundPool();
		initFragmentHideDial();
		return mView;
	}

    /**
     * 隐藏键盘
     */
	private void initFragmentHideDial(){

        // Touch events from MainActivity are fed to this detector, which calls back into this
        // fragment's OnGestureListener methods.
        final GestureDetector mGestureDetector = new GestureDetector(getContext(),this);

		MainActivity.MyOnTouchListener myOnTouchListener = new MainActivity.MyOnTouchListener() {
			@Override
			public boolean onTouch(MotionEvent ev) {
				// Only onFling can return true here, on a recognised vertical swipe; the other
				// gesture callbacks return false.
				boolean result = mGestureDetector.onTouchEvent(ev);
				return result;
			}
		};
		((MainActivity)getActivity()).registerMyOnTouchListener(myOnTouchListener);
	}

	public void initView() {
        {
            LinearLayout mainLay = (LinearLayout)mView.findViewById(R.id.main_lay);
            // Hands the main layout to BaseFragment so it can show network status there.
            super.setNetStatusView(mainLay);
        }

		mListView = (ListView) mView.findViewById(R.id.dial_records_list);
		// Both scroll callbacks only return, and onScroll logs each time it fires.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				return;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				PengLog.d(TAG, "callhistory listview is scrolling");
				return;
			}
		});
		mListEmptyView = (TextView) mView.findViewById(R.id.list_empty);
		mKeyboardLay  = (LinearLayout) mView.findViewById(R.id.key_board_lay);
		mNumberEdit  = (EditText) mView.findViewById(R.id.phone);
		// Input type 0 is TYPE_NULL, so characters reach the field through the keypad buttons via
		// input and deleteNumber rather than through a text editor.
		mNumberEdit.setInputType(0);
		mNumberEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// count is the number of characters inserted by this change. Typing "5" gives
				// count 1 and shows the delete area with a 50sp left padding; a pure deletion or
				// clearing gives 0 and hides it again.
				if (0 >= count) {
					mDelLay.setVisibility(View.GONE);
					mNumberEdit.setPadding(0, 0, 0, 0);
				} else {
					mDelLay.setVisibility(View.VISIBLE);
					mNumberEdit.setPadding(DensityUtil.sp2px(getContext(), 50), 0, 0, 0);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});


		// The twelve keypad buttons: the ten digits, dialx and dialj.
		int[] keyIds = {R.id.dialNum0, R.id.dialNum1, R.id.dialNum2, R.id.dialNum3, R.id.dialNum4, R.id.dialNum5,
				R.id.dialNum6, R.id.dialNum7, R.id.dialNum8, R.id.dialNum9, R.id.dialx, R.id.dialj};
		// All twelve keys share this fragment's onClick, which tells them apart by view id.
		for (int i=0; i<12; i++){
			View button = mView.findViewById(keyIds[i]);
			button.setOnClickListener(this);
		}

		mDelLay = (LinearLayout) mView.findViewById(R.id.del_lay);
		mDelLay.setVisibility(View.GONE);
		mDelLay.setOnClickListener(this);
		// Clearing on long-press returns false, so the normal click also fires afterwards;
		// deleteNumber then finds the cursor at 0 and does nothing.
		mDelLay.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mNumberEdit.setText("");
				return false;
			}
		});

		mDelBtn = (Button) mView.findViewById(R.id.delete);
		mDelBtn.setOnClickListener(this);
		mDelBtn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mNumberEdit.setText("");
				return false;
			}
		});

		Button mDialNum0 = (Button)mView.findViewById(R.id.dialNum0);
		// A long press on 0 adds a leading "+" unless one is already there, then puts the cursor
		// at the end. Example: "8612" becomes "+8612".
		mDialNum0.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String number = mNumberEdit.getText().toString().trim();
				if (!number.startsWith("+")){
					number = "+" + number;
					mNumberEdit.setText(number);
					mNumberEdit.setSelection(number.length());
				}
				// Returning true consumes the long press, so the ordinary click does not also
				// insert a "0".
				return true;
			}
		});

		mVideoCallBtn  = (Button) mView.findViewById(R.id.video_call_btn);
		mVideoCallBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Video call from the keypad; the typed text is copied into dialNumber so a
				// permission retry can reuse it.
				mCallAction = true;
				callFrom = CALL_FROM_KEYBOARD;
				dialNumber = mNumberEdit.getText().toString();
				readyToCall(dialNumber);
			}
		});

		mVoiceCallBtn = (Button) mView.findViewById(R.id.voice_call_btn);
		mVoiceCallBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Voice call from the keypad; this also skips the camera permission check in
				// readyToCall.
				mCallAction = false;
				callFrom = CALL_FROM_KEYBOARD;
				dialNumber = mNumberEdit.getText().toString();
				readyToCall(dialNumber);
			}
		});

		mCollapseKeyboardBtn = (ImageView) mView.findViewById(R.id.collapse_btn);
		mCollapseKeyboardBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// flingDown hides the keypad and tells MainActivity to update its dial icon.
				flingDown();
				mExpandKeyboardBtn.setVisibility(View.VISIBLE);
			}
		});

		mExpandKeyboardBtn  = (Button)mView.findViewById(R.id.expand_keyboard_btn);
		mExpandKeyboardBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flingUp();
				mExpandKeyboardBtn.setVisibility(View.GONE);
			}
		});

		mNoNumberViewLay = (LinearLayout)mView.findViewById(R.id.no_number_view_lay);
		mNoNumberViewLay.setVisibility(View.GONE);
		mSmsInviteBtn  = (LinearLayout) mView.findViewById(R.id.send_invite_msg_btn);
		mSmsInviteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 105 pairs with onRequestPermissionsResult, which re-clicks this
				// button once SEND_SMS is granted. Before Android M the refusal is shown in a
				// dialog, otherwise as a toast.
				if (false == SystemUtils.getInstance().
						checkPermissionAndRequest(DialFragment.this.getActivity(), Manifest.permission.SEND_SMS, 105)) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
						showTipsDialog(getString(R.string.permission_no_msg));
					} else {
						Toast.makeText(DialFragment.this.getActivity(), getString(R.string.permission_no_msg), Toast.LENGTH_SHORT).show();
					}
				} else {
					// Opens an SMS composer to callee. The body is the app-config smsContent when
					// it is non-empty, or the built-in invite string otherwise.
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("sms:" + callee));
					if (TextUtils.isEmpty(GlobalData.getInstance().getAppConfig().smsContent)) {
						intent.putExtra("sms_body", PengApplication.getInstance().getApplicationContext()
								.getText(R.string.imvitemsg));
					} else {
						intent.putExtra("sms_body", GlobalData.getInstance().getAppConfig().smsContent);
					}
					startActivity(intent);
					mNoNumberViewLay.setVisibility(View.GONE);
				}
			}
		});

		mCallDirectBtn  = (LinearLayout)mView.findViewById(R.id.just_call_btn);
		mCallDirectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 104 pairs with onRequestPermissionsResult, which re-clicks this
				// button once CALL_PHONE is granted.
				if (false == SystemUtils.getInstance().
						checkPermissionAndRequest(DialFragment.this.getActivity(), Manifest.permission.CALL_PHONE, 104)) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
						showTipsDialog(getString(R.string.permission_no_call));
					} else {
						Toast.makeText(DialFragment.this.getActivity(), getString(R.string.permission_no_call), Toast.LENGTH_SHORT).show();
					}
				} else {
					try {
						Intent intentCall = new Intent(Intent.ACTION_CALL);
						// Places an ordinary phone call to callee through the system dialer.
						intentCall.setData(Uri.parse("tel:" + callee));
						startActivity(intentCall);
						mNoNumberViewLay.setVisibility(View.GONE);
					} catch (SecurityException e) {
						e.printStackTrace();
					}
				}
			}
		});

		mCancelBtn = (Button)mView.findViewById(R.id.cancel_btn);
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes the no-match panel and restores the keypad without dialling.
				mNoNumberViewLay.setVisibility(View.GONE);
				mKeyboardLay.setVisibility(View.VISIBLE);
			}
		});
	}

	private Button mCancelBtn ;

	/**
	 * Sets up the shared top bar: the left label shows the dial-records title with its icon
	 * hidden, and the right-side elements are hidden.
	 */
	private void initTopBar(){
		LinearLayout leftLay = (LinearLayout) mView.findViewById(R.id.left_lay);
		leftLay.setVisibility(View.VISIBLE);
		ImageView leftImg = (ImageView) mView.findViewById(R.id.left_img);
		leftImg.setVisibility(View.GONE);
		TextView view = (TextView) mView.findViewById(R.id.back_tv);
		view.setText(R.string.dial_records);
		view = (TextView) mView.findViewById(R.id.middle_text);
		FrameLayout rightLay = (FrameLayout) mView.findViewById(R.id.right_lay);
		rightLay.setVisibility(View.INVISIBLE);
		ImageView rightImg = (ImageView) mView.findViewById(R.id.right_img);
		rightImg.setVisibility(View.GONE);
		TextView rightText = (TextView) mView.findViewById(R.id.right_text);
		rightText.setVisibility(View.GONE);
	}

	/**
	 * The first successful call creates the adapter, loads the call logs from DatabaseUtil and
	 * wires item click and long-click. Later calls only reload the list and notify the adapter.
	 * Each path toggles the empty-list view.
	 */
	public void updateList() {
		if (null == mAdapter) {
			// Without a context nothing is created and mAdapter stays null, so the next call tries
			// creation again.
			if (getContext() == null){
				PengLog.e(TAG,"updateList err getContext is null");
				return;
			}
			mAdapter = new CallLogListAdapter(getContext());
			mDataList = DatabaseUtil.getInstance().getPengCallLogsList();
			mAdapter.assignment(mDataList);
			if (null == mListView){
				throw  new NullPointerException("updateList fail,mListView is null");
			}
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Ignores taps when the loaded list is null or empty.
					if ((null == mDataList) || (mDataList.size() <= 0)) {
						PengLog.w(TAG, "onItemClick failed, mDataList is null or length = 0");
						return;
					}
					PengCallLogs pengCallLogs = mDataList.get(position);
					if (null != pengCallLogs) {
						// The dialog title prefers the remark, then the name, then the dxt_user
						// string followed by the cloudpid.
						String name = pengCallLogs.getRemark();
						if (TextUtils.isEmpty(name)) {
							name = pengCallLogs.getName();
						}
						if (TextUtils.isEmpty(name)) {
							name = getContext().getString(R.string.dxt_user) + pengCallLogs.getCloudpid();
						}

						ArrayList<String> editPicActions = new ArrayList<String>();
						editPicActions.add(getString(R.string.studio_call));
						editPicActions.add(getString(R.string.video_call));
						// The cloudpid becomes the pending number. The action dialog then sets
						// callFrom to CALL_FROM_LISTVIEW, so realCall passes an empty
						// PARAM_CALLEE.
						dialNumber = pengCallLogs.getCloudpid();
						showCallSelectDialog(name, editPicActions, 1);
					}
				}
			});
			mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// Returning true consumes the long press, so a delete dialog opens without the
					// item click also firing.
					PengCallLogs pengCallLogs = mDataList.get(position);
					showDelDialog(pengCallLogs);
					return true;
				}
			});

			// The empty-state text shows exactly when the database returned no call logs.
			if (0 == mDataList.size()) {
				mListEmptyView.setVisibility(View.VISIBLE);
			} else {
				mListEmptyView.setVisibility(View.GONE);
			}

        } else {
			if (null != mAdapter) {
				// Reloads from the database each time, so deletions and searches since the last
				// refresh appear in the list.
				mDataList = DatabaseUtil.getInstance().getPengCallLogsList();
				mAdapter.assignment(mDataList);
				mAdapter.notifyDataSetChanged();

				if (0 == mDataList.size()) {
					mListEmptyView.setVisibility(View.VISIBLE);
				} else {
					mListEmptyView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * The checks run in a fixed order, and the first failure shows a message and stops: empty
	 * number, no network, SDK not logged in, microphone permission, then camera permission for
	 * video. Only after all pass is callee set and queryNumber run. The parameter shadows the
	 * field of the same name.
	 */
	private void readyToCall(final String dialNumber){

        if (TextUtils.isEmpty(dialNumber)) {
			showTipsDialog(getString(R.string.pls_input_dial_num));
			return;
		}

		// 网络没有连接
		if (!SystemUtils.getInstance().isConnectivity()) {
			showTipsDialog(getString(R.string.no_net_connect));
			return;
		}

		// sdk没有登录成功
		if (false == GlobalData.getInstance().isLoaded()){
			showTipsDialog(getString(R.string.net_err_for_sdk));
			return;
		}

		// Microphone access is needed for both call types. Request code 103 makes
		// onRequestPermissionsResult rerun readyToCall with dialNumber after a grant.
		if (false == SystemUtils.getInstance().checkPermissionAndRequest(getActivity(), Manifest.permission.RECORD_AUDIO, 103)) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				showTipsDialog(getString(R.string.permission_no_audio));
			} else {
				Toast.makeText(getActivity(), getString(R.string.permission_no_audio), Toast.LENGTH_SHORT).show();
			}
			return;
		}

		if (mCallAction) {
			// Only video calls need the camera. If request 101 is refused,
			// onRequestPermissionsResult retries as a voice call.
			if (false == SystemUtils.getInstance().checkPermissionAndRequest(getActivity(), Manifest.permission.CAMERA, 101)) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					showTipsDialog(getString(R.string.permission_no_camera));
				} else {
					Toast.makeText(getActivity(), getString(R.string.permission_no_camera), Toast.LENGTH_SHORT).show();
				}
				return;
			}
		}

		// 不是wifi,提示一下浪费流量
		if (!SystemUtils.getInstance().isWifi() && GlobalData.getInstance().is234gCallingTip()) {

			// Off Wi-Fi, and when the 2G/3G/4G tip setting is on, a confirmation dialog appears
			// first; the search starts only from its positive button, and the negative button
			// drops the call.
			final TipsDialog dialog = new TipsDialog(getContext());
			dialog.setCanceledOnTouchOutside(false);
			dialog.setDialogTitle(getString(R.string.tip));
			dialog.setDialogTip(getString(R.string.is_no_wifi_tips));
			dialog.setOnPositiveListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callee = dialNumber;
					queryNumber(callee);
					dialog.dismiss();
				}
			});
			dialog.setOnNegativeListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} else {
			// On Wi-Fi, or with the tip turned off, the search starts at once.
			callee = dialNumber;
			queryNumber(callee);
		}



	}

	/**
	 * Starts the outgoing call screen for the chosen contact and then fills the shared call
	 * record; a null contact is logged and ignored.
	 */
	private void realCall(final PengContacts pengContact) {

		if (null == pengContact) {
			PengLog.e(TAG,"realCall fail(param pengContact is null)");
			return;
		}

		// The dirty flag is set before the activity starts, so while it stays set any further
		// realCall does nothing.
		if (false == GlobalData.getInstance().isDirty()) {
			GlobalData.getInstance().setDirty(true);

			// check if is a common call
			if (callee.startsWith("vc")) {
				callType = "CALL_TYPE_CONFERENCE";
			} else {
				callType = "CALL_TYPE_P2P";
			}
            Intent it = new Intent("action_calling");
            it.setClass(mActivity, DialOutActivity.class);
            // Keypad calls pass the typed callee; call-log redials pass an empty string and rely
            // on the serialised contact.
            if (callFrom == CALL_FROM_KEYBOARD) {
                it.putExtra("PARAM_CALLEE", callee);
            } else {
                it.putExtra("PARAM_CALLEE", "");
            }
            // The contact travels as a Gson JSON string in the extra, not as an object.
            it.putExtra("intent_param_peng_contact", (new Gson()).toJson(pengContact));
            it.putExtra("PARAM_CALL_TYPE", callType);
            it.putExtra("intent_param_is_video", mCallAction);
            it.putExtra("PARAM_CALL_DIRECTION", "CALL_DIRECTION_OUTGOING");
            startActivity(it);
            createCallLog(pengContact);
        }
	}

	/**
	 * Copies the contact's mobile, names, cloudpid and avatar URLs into the PengCallLogs object
	 * held by GlobalData, marks it outgoing with state 2 and the call_out text, and stamps the
	 * current time; nothing is written to the database here.
	 */
	private void createCallLog(PengContacts pengContact) {
		if(pengContact!=null) {
			PengCallLogs pengCallLogs= GlobalData.getInstance().getRecord();
			pengCallLogs.setMobile(pengContact.getMobile());
			pengCallLogs.setName(pengContact.getNickname());
			pengCallLogs.setRemark(pengContact.getRemark());
			pengCallLogs.setCloudpid(pengContact.getCloudpid());
			pengCallLogs.setState(2);
			pengCallLogs.setStateContent(getString(R.string.call_out));
			pengCallLogs.setAvatarurl(pengContact.getAvatarurl());
			pengCallLogs.setAvatarmiddleurl(pengContact.getMiddleavatarurl());
			pengCallLogs.setAvatarlittleurl(pengContact.getLittleavatarurl());
			pengCallLogs.setCreatetime(new Date());
		}
	}

	// 号码是否存在
	private boolean queryNumber(String callee) {
		// Stays false when callee is empty or the logged-in user has no cloudpId, in which case no
		// request is sent and no handler message follows.
		boolean queued = false;
		// 先查询号码
		if (false == TextUtils.isEmpty(callee)) {
			// get user data
			UserData userData = GlobalData.getInstance().getUserData();

			// cloudpid
			if (false == TextUtils.isEmpty(userData.cloudpId)) {
				String mCloudPId = userData.cloudpId;
				int userId = userData.userId;

				// Encodes the keyword for the query string; for example "+86 1" becomes "%2B86+1".
				// If UTF-8 is unsupported the raw number is used.
				try {
					callee = URLEncoder.encode(callee, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// The caller's cloudpId goes in the path. userId, operation=DIALING, an empty
				// nationPrefixCode and the encoded keyword follow as query parameters.
				String url = String.format("https://api.dialer.example/cloudp/v1/users/%s/search-user?", userData.cloudpId);
				url = url + "&userId=" + userId;
				url = url + "&operation=DIALING";
				url = url + "&nationPrefixCode=&keyword=" + callee;



				// Volley runs the request off the main thread and delivers both listeners on the
				// main thread.
				StringRequest stringRequest = new StringRequest(Request.Method.GET,
						url, new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						PengLog.d(TAG, "queryNumber response :" + s);
						// A null body or one of at most one character counts as no match.
						if (null == s || s.length() <= 1) {
							mHandler.sendEmptyMessage(HANDLER_MSG.HANDLER_MSG_NUMBER_NO_EXIST);
							return;
						}

						// 判断有无结果
						JSONObject objResult = null;
						try {
							objResult = new JSONObject(s);
							if (objResult != null) {
								PengLog.d(TAG, "numberEixst :" + objResult.toString());
								int resCode = objResult.optInt("code");
								String resMsg = objResult.optString("msg");
								JSONArray dataArr = objResult.optJSONArray("data");
								// A match needs code 200 and a data array with at least one
								// element. Any other code, or a missing or empty array, falls
								// through to NO_EXIST.
								if ((200 == resCode) && (null != dataArr) && (0 != dataArr.length())) {
									JSONObject dataObj = null;
									// The previous results are replaced only on this success path.
									mSearchedContactList.clear();
									for (int i = 0; i < dataArr.length(); i++) {
										dataObj = dataArr.optJSONObject(i);
										if (null != dataObj) {
											PengContacts pengContact = new PengContacts();
											pengContact.setNickname(StringHelper.doReplaceNullStr(dataObj.optString("nickname")));
											pengContact.setAvatarurl(StringHelper.doReplaceNullStr(dataObj.optString("avatar")));
											pengContact.setMiddleavatarurl(StringHelper.doReplaceNullStr(dataObj.optString("middleAvatar")));
											pengContact.setLittleavatarurl(StringHelper.doReplaceNullStr(dataObj.optString("littleAvatar")));
											pengContact.setMobile(StringHelper.doReplaceNullStr(dataObj.optString("mobile")));
											// Each field goes through
											// StringHelper.doReplaceNullStr before it is stored in
											// the contact.
											pengContact.setCloudpid(StringHelper.doReplaceNullStr(dataObj.optString("cloudpId")));
											pengContact.setState(dataObj.optInt("contactStatus"));
											pengContact.setUserid(StringHelper.doReplaceNullStr(dataObj.optString("contactId")));
											pengContact.setRemark(StringHelper.doReplaceNullStr(dataObj.optString("contactRemark")));
											pengContact.setPrefixcodemobile(StringHelper.doReplaceNullStr(dataObj.optString("prefixCodeMobile")));
											mSearchedContactList.add(pengContact);
										}
									}

									// Match details are written to the call-log table before the
									// handler acts on them.
									updateCallLog();

									Message hMsg = new Message();
									hMsg.what = HANDLER_MSG.HANDLE_MSG_NUMBER_EXIST;
									mHandler.sendMessage(hMsg);
									return;
								}
							}
						} catch (JSONException e) {
						}

						// Reached for every other body, including one that fails to parse as JSON.
						mHandler.sendEmptyMessage(HANDLER_MSG.HANDLER_MSG_NUMBER_NO_EXIST);

					}
				}, new Response.ErrorListener() {



					// A network error produces no handler message; a toast asks to check the network.
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Toast.makeText(PengApplication.getInstance().getBaseContext(), R.string.apptext_error_service_check_network, Toast.LENGTH_SHORT).show();
					}
				});

				// The request is queued on the shared app-wide Volley queue and the method returns
				// at once; the result arrives only through the callbacks above.
				VolleyUtil.getVolleyInstance(PengApplication.getInstance().getBaseContext()).addToRequestQueue(stringRequest);

				queued = true;

			}
		}

		// The value only says whether a request went out, not whether the number exists;
		// readyToCall ignores it.
		return queued;

	}


	private void initSoundPool() {
	}

	/**
	 * Builds one PengCallLogs per non-null search match, copying the mobile, names, cloudpid and
	 * avatar URLs, and passes the list to DatabaseUtil.updatePengCallLogList. An empty or null
	 * match list changes nothing.
	 */
	private void updateCallLog() {
		if ((null != mSearchedContactList) && (0 != mSearchedContactList.size())) {
			PengContacts tP = null;
			ArrayList<PengCallLogs> callLogList = new ArrayList<PengCallLogs>();
			for (int i = 0; i < mSearchedContactList.size(); i++) {
				tP = mSearchedContactList.get(i);
				if (null != tP) {
					PengCallLogs pengCallLogs= new PengCallLogs();
					pengCallLogs.setMobile(tP.getMobile());
					pengCallLogs.setName(tP.getNickname());
					pengCallLogs.setRemark(tP.getRemark());
					pengCallLogs.setCloudpid(tP.getCloudpid());
					pengCallLogs.setAvatarurl(tP.getAvatarurl());
					pengCallLogs.setAvatarmiddleurl(tP.getMiddleavatarurl());
					pengCallLogs.setAvatarlittleurl(tP.getLittleavatarurl());
					callLogList.add(pengCallLogs);
				}
			}
			DatabaseUtil.getInstance().updatePengCallLogList(callLogList);
		}
	}


	@Override
	public void onClick(View v) {
		// Each key case shares the same pattern: if under the length cap, play that key's sound
		// and insert the button's tag text at the cursor.
		switch (v.getId()) {
			case R.id.dialNum1:
				if (mNumberEdit.getText().length()<mEditMaxLength){
					playSound(1);
					input(v.getTag().toString());
				}
				break;
			case R.id.dialNum2:
				if (mNumberEdit.getText().length()<mEditMaxLength){
					playSound(2);
					input(v.getTag().toString());
				}
				break;
			case R.id.dialNum3:
				if (mNumberEdit.getText().length()<mEditMaxLength){
					playSound(3);
					input(v.getTag().toString());
				}
				break;
			case R.id.dialNum4:
				if (mNumberEdit.getText().length()<mEditMaxLength){
					playSound(4);
					input(v.getTag().toString());
				}
				break;
			case R.id.dialNum5:
				if (mNumberEdit.getText().length()<mEditMaxLength){
					playSound(5);
					input(v.getTag().toString());
				}
				break;
			case R.id.dialNum6:
				if (mNumberEdit.getText().length()<mEditMaxLength){
					playSound(6);
					input(v.getTag().toString());
				}
				break;
			case R.id.dialNum7:
				if (mNumberEdit.getText().length()<mEditMaxLength){
					playSound(7);
					input(v.getTag().toString());
				}
				break;
			case R.id.dialNum8:
				if (mNumberEdit.getText().length()<mEditMaxLength){
					playSound(8);
					input(v.getTag().toString());
				}
				break;
			case R.id.dialNum9:
				if (mNumberEdit.getText().length()<mEditMaxLength){
					playSound(9);
					input(v.getTag().toString());
				}
				break;
			case R.id.dialx:
				if (mNumberEdit.getText().length()<mEditMaxLength){
					playSound(11);
					input(v.getTag().toString());
				}
				break;
			case R.id.dialNum0:
				if (mNumberEdit.getText().length()<mEditMaxLength){
					playSound(1);
					input(v.getTag().toString());
				}
				break;
			case R.id.dialj:
				if (mNumberEdit.getText().length()<mEditMaxLength){
					playSound(12);
					input(v.getTag().toString());
				}
				break;
			// Both delete controls remove the character before the cursor.
			case R.id.del_lay:
			case R.id.delete:
				deleteNumber();
				break;
		}
	}

	/**
	 * Returns early while mAudioManager is null. Otherwise it plays the mapped sample on the music
	 * stream at a volume scaled to the current music level.
	 */
	private void playSound(int id){
        if (mAudioManager == null){
            PengLog.w(TAG,"playSound err, mAdudioManager is null!");
            return;
        }

		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 获取系统最大音量
		int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);// 获取当前值

		// Volume is 0.7 × current / max. Example: max 15 and current 10 give 0.7 / 15 × 10 ≈ 0.467
		// for both channels.
		float value = (float)0.7 / max * current;// 音量值
		int soundId = mSoundRawMap.get(id);
		int streamId = mSoundPool.play(soundId, value, value, 0, 0, 1f);
		mSoundPool.setVolume(streamId, value, value);
	}

	/**
	 * Inserts the text at the cursor and moves the cursor past it. Example: "123" with the cursor
	 * at 1 and digit "9" gives "1923" with the cursor at 2.
	 */
	private void input(String digit) {
        if (mNumberEdit == null){
            PengLog.w(TAG,"input phone number err, mNumberEdit is null!");
            return;
        }

		int selection = mNumberEdit.getSelectionStart();
		String text = mNumberEdit.getText().toString();
		// getSelectionStart is read again before setText runs, so both substrings split at the
		// same cursor position.
		mNumberEdit.setText(text.substring(0, selection) + digit + text.substring(mNumberEdit.getSelectionStart(), text.length()));
		mNumberEdit.setSelection(selection+1, selection+1);
	}

	/**
	 * Removes one character before the cursor. Example: "123" with the cursor at 2 gives "13" with
	 * the cursor at 1; at position 0 nothing changes.
	 */
	private void deleteNumber(){
        if (mNumberEdit == null){
            PengLog.w(TAG,"delete phone number err, mNumberEdit is null!");
            return;
        }

		int selection = mNumberEdit.getSelectionStart();
		if (selection>0){
			String text = mNumberEdit.getText().toString();
			mNumberEdit.setText(text.substring(0, selection-1) + text.substring(mNumberEdit.getSelectionStart(), text.length()));
			mNumberEdit.setSelection(selection-1, selection-1);
		}
	}

	/**
	 * Hands the number to the system dialer as a tel: URI with ACTION_CALL.
	 */
	private void callingBySystem(String phone) {
		Uri uri = Uri.parse("tel:" + phone);
		Intent it = new Intent(Intent.ACTION_CALL, uri);
		startActivity(it);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * When the connection drops, a visible login button is hidden; reconnecting does not show it
	 * again.
	 */
	@Override
	protected void netChanged(boolean isConnectity){
		if (!isConnectity &&(mHomeLoginBtn != null) && (mHomeLoginBtn.getVisibility() == View.VISIBLE)){
			mHomeLoginBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Logs whether mHandler's looper runs on the main thread, then shows a titled tip with
	 * disableOptBtn(true).
	 */
	private void showTipsDialog(final String msg){
		PengLog.d(
				TAG,
				"showTipsDialog curThread:"
						+ (mHandler.getLooper().getThread() == Looper
						.getMainLooper().getThread()));

		TipsDialog tipDialog = new TipsDialog(getContext());
		tipDialog.setDialogTitle(getString(R.string.tip));
		tipDialog.setDialogTip(msg);

		tipDialog.disableOptBtn(true);
		tipDialog.show();
	}

	/**
	 * Opens a one-item dialog labelled with the remark, name, mobile or cloudpid, whichever is
	 * non-empty first; tapping the item deletes that record.
	 */
	private void showDelDialog(final PengCallLogs pengCallLogs) {
		if (null != pengCallLogs){
			// The old reference is dropped, and the new dialog replaces it below.
			if (null != delDialog) {
				delDialog = null;
			}

			ArrayList<String> items = new ArrayList<String>();

			String name = pengCallLogs.getRemark();
			if (TextUtils.isEmpty(name)) {
				name = pengCallLogs.getName();
			}
			if (TextUtils.isEmpty(name)) {
				name = pengCallLogs.getMobile();
			}
			if (TextUtils.isEmpty(name)) {
				name = pengCallLogs.getCloudpid();
			}

			items.add(name);

			SelectDialog.Builder selectBuilder = new SelectDialog.Builder(getActivity());
			selectBuilder.setTitle(getString(R.string.del_callog));
			selectBuilder.setSelectItems(items);
			selectBuilder.setMode(1);

			//select view click
			SelectDialog.SelectItemClickInterface selectItemClickInterface =
					new SelectDialog.SelectItemClickInterface(){
						@Override
						public void onClick(View v, int positon, boolean bSelected){
							PengLog.d(TAG, "View click, content:"+((TextView)v).getText() + " position:" + positon);
							// Only position 0, the single item, deletes; updateList and dismiss
							// run after any tap.
							if (positon == 0) {
								DatabaseUtil.getInstance().delCallLog(pengCallLogs);
							}
							updateList();
							if (null != delDialog){
								delDialog.dismiss();
							}
						}
					};

			selectBuilder.setViewClickListener(selectItemClickInterface);

			delDialog = selectBuilder.create();
			delDialog.show();
		}
	}

	/**
	 * Mode 2 shows an OK button that only dismisses. Mode 1 makes each item tap call realCall with
	 * the matching search result. Other modes add no listener.
	 */
	private void showSelectDialog(String title, ArrayList<String> items, int mode){
		if (null != selectDialDialog) {
			selectDialDialog = null;
		}
		SelectDialog.Builder selectBuilder = new SelectDialog.Builder(getActivity());
		selectBuilder.setTitle(title);
		selectBuilder.setSelectItems(items);
		selectBuilder.setMode(mode);

		//ok button
		if (2 == mode){
			DialogInterface.OnClickListener btnOKListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (null != selectDialDialog){
						selectDialDialog.dismiss();
					}
				}
			};

			selectBuilder.setPositiveButton(getString(R.string.OK), btnOKListener);
		} else if (1 == mode){
			//select view click
			SelectDialog.SelectItemClickInterface selectItemClickInterface =
					new SelectDialog.SelectItemClickInterface() {
						@Override
						public void onClick(View v, int positon, boolean bSelected) {
							PengLog.d(TAG, "View click, content:" + ((TextView) v).getText() + " position:" + positon);
							PengContacts selContact = null;
							// The index is checked against the current match list before use, so a
							// stale position does nothing beyond dismissing.
							if (positon < mSearchedContactList.size()) {
								selContact = mSearchedContactList.get(positon);
								realCall(selContact);
							}
							if (null != selectDialDialog) {
								selectDialDialog.dismiss();
							}
						}
					};

			selectBuilder.setViewClickListener(selectItemClickInterface);
		}

		selectDialDialog = selectBuilder.create();
		selectDialDialog.show();

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Refreshes the call log each time the tab becomes visible, so calls made meanwhile
		// appear.
		if (isVisibleToUser)
		updateList();
	}


	/**
	 * Toggles the keypad between VISIBLE and GONE, with the expand button always in the opposite
	 * state. Unlike flingDown and flingUp, it does not notify MainActivity.
	 */
	public void setmKeyboardLayVisible() {
		if (mKeyboardLay != null){
			boolean willInvisible = mKeyboardLay.getVisibility() == View.VISIBLE;
			mKeyboardLay.setVisibility(willInvisible?View.GONE:View.VISIBLE);
			if (willInvisible) {
				mExpandKeyboardBtn.setVisibility(View.VISIBLE);
			} else {
				mExpandKeyboardBtn.setVisibility(View.GONE);
			}
		}
	}

	public int getmKeyboardLayVisible() {
		// Returns INVISIBLE before the view exists, a value the toggle never sets, so callers can
		// tell that case apart.
		return mKeyboardLay != null ? mKeyboardLay.getVisibility() : View.INVISIBLE;
	}
	@Override
	public boolean onDown(MotionEvent motionEvent) {
		// The remaining gesture callbacks do nothing and return false, so only flings are claimed.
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
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent motionEvent) {

	}

	/**
	 * Hides the keypad, shows the expand button and tells MainActivity the keypad is closed; it
	 * does nothing before the view is built.
	 */
	public void flingDown() {
        if (mKeyboardLay != null) {
            mKeyboardLay.setVisibility(View.GONE);
            mExpandKeyboardBtn.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).updateDialIconStatus(false);
        }
    }

	/**
	 * Shows the keypad, hides the expand button and tells MainActivity the keypad is open.
	 */
	public void flingUp() {
        if (mKeyboardLay != null) {
            mKeyboardLay.setVisibility(View.VISIBLE);
            mExpandKeyboardBtn.setVisibility(View.GONE);
            ((MainActivity) getActivity()).updateDialIconStatus(true);
        }
    }

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Any exception, for example from a null start event, makes the method return false.
		try {
			final int verticalMinDistance = 80;
			final int minVelocity         = 15;
			// A fling counts when it moves more than 80 px vertically at a speed over 15 px/s.
			// Example: start y 500, end y 380 is an upward swipe of 120.
			if (e1.getY() - e2.getY() > verticalMinDistance && Math.abs(velocityY) > minVelocity) {// 向上滑动
				if (mKeyboardLay.isShown()) {
					flingDown();//隐藏虚拟键盘
				}
				return true;
			} else if (e2.getY() - e1.getY() > verticalMinDistance && Math.abs(velocityY) > minVelocity) {//向下滑动
				// Both swipe directions close the keypad. The upward branch first checks that the
				// keypad is shown, and the downward branch does not.
				flingDown();//隐藏虚拟键盘
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An interrupted request delivers empty result arrays; nothing was granted or refused.
		if (grantResults.length == 0) {
			return;
		}
		// Request codes match those used earlier: 101 camera, 103 microphone, 104 phone call, 105
		// SMS.
		switch (requestCode) {
			case 101:
				// Element 0 is read after the check above for an interrupted request.
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					readyToCall(dialNumber);
				} else {
					// 没有相机权限时改为语音呼叫
					mCallAction = false;
					// With the camera refused, the call is retried as voice; since mCallAction is
					// now false, readyToCall skips the camera check.
					readyToCall(dialNumber);
				}
				break;

			case 103:
				// A refused microphone request ends the attempt with no message.
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					readyToCall(dialNumber);
				}
				break;

			case 104:
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// performClick runs the button's listener again, which now finds the
					// permission granted.
					mCallDirectBtn.performClick();
				}
				break;

			case 105:
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					mSmsInviteBtn.performClick();
				}

				break;
			default:
				// Other codes go to the base fragment.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	/**
	 * Holds the voice/video chooser opened from a call-log tap, so its item listener can dismiss
	 * it.
	 */
	private SelectDialog selectDialog = null;
	/**
	 * Same builder pattern as showSelectDialog. In mode 1, item 0 starts a voice call and item 1 a
	 * video call to dialNumber, both marked as coming from the list.
	 */
	private void showCallSelectDialog(String title, ArrayList<String> items, int mode){
		if (null != selectDialog) {
			selectDialog = null;
		}
		SelectDialog.Builder selectBuilder = new SelectDialog.Builder(getActivity());
		selectBuilder.setTitle(title);
		selectBuilder.setSelectItems(items);
		selectBuilder.setMode(mode);

		//ok button
		if (2 == mode){
			DialogInterface.OnClickListener btnOKListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (null != selectDialog){
						selectDialog.dismiss();
					}
				}
			};

			selectBuilder.setPositiveButton(getString(R.string.OK), btnOKListener);
		} else if (1 == mode){
			//select view click
			SelectDialog.SelectItemClickInterface selectItemClickInterface =
					new SelectDialog.SelectItemClickInterface() {
						@Override
						public void onClick(View v, int positon, boolean bSelected) {
							PengLog.d(TAG, "View click, content:" + ((TextView) v).getText() + " position:" + positon);
							// Positions follow the order the items were added in updateList:
							// studio_call first, then video_call.
							if (positon == 0){
								mCallAction = false;
								callFrom = CALL_FROM_LISTVIEW;
								readyToCall(dialNumber);
							} else if (positon == 1) {
								mCallAction = true;
								callFrom = CALL_FROM_LISTVIEW;
								readyToCall(dialNumber);
							}
							if (null != selectDialog) {
								selectDialog.dismiss();
							}
						}
					};

			selectBuilder.setViewClickListener(selectItemClickInterface);
		}

		selectDialog = selectBuilder.create();
		selectDialog.show();

	}
}
