/*
 * Runs the profile tab: it shows the stored user's nickname, avatar, account id and mobile from
 * GlobalData. It also lets the user change the avatar, change the nickname, bind a mobile number
 * or open settings. Changing the avatar is a chain of activity results: the album picker or the
 * camera yields a file, PicEditActivity writes its crop to mUserPicPath and returns a path,
 * uploadImage posts that file, and on success editAvatar sends a PUT with the new image names.
 * Upload and PUT outcomes are reported by posting codes to mHandler, which shows toasts or updates
 * GlobalData and the avatar view. A guide popup is shown on a resume only while its preference
 * flag is unset and no mobile is stored.
 */
package com.quamelio.pengchat.activity.Fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.quamelio.pengchat.activity.MobileBindActivity;
import com.quamelio.pengchat.activity.NicknameModifyActivity;
import com.quamelio.pengchat.activity.PicEditActivity;
import com.quamelio.pengchat.activity.SettingActivity;
import com.quamelio.pengchat.custom.CircleImageView;
import com.quamelio.pengchat.model.UserData;
import com.quamelio.pengchat.net.RequestManager;
import com.quamelio.pengchat.setting.GlobalData;
import com.quamelio.pengchat.setting.ImageOptions;
import com.quamelio.pengchat.ui.TipsDialog;
import com.quamelio.pengchat.ui.SelectDialog;
import com.quamelio.pengchat.upload.FileUploader;
import com.quamelio.pengchat.upload.UploadCallback;
import com.quamelio.pengchat.util.AvatarHelper;
import com.quamelio.pengchat.util.DeviceManager;
import com.quamelio.pengchat.util.FileUtils;
import com.quamelio.pengchat.util.Logger;
import com.quamelio.pengchat.util.PinyinUtil;
import com.quamelio.pengchat.util.PreferenceHelper;
import com.quamelio.pengchat.utils.BitmapUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends NetworkStatusFragment implements View.OnClickListener {
    /**
     * Guide popup built by showPop; kept in a field so the guide page's dismiss button can close
     * it.
     */
    private      PopupWindow         popupWindow;
    protected final  String TAG = MineFragment.class.getSimpleName();

    protected PreferenceHelper mBasePref = null;
    private Activity mActivity = null;
    private View mRootView = null;      // 根视图
    private CircleImageView mUserAvatarImgView = null;  // 用户头像Img
    private TextView mUserAvatarTv = null;  // 用户头像Tv
    private CircleImageView mUserAvatarModifyImgView = null; // 编辑用户头像
    private TextView  mUserNameTv = null;   // 用户昵称
    private ImageView mUserNameModifyIv = null; // 编辑用户昵称
    private TextView mUserPengAccountTv = null; // 用户百聊账号
    private TextView mUserPhoneTv = null;    // 用户手机号
    private RelativeLayout mBindLay = null;  // 绑定手机
    private RelativeLayout mSettingLay = null;   // 设置
    /**
     * Set by startCamera before the camera is launched and read back when REQUEST_TICK_PHOTO
     * returns, since the camera result carries no path of its own.
     */
    private String mPhotoUri = null; // 记录拍照照片存储Uri path
    private Uri targetUri = null; // 当前编辑图片Uri
    private boolean firstTime = false;
    /**
     * Output path handed to PicEditActivity for its crop; set in initPhotoFilePath, which also
     * deletes any file left at that path.
     */
    protected  String mUserPicPath = null;
    /**
     * Holds the three image names returned by the upload until the profile PUT succeeds; only then
     * does mHandler copy them into the stored user.
     */
    private UserData tmpUserData = new UserData();

    /**
     * Message codes for mHandler; the two error codes show the same upload-failure toast.
     */
    private class HANDLER_MSG {
        public static final int HANDLE_MSG_UPLOAD_PIC_ERR = 1;
        public static final int HANDLE_MSG_UPDATE_AVATAR_ERR = 2;
        public static final int HANDLE_MSG_UPDATE_AVATAR_SUCC = 3;
    }

    private SelectDialog selectDialog = null;

    /**
     * Pages for the guide ViewPager in showPop; the adapter reads its size and views straight from
     * this list.
     */
    ArrayList<View> viewContainter = new ArrayList<>();
    /**
     * 处理回调消息
     */
    Handler mHandler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that constructs the fragment;
        // results are posted here so that toasts and view changes run on that thread.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_MSG.HANDLE_MSG_UPLOAD_PIC_ERR:
                    Toast.makeText(PengApplication.getInstance().getBaseContext(), PengApplication.getInstance().getApplicationContext().getString(R.string.upload_pic_fail), Toast.LENGTH_SHORT).show();
                    break;
                case HANDLER_MSG.HANDLE_MSG_UPDATE_AVATAR_ERR:
                    Toast.makeText(PengApplication.getInstance().getBaseContext(), PengApplication.getInstance().getApplicationContext().getString(R.string.upload_pic_fail), Toast.LENGTH_SHORT).show();
                    break;
                case HANDLER_MSG.HANDLE_MSG_UPDATE_AVATAR_SUCC:
                    // Copies the uploaded names into the stored user and persists it before
                    // redrawing, so a later refreshMine shows the new avatar too.
                    UserData userData = GlobalData.getInstance().getUserData();
                    if (userData != null) {
                        userData.avatar = tmpUserData.avatar;
                        userData.middleAvatar = tmpUserData.middleAvatar;
                        userData.littleAvatar = tmpUserData.littleAvatar;
                        GlobalData.getInstance().saveUserData(userData);
                        // Prefers the middle-size image and falls back to the full image name when
                        // the server gave no middle-size name; e.g. middleAvatar empty and avatar
                        // "a.jpg" gives the static prefix plus "a.jpg".
                        String url = "http://static.chat-service.example/static/" + tmpUserData.middleAvatar;
                        if(TextUtils.isEmpty(userData.middleAvatar)){
                            url = "http://static.chat-service.example/static/" + tmpUserData.avatar;
                        }
                        mUserAvatarImgView.setVisibility(View.VISIBLE);
                        // The local cropped file is drawn first so the new picture shows at once,
                        // before displayImage loads the remote copy into the same view.
                        mUserAvatarImgView.setImageBitmap(BitmapUtil.getBitmap(tmpImagePath));
                        ImageLoader.getInstance().displayImage(url, mUserAvatarImgView, ImageOptions.displayOptions);
                        mUserAvatarTv.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };
    /**
     * Path returned by PicEditActivity; set before uploadImage and read again on success to draw
     * the new avatar from the local file.
     */
    private String tmpImagePath;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view must exist before initView looks up its children; refreshMine in onResume
        // relies on the fields initView fills.
        this.mRootView = inflater.inflate(R.layout.main_mine, container, false);
        mActivity = getActivity();

        initView();

        // 初始化拍照照片存储目录
        initPhotoFilePath();
        return mRootView;
    }

    /**
     * 初始化顶部TopBar
     */
    private void initTopBar() {
        // Hides both side areas and their contents so that only the tab title shows.
        LinearLayout leftLay = (LinearLayout) mRootView.findViewById(R.id.left_lay);
        leftLay.setVisibility(View.INVISIBLE);
        ImageView  view = (ImageView) mRootView.findViewById(R.id.left_img);

        TextView title = (TextView) mRootView.findViewById(R.id.middle_text);
        title.setText(R.string.mine_tab);

        FrameLayout rightLay = (FrameLayout) mRootView.findViewById(R.id.right_lay);
        rightLay.setVisibility(View.INVISIBLE);
        ImageView rightImg = (ImageView) mRootView.findViewById(R.id.right_img);
        rightImg.setVisibility(View.GONE);

        TextView rightText = (TextView) mRootView.findViewById(R.id.right_text);
        rightText.setVisibility(View.GONE);
    }

    /**
     * 设置用户默认头像
     */
    private void setMineAvatar() {
        // Chooses between two displays: with no avatar name, a text badge whose background is
        // picked from the account id; otherwise the remote image. Nothing changes when no user is
        // stored.
        UserData userData = GlobalData.getInstance().getUserData();
        if (userData != null) {
            if (TextUtils.isEmpty(userData.avatar)) {
                mUserAvatarImgView.setVisibility(View.GONE);
                mUserAvatarTv.setVisibility(View.VISIBLE);
                // Reads the name label, so refreshMine sets the nickname before calling here;
                // otherwise the badge would show a letter from the old name.
                String displayText = PinyinUtil.getLastChar(mUserNameTv.getText().toString());
                mUserAvatarTv.setText(displayText);
                String cloudpid = userData.cloudpId;
                AvatarHelper.getInstance().setAvatarBackground(this.mUserAvatarTv, cloudpid, 3);
            } else {
                mUserAvatarImgView.setVisibility(View.VISIBLE);
                mUserAvatarTv.setVisibility(View.GONE);
                // Same middle-size-first fallback as the success branch of mHandler.
                String url = "http://static.chat-service.example/static/" + userData.middleAvatar;
                if(TextUtils.isEmpty(userData.middleAvatar)){
                    url = "http://static.chat-service.example/static/" + userData.avatar;
                }
                ImageLoader.getInstance().displayImage(url, mUserAvatarImgView, ImageOptions.displayOptions);
            }
        }
    }

    /**
     * 初始化临时存储照片路径
     */
    private void initPhotoFilePath() {
        // The file name is fixed, so every crop reuses this one file; deleting it here means no
        // earlier crop remains when the view is created.
        mUserPicPath = FileUtils.getChatPath() + "/_scaledtemp.jpg";
        File file = new File(mUserPicPath);
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.debug(TAG, TAG + "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so nickname and mobile changes saved there are
        // redrawn here as well.
        refreshMine();
    }

    /**
     * Shows the stored user: nickname, avatar, cloudp id and mobile. Called on resume and by
     * NetworkChangeReceiver on broadcast_action_update_mine.
     */
    public void refreshMine() {
        // Precondition: GlobalData must hold a user here, since its fields are read directly.
        UserData userData = GlobalData.getInstance().getUserData();
        // 从全局应用数据中，获取显示用户昵称
        if(TextUtils.isEmpty(userData.nickname)){
            // Fallback name is the default user label, with the account id appended when known,
            // e.g. label plus "12345"; an empty id shows the label alone.
            if (TextUtils.isEmpty(userData.cloudpId)) {
                mUserNameTv.setText(getString(R.string.dxt_user));
            } else {
                mUserNameTv.setText(getString(R.string.dxt_user) + userData.cloudpId);
            }
        }else {
            mUserNameTv.setText(userData.nickname);
        }
        // 设置用户默认头像
        setMineAvatar();

        // 获取显示百聊账号
        if (TextUtils.isEmpty(userData.cloudpId)) {
            mUserPengAccountTv.setText(getString(R.string.get_cloudp_fail));
        } else {
            mUserPengAccountTv.setText(userData.cloudpId);
        }

        // 获取显示用户手机号
        if (TextUtils.isEmpty(userData.prefixCodeMobile))
            mUserPhoneTv.setText(R.string.mobile_unbind);
        else
            mUserPhoneTv.setText(userData.prefixCodeMobile);

        // 手机号不为空，则将手机绑定项设置为不可点击
        if (userData.mobile != null && userData.mobile.length() > 0) {
            // The shown number comes from prefixCodeMobile but the lock depends on mobile; once
            // mobile is non-empty the bind row stops taking clicks and loses its compound
            // drawables.
            mBindLay.setClickable(false);
            mUserPhoneTv.setCompoundDrawables(null,null,null,null);
        } else {
            mBindLay.setClickable(true);
        }
        // This local shadows the field of the same name; the stored preference alone decides
        // whether the guide was shown.
        boolean firstTime = PreferenceHelper.getInstance().getBoolean("first_time_guide", false);
        // The guide appears only when the flag is unset and no mobile is stored; the flag is saved
        // right after, so later resumes skip it even if the mobile stays empty.
        if(!firstTime && TextUtils.isEmpty(userData.mobile)){
            showPop();
            firstTime = true;
            PreferenceHelper.getInstance().setBoolean("first_time_guide", firstTime);
        }
    }
    public void showPop(){
        // Builds a full-screen two-page pager: the first page shows the account id, the second
        // holds the button that dismisses the popup.
        View view = View.inflate(mActivity, R.layout.guide_layout, null);
        ViewPager pagerVp = (ViewPager) view.findViewById(R.id.pager_vp);

        View cloudpIdView = LayoutInflater.from(PengApplication.getInstance().getApplicationContext())
                .inflate(R.layout.guide_cloudpid_layout, null);
        TextView userPengAccountTvGuide = (TextView) cloudpIdView.findViewById(R.id.user_peng_account_tv_guide);
        UserData userData = GlobalData.getInstance().getUserData();
        if (!TextUtils.isEmpty(userData.cloudpId)) {
            userPengAccountTvGuide.setText(userData.cloudpId);
        } else {
            userPengAccountTvGuide.setText("10000");
        }

        View bindView = LayoutInflater.from(PengApplication.getInstance().getApplicationContext())
                .inflate(R.layout.guide_bind_layout, null);
        TextView knowTv = (TextView) bindView.findViewById(R.id.know_tv);
        knowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        // Appended to the field list, which the adapter below indexes by position.
        viewContainter.add(cloudpIdView);
        viewContainter.add(bindView);
        pagerVp.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return viewContainter.size();
            }

            // Only detaches the page from the pager; the view stays in the list, so
            // instantiateItem can add it again later.
            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                ((ViewPager) container).removeView(viewContainter.get(position));
            }

            // Pages are the prebuilt views themselves, so each view doubles as the key that
            // isViewFromObject compares by identity.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ((ViewPager) container).addView(viewContainter.get(position));
                return viewContainter.get(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // Focusable with a background drawable set, so the popup takes touches and back presses; a
        // background is what older platform versions need for outside touches or back to dismiss
        // it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // Centered over the window that holds the fragment's root view.
        popupWindow.showAtLocation(mRootView, Gravity.CENTER, 0, 0);
    }
    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(TAG, TAG + "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.debug(TAG, TAG + "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, TAG + "onDestroy");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes drive the avatar chain (picker or camera, then PicEditActivity, then
        // upload); nickname and bind results are written to GlobalData and saved before the labels
        // change.
        switch (requestCode) {
            case GlobalDef.REQUEST_SINGLE_PICK: // 图片选择界面选择回调处理
                // The picker result is taken whenever data is present, without a resultCode check;
                // each returned path starts the editor.
                if (null != data) {
                    List<String> paths = data.getStringArrayListExtra("path");
                    if (paths != null && !paths.isEmpty()) {
                        for (String path : paths) {
                            // Picker paths are plain file paths, so the file scheme is prefixed to
                            // form a Uri for the editor, which writes its output to mUserPicPath.
                            targetUri = Uri.parse("file://" + path);
                            Intent intent = new Intent(this.getActivity(), PicEditActivity.class);
                            intent.putExtra("IMAGE_URI", targetUri);
                            intent.putExtra("PicPath", mUserPicPath);
                            startActivityForResult(intent, GlobalDef.REQUEST_PHOTO_FROM_PICEDIT);
                        }
                    }
                }
                break;
            case GlobalDef.REQUEST_TICK_PHOTO: // 拍照回调处理
                if (resultCode == Activity.RESULT_OK) {
                    // The camera wrote straight to mPhotoUri through EXTRA_OUTPUT, so the data
                    // intent is not read here.
                    targetUri = Uri.parse("file://" + mPhotoUri);
                    Intent intent = new Intent(this.getActivity(), PicEditActivity.class);
                    intent.putExtra("IMAGE_URI", targetUri);
                    intent.putExtra("PicPath", mUserPicPath);
                    startActivityForResult(intent, GlobalDef.REQUEST_PHOTO_FROM_PICEDIT);
                }
                break;
            case GlobalDef.REQUEST_NICKNAME_CODE: // 昵称修改回调处理
                if (Activity.RESULT_OK == resultCode && data != null) {
                    String modifiedNickname = data.getStringExtra("modify_nickname_return_intent");
                    Logger.debug(TAG, "onActivityResult modifiedNickname:" + modifiedNickname);
                    // Saved to the stored user before the label changes, so the next refreshMine
                    // shows the same name.
                    GlobalData.getInstance().getUserData().nickname = modifiedNickname;
                    GlobalData.getInstance().saveUserData(GlobalData.getInstance().getUserData());
                    if (mUserNameTv != null) {
                        mUserNameTv.setText(modifiedNickname);
                    }
                }
                break;
            case GlobalDef.REQUEST_BIND_CODE: // 手机号绑定回调处理
                if (Activity.RESULT_OK == resultCode && data != null) {
                    String bindedMobile = data.getStringExtra("bind_mobile_return_intent");
                    Logger.debug(TAG, "onActivityResult bindmobile:" + bindedMobile);
                    // Only mobile is updated; if the returned number is non-empty, the next
                    // refreshMine locks the bind row.
                    GlobalData.getInstance().getUserData().mobile = bindedMobile;
                    GlobalData.getInstance().saveUserData(GlobalData.getInstance().getUserData());
                    if (mUserPhoneTv != null) {
                        mUserPhoneTv.setText(bindedMobile);
                    }
                }
                break;
            case GlobalDef.REQUEST_PHOTO_FROM_PICEDIT:   // 头像编辑控制器回调处理
                if (data != null) {
                    // A missing path becomes an empty string, which is still passed on to
                    // uploadImage.
                    tmpImagePath = data.getStringExtra("path");
                    if (tmpImagePath == null) {
                        tmpImagePath = "";
                    }
                    uploadImage(tmpImagePath);
                }
                break;
            default:
                // 其它情况，不处理
                break;
        }
        Log.d("PicEditActivity", "onActivityResult() end");
    }

    @Override
    public void onClick(View item) {
        // The avatar badge and image share one action, because setMineAvatar shows only one of
        // them at a time.
        int id = item.getId();
        // 用户头像编辑
        switch (id) {
            case R.id.contact_avatar_tv:
            case R.id.user_avatar_img:
                ArrayList<String> editPicActions = new ArrayList<>();
                editPicActions.add(getString(R.string.from_album_sel));
                editPicActions.add(getString(R.string.take_photo));
                // Mode 1 makes the dialog report item clicks; position 0 is the album entry and 1
                // the camera entry, matching the order added above.
                showSelectDialog(getString(R.string.edit_user_pic), editPicActions, 1);
                break;

            case R.id.user_name_modify_iv:
                Intent nicknameModifyIntent = new Intent(getActivity(), NicknameModifyActivity.class);
                startActivityForResult(nicknameModifyIntent, GlobalDef.REQUEST_NICKNAME_CODE);
                break;

            case R.id.bind_lay:
                Intent bindIntent = new Intent(getActivity(), MobileBindActivity.class);
                startActivityForResult(bindIntent, GlobalDef.REQUEST_BIND_CODE);
                break;

            case R.id.setting_lay:
                Intent intent = new Intent(mActivity, SettingActivity.class);
                // Settings opens without a result, so nothing here handles its return; onResume
                // redraws from GlobalData.
                mActivity.startActivity(intent);
                break;
            default:
                // 其余情形，不处理
                break;
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Each listener set here is this fragment, so every click goes through onClick and is
        // switched on view id.
        mUserAvatarImgView = (CircleImageView) mRootView.findViewById(R.id.user_avatar_img);
        mUserAvatarImgView.setOnClickListener(this);
        mUserAvatarTv = (TextView) mRootView.findViewById(R.id.contact_avatar_tv);
        mUserAvatarTv.setOnClickListener(this);
        mUserNameTv = (TextView)mRootView.findViewById(R.id.user_name_tv);
        mUserNameModifyIv = (ImageView) mRootView.findViewById(R.id.user_name_modify_iv);
        mUserNameModifyIv.setOnClickListener(this);
        mUserPengAccountTv = (TextView)mRootView.findViewById(R.id.user_peng_account_tv);
        mBindLay = (RelativeLayout)mRootView.findViewById(R.id.bind_lay);
        mBindLay.setOnClickListener(this);
        mUserPhoneTv = (TextView)mRootView.findViewById(R.id.user_phone_tv);
        mSettingLay = (RelativeLayout) mRootView.findViewById(R.id.setting_lay);
        mSettingLay.setOnClickListener(this);
        GlobalData.getInstance().getUserData();
    }

    /**
     * Empty: this tab takes no action on connectivity changes.
     */
    @Override
    protected void onConnectivityChanged(boolean connected) {
    }

    /**
     * Writes the bitmap as JPEG at quality 100, creating the file if absent; IO errors are printed
     * and swallowed, so callers get no failure signal.
     */
    private void _saveDrawableToCache(Bitmap bitmap, String filePath) {
        try {
            File file = new File(filePath);
            file.createNewFile();
            OutputStream outStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示SelectDialog
     *
     * @param title 标题
     * @param items 供选择的项目 param mode: 交互方式 1:点击事件 2: 对话框
     */
    private void showSelectDialog(String title, ArrayList<String> items, int mode) {
        // Only the reference is cleared; the item and OK handlers dismiss the dialog they belong
        // to.
        if (selectDialog != null)
            selectDialog = null;
        SelectDialog.Builder selectBuilder = new SelectDialog.Builder(getActivity());
        selectBuilder.setTitle(title);
        selectBuilder.setSelectItems(items);
        selectBuilder.setMode(mode);
        // Mode 2 gets just an OK button that closes the dialog.
        if (2 == mode) {
            DialogInterface.OnClickListener btnOKListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (selectDialog != null)
                        selectDialog.dismiss();
                }
            };
            selectBuilder.setPositiveButton(getString(R.string.OK), btnOKListener);
        } else if (1 == mode) {
            SelectDialog.SelectItemClickInterface selectItemClickInterface = new SelectDialog.SelectItemClickInterface() {
                @Override
                public void onClick(View v, int positon, boolean bSelected) {
                    Logger.debug(TAG, "View click, content:" + ((TextView)v).getText() + " position:" + positon);
                    if(positon == 0){ // 从相册选取
                        // A true result starts the picker here; otherwise a message is shown, and
                        // a later grant for this request code is handled in
                        // handlePermissionsResult, which starts the same picker.
                        if (DeviceManager.getInstance().requestPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, GlobalDef.PERMISSION_REQUEST_MINFRAGMENT_EXTERNAL_STRORAGE)) {
                            Intent intent = new Intent(getActivity(), SelectPhotoFragment.class);
                            intent.putExtra("request_mode_for_photo_select", GlobalDef.REQUEST_SINGLE_PICK);
                            startActivityForResult(intent, GlobalDef.REQUEST_SINGLE_PICK);
                        } else {
                            // Below API 23 the denial is explained in a tips dialog; from API 23
                            // on only a toast is shown.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                showTipsDialog(getString(R.string.permission_no_read_storage));
                            } else {
                                Toast.makeText(getActivity(),getString(R.string.permission_no_read_storage),Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    else if(positon == 1) { // 直接拍摄
                        if (DeviceManager.getInstance().requestPermission(getActivity(), Manifest.permission.CAMERA, GlobalDef.PERMISSION_REQUEST_MINFRAGMENT_CAMERA)) {
                            startCamera();
                        } else {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                showTipsDialog(getString(R.string.permission_no_camera));
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.permission_no_camera), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    // The dialog closes after any item click, including positions that match no
                    // branch.
                    if (selectDialog != null)
                        selectDialog.dismiss();
                }
            };
            selectBuilder.setViewClickListener(selectItemClickInterface);
        }
        selectDialog = selectBuilder.create();
        selectDialog.show();
    }

    /**
     * 启动相机
     */
    private void startCamera() {
        // 显示相机调起控制界面
        final PackageManager pm = getActivity().getPackageManager();
        final Intent sendIntent = new Intent();
        // A listed device starts with the secure capture action, others with the normal one; if
        // nothing resolves the chosen action, API 17 and up switch to the secure action and older
        // versions to the normal one.
        if (hasImageCaptureBug()) {// 如果某些设备有特殊定制的情况，需要特殊处理
            sendIntent.setAction("android.media.action.IMAGE_CAPTURE_SECURE");
        } else {// 通常情形
            sendIntent.setAction("android.media.action.IMAGE_CAPTURE");
        }
        List<ResolveInfo> list = pm.queryIntentActivities(sendIntent, 0);
        // 如果没有相机程序，使用secure模式
        if (list.size() == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                sendIntent.setAction("android.media.action.IMAGE_CAPTURE_SECURE");
            } else {
                sendIntent.setAction("android.media.action.IMAGE_CAPTURE");
            }
        }
        // 设定图片保存路径
        mPhotoUri = FileUtils.getAppFilesPath() + "/pengchat_takephoto.jpg";
        // A NullPointerException while building the Uri or starting the camera is printed, and the
        // camera does not open.
        try {
            File file = new File(mPhotoUri);
            Uri uri = Uri.fromFile(file);
            sendIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(sendIntent, GlobalDef.REQUEST_TICK_PHOTO);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 规避部分机型拍照存在问题，提供适配
     */
    private boolean hasImageCaptureBug() {
        // list of known devices that have the bug
        final ArrayList<String> devices = new ArrayList<String>();
        // Compared with BRAND, PRODUCT and DEVICE joined by slashes; List.contains uses equals, so
        // the match is exact and case-sensitive.
        devices.add("Huawei/H30-T10/hwH30-T10");

        return devices.contains(android.os.Build.BRAND + "/" + android.os.Build.PRODUCT + "/"
                + android.os.Build.DEVICE);

    }
    /**
     * Sets the callback on the uploader before starting, with a fixed mime type and file name sent
     * as form values for every upload.
     */
    private void uploadImage(final String filePath) {
        Map<String, String> nameValuePairs = new HashMap<String, String>();
        nameValuePairs.put("mimetype", "image/jpeg");
        nameValuePairs.put("filename", "imagefile.jpg");
        FileUploader uploadInstance = FileUploader.getInstance();
        uploadInstance.setCallback(new UploadCallback() {

            @Override
            public void onUploadResult(int responseCode, String message) {
                // Response code 1 means success here; the message must be JSON with a data object
                // whose image, image200 and image300 names go to avatar, littleAvatar and
                // middleAvatar. A missing data object ends silently, with no toast and no PUT.
                if (responseCode == 1) {
                    Logger.debug(TAG, "uploadImage msg:" + message);
                    try {
                        JSONObject msgObj = new JSONObject(message);
                        if(msgObj != null){
                            JSONObject dataObj = msgObj.optJSONObject("data");
                            if(dataObj != null){
                                tmpUserData.avatar = dataObj.optString("image");
                                tmpUserData.littleAvatar = dataObj.optString("image200");
                                tmpUserData.middleAvatar = dataObj.optString("image300");
                                // Chains straight into the profile update; the new names stay only
                                // in tmpUserData until that PUT succeeds.
                                editAvatar();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(HANDLER_MSG.HANDLE_MSG_UPLOAD_PIC_ERR);
                        }
                    }
                }else {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(HANDLER_MSG.HANDLE_MSG_UPLOAD_PIC_ERR);
                    }
                }
            }
        });
        uploadInstance.uploadFilePath(filePath, "fileupload", "http://static.chat-service.example/static/v1/image/upload?", nameValuePairs);
    }

    /**
     * 将上传后的头像信息提交到用户资料
     */
    private boolean editAvatar() {
        UserData userData = GlobalData.getInstance().getUserData();
        // The account id forms the PUT path, so without a stored user and id nothing is sent and
        // false is returned; the only caller ignores that result.
        if (userData == null || userData.cloudpId == null || userData.cloudpId.length() <= 0) {
            Logger.error(TAG, "editNickname error ,userData is null!");
            return false;
        }
        // The current nickname is resent along with the avatar names, encoded as UTF-8; a null
        // nickname is sent empty.
        String editName = GlobalData.getInstance().getUserData().nickname;
        try {
            editName = URLEncoder.encode(editName == null ? "" : editName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = String.format("https://api.chat-service.example/api/v1/users/%s?", userData.cloudpId);
        url += "&nickname="+editName;
        // encodeQueryValue turns a null name into the literal text "null" through String.valueOf.
        url += "&avatar="+ encodeQueryValue(tmpUserData.avatar);
        url += "&middleAvatar="+ encodeQueryValue(tmpUserData.middleAvatar);
        url += "&littleAvatar="+ encodeQueryValue(tmpUserData.littleAvatar);

        // Every parameter travels in the query string of a PUT with no body.
        StringRequest stringRequest = new StringRequest(Request.Method.PUT, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.error(TAG, "editAvatar stringRequest succ response str:" + response);
                        boolean result = false;
                        // Success needs a JSON body with code 200 and a data object; e.g.
                        // {"code":200,"data":{}} succeeds, while code 200 without data, a
                        // one-character body or invalid JSON counts as failure.
                        if (response != null && response.length() > 1) {
                            try {
                                JSONObject objResult = new JSONObject(response);
                                if (objResult != null) {
                                    int resCode = objResult.optInt("code");
                                    objResult.optString("msg");
                                    JSONObject data = objResult.optJSONObject("data");
                                    if(resCode == 200 && data != null){
                                        result = true;
                                    }
                                }
                            } catch (JSONException e) {
                                result = false;
                            }
                        }
                        if (result) {
                            // Volley delivers responses on the main thread; mHandler then copies
                            // tmpUserData into the stored user and redraws.
                            mHandler.sendEmptyMessage(HANDLER_MSG.HANDLE_MSG_UPDATE_AVATAR_SUCC);
                        } else {
                            mHandler.sendEmptyMessage(HANDLER_MSG.HANDLE_MSG_UPDATE_AVATAR_ERR);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Logger.error(TAG, "editAvatar error : " + volleyError.getMessage());
                        mHandler.sendEmptyMessage(HANDLER_MSG.HANDLE_MSG_UPDATE_AVATAR_ERR);
                    }
                }
        );
        RequestManager.getInstance(PengApplication.getInstance().getBaseContext()).addToRequestQueue(stringRequest);
        return true;
    }

    /**
     * Encodes one query value as UTF-8: null becomes "null" and spaces become plus signs, e.g. "a
     * b.jpg" gives "a+b.jpg". If UTF-8 were unsupported, the raw text would be returned.
     */
    private static String encodeQueryValue(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return text;
        }
    }

    private void showTipsDialog(String msg) {
        // Logs whether mHandler's Looper runs on the main thread.
        Logger.debug(TAG, "showTipsDialog curThread:" + (mHandler.getLooper().getThread() == Looper.getMainLooper().getThread()));
        TipsDialog tipDialog = new TipsDialog(this.getActivity());
        tipDialog.setDialogTitle(getString(R.string.tip));
        tipDialog.setDialogTip(msg);
        tipDialog.disableOptBtn(true);
        tipDialog.show();
    }

    /**
     * MainActivity hands on the permission results of the requests made here (106 camera, 111
     * storage), since the support library does not pass them to fragments.
     */
    public void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each case resumes the action that needed the permission, but only when the first result
        // is a grant; a denial or an empty result does nothing.
        switch(requestCode){
            case GlobalDef.PERMISSION_REQUEST_MINFRAGMENT_CAMERA:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){ // 获取相机使用权限
                    startCamera();
                }
                break;
            case GlobalDef.PERMISSION_REQUEST_MINFRAGMENT_EXTERNAL_STRORAGE:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){ // 获取读外部存储器权限
                    // Same picker launch as in showSelectDialog, so its result arrives under
                    // REQUEST_SINGLE_PICK.
                    Intent intent = new Intent(getActivity(), SelectPhotoFragment.class);
                    intent.putExtra("request_mode_for_photo_select", GlobalDef.REQUEST_SINGLE_PICK);
                    startActivityForResult(intent, GlobalDef.REQUEST_SINGLE_PICK);
                }
                break;
            default:
                break;
        }
    }
}
