/*
 * Abstract fragment that lays two status overlays onto layouts its subclasses supply: an
 * empty-result panel, and a no-network banner that opens system settings when tapped. Each overlay
 * is inflated with the inflater captured in onCreateView and tagged, so later calls find it by tag
 * instead of adding a second copy. A connectivity receiver is registered in onCreateView and
 * unregistered in onDestroyView. On each broadcast, and 500 ms after the fragment becomes visible,
 * the banner is shown or removed, and netChanged passes the new state to the subclass.
 */
package com.quamelio.pengchat.activity.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamelio.pengchat.R;
import com.quamelio.pengchat.utils.SystemUtils;

public abstract class BaseFragment extends Fragment{
    private final String TAG = BaseFragment.class.getSimpleName();
    private View mView = null;
    /**
     * Tag on the empty-result overlay; findViewWithTag uses it to tell whether a parent already
     * holds the overlay.
     */
    private final String RESULT_EMPTY_VIEW_TAG = "SearchResultEmptyViewTag";
    private RelativeLayout mViewOfEmpty=null;
    /**
     * Tag on the network banner, used the same way, so the banner is added at most once per
     * parent.
     */
    private final  String NET_STATUS_VIEW_TAG = "NetworkStatusViewTag";
    private RelativeLayout mViewOfNetStatus=null;
    /**
     * Container for the banner, set by setNetStatusView; while it is null, createNetStatusView
     * does nothing.
     */
    private ViewGroup mNetStatusViewParent=null;
    /**
     * Captured in onCreateView and cleared in onDestroyView; the createViewOfEmpty overloads
     * return early while it is null, so overlays can only be built between those two callbacks.
     */
    private LayoutInflater mLayoutInflater=null;
    /**
     * Doubles as the "receiver already built" flag: initBroadcastReceiver builds a new filter and
     * receiver only when this is null.
     */
    private IntentFilter mFilter=null;
    private BroadcastReceiver mReceiver=null;
    /**
     * Set true once createNetStatusView attaches or shows the banner, and false when
     * destroyViewOfNetStatus removes it.
     */
    protected boolean mCurNoConnectivity=false;
    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState){
        // The inflater is kept so the overlay methods can inflate layouts later; the receiver is
        // registered on every onCreateView, which pairs with the unregister in onDestroyView.
        mLayoutInflater=inflater;
        initBroadcastReceiver();
        return mView;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unregisterReceiver throws if this receiver is not registered; the exception is caught
        // and printed so the rest of the teardown still runs.
        try{
            getActivity().unregisterReceiver(mReceiver);
        }catch(Exception e){
            e.printStackTrace();
        }
        // All cached views and the receiver are dropped here. The next onCreateView therefore sees
        // a null mFilter, builds a fresh receiver and inflates new overlays.
        mViewOfEmpty=null;
        mNetStatusViewParent=null;
        mViewOfNetStatus=null;
        mReceiver=null;
        mFilter=null;
        mLayoutInflater=null;
    }
    /** 显示空列表或无结果，使用默认显示字符串  */
    protected void createViewOfEmpty(ViewGroup view){
        if(view!=null && mLayoutInflater !=null){
            // If the parent already holds a tagged overlay, it is adopted and raised to the front
            // rather than inflated again.
            if (view.findViewWithTag(RESULT_EMPTY_VIEW_TAG)!=null) {
                mViewOfEmpty=(RelativeLayout)view.findViewWithTag(RESULT_EMPTY_VIEW_TAG);
                view.bringChildToFront(mViewOfEmpty);
            }else {
                // An overlay cached from an earlier call is reused as is. It can still be attached
                // to another parent, since the tag lookup above searches only this one.
                if (mViewOfEmpty == null) {
                    mViewOfEmpty = (RelativeLayout) mLayoutInflater.inflate(R.layout.page_empty, null, false);
                    mViewOfEmpty.setTag(RESULT_EMPTY_VIEW_TAG);
                }
                // The overlay fills a RelativeLayout or FrameLayout parent; other parent types get
                // no child added by this overload.
                if(view instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    );
                    view.addView(mViewOfEmpty,params);
                }else if(view instanceof FrameLayout){
                    view.addView(mViewOfEmpty);
                }
                // Raises the overlay above the list or content it covers.
                view.bringChildToFront(mViewOfEmpty);
            }
        }
    }
    /** 显示空列表或无结果，使用默认显示字符串，并设置表情图片  */
    protected void createViewOfEmpty(ViewGroup view,int faceImgResId){
        if(view!=null && mLayoutInflater !=null){
            if (view.findViewWithTag(RESULT_EMPTY_VIEW_TAG)!=null) {
                mViewOfEmpty=(RelativeLayout)view.findViewWithTag(RESULT_EMPTY_VIEW_TAG);
                view.bringChildToFront(mViewOfEmpty);
            }else {
                // The face image is set only on a fresh inflation. A cached overlay keeps whatever
                // image it was created with.
                if (mViewOfEmpty == null) {
                    mViewOfEmpty = (RelativeLayout) mLayoutInflater.inflate(R.layout.page_empty, null, false);
                    mViewOfEmpty.setTag(RESULT_EMPTY_VIEW_TAG);
                    ImageView faceView=(ImageView)mViewOfEmpty.findViewById(R.id.imageInfoView);
                    faceView.setImageResource(faceImgResId);
                }
                if(view instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    );
                    view.addView(mViewOfEmpty,params);
                }else if(view instanceof FrameLayout){
                    view.addView(mViewOfEmpty);
                }
                view.bringChildToFront(mViewOfEmpty);
            }
        }
    }
    /** 显示空列表或无结果，使用默认表情，并设置自定义字符串  */
    protected void createViewOfEmpty(ViewGroup view, String tips){
        if(view!=null && mLayoutInflater !=null){
            if (view.findViewWithTag(RESULT_EMPTY_VIEW_TAG)!=null) {
                mViewOfEmpty=(RelativeLayout)view.findViewWithTag(RESULT_EMPTY_VIEW_TAG);
                view.bringChildToFront(mViewOfEmpty);
            }else {
                // The tip text is applied only when inflating. Calling again with new text while
                // the overlay is cached or attached leaves the old text in place.
                if (mViewOfEmpty == null) {
                    mViewOfEmpty = (RelativeLayout) mLayoutInflater.inflate(R.layout.page_empty, null, false);
                    mViewOfEmpty.setTag(RESULT_EMPTY_VIEW_TAG);
                    TextView tipView=(TextView)mViewOfEmpty.findViewById(R.id.textInfoView);
                    tipView.setText(tips);
                }
                if(view instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    );
                    view.addView(mViewOfEmpty, params);
                }else if(view instanceof FrameLayout){
                    view.addView(mViewOfEmpty);
                }else if(view instanceof LinearLayout){
                    LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT
                    );
                    view.addView(mViewOfEmpty,params);
                }
                view.bringChildToFront(mViewOfEmpty);
            }
        }
    }
    /** 显示空列表或无结果 ，并设置自定义字符串、表情*/
    protected void createViewOfEmpty(ViewGroup view,int faceImgResId, String tips){
        if(view!=null && mLayoutInflater !=null){
            if (view.findViewWithTag(RESULT_EMPTY_VIEW_TAG)!=null) {
                mViewOfEmpty=(RelativeLayout)view.findViewWithTag(RESULT_EMPTY_VIEW_TAG);
                view.bringChildToFront(mViewOfEmpty);
            }else {
                // Both the image and the text are set only at inflation; later calls with other
                // values do not change an existing overlay.
                if (mViewOfEmpty == null) {
                    mViewOfEmpty = (RelativeLayout) mLayoutInflater.inflate(R.layout.page_empty, null, false);
                    mViewOfEmpty.setTag(RESULT_EMPTY_VIEW_TAG);
                    ImageView faceView=(ImageView)mViewOfEmpty.findViewById(R.id.imageInfoView);
                    faceView.setImageResource(faceImgResId);
                    TextView tipView=(TextView)mViewOfEmpty.findViewById(R.id.textInfoView);
                    tipView.setText(tips);
                }
                if(view instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    );
                    view.addView(mViewOfEmpty,params);
                }else if(view instanceof FrameLayout){
                    view.addView(mViewOfEmpty);
                }
                view.bringChildToFront(mViewOfEmpty);
            }
        }
    }
    /**
     * Removes the tagged overlay from this parent and clears the cache, so the next
     * createViewOfEmpty inflates a new one with the arguments it is given. Nothing happens if the
     * overlay is absent.
     */
    protected void destroyViewOfEmpty(ViewGroup view){
        if(view!=null) {
            if (view.findViewWithTag(RESULT_EMPTY_VIEW_TAG) != null) {
                mViewOfEmpty = (RelativeLayout) view.findViewWithTag(RESULT_EMPTY_VIEW_TAG);
                view.removeView(mViewOfEmpty);
                view.invalidate();
                mViewOfEmpty=null;
            }
        }
    }

    /**
     * 设置当前网络状态提示栏的容器布局
     * */
    protected void setNetStatusView(ViewGroup view){
        // A null argument is ignored, so an earlier container stays in effect.
        if(view!=null){
            mNetStatusViewParent=view;
        }
    }

    protected void createNetStatusView() {
        if(mNetStatusViewParent!=null){
            // If the banner is already attached, only the field is refreshed. Its visibility and
            // mCurNoConnectivity are left as they are.
            if(mNetStatusViewParent.findViewWithTag(NET_STATUS_VIEW_TAG)!=null) {
                mViewOfNetStatus = (RelativeLayout) mNetStatusViewParent.findViewWithTag(NET_STATUS_VIEW_TAG);
            }else{
                if(mViewOfNetStatus==null) {
                    mViewOfNetStatus = (RelativeLayout) mLayoutInflater.inflate(R.layout.net_status, null, false);
                    mViewOfNetStatus.setTag(NET_STATUS_VIEW_TAG);
                    // The click listener is attached once, at inflation, so a reused banner keeps
                    // it.
                    mViewOfNetStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=null;
                            int sdkVersion = android.os.Build.VERSION.SDK_INT;
                            // API 14 and later open the general settings screen. Older releases
                            // start the wireless settings activity directly by its component name.
                            if(sdkVersion >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                                intent = new Intent(Settings.ACTION_SETTINGS);
                            }else{
                                intent = new Intent();
                                intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
                            }
                            BaseFragment.this.getActivity().startActivity(intent);
                        }
                    });
                }
                if(mNetStatusViewParent instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
                    // The banner goes in at index 0. In a LinearLayout that makes it the first
                    // child, at the top. In Relative or Frame layouts it is drawn beneath later
                    // siblings.
                    if(mNetStatusViewParent.findViewWithTag(NET_STATUS_VIEW_TAG)==null){
                        mNetStatusViewParent.addView(mViewOfNetStatus,0,params);
                    }
                }else if(mNetStatusViewParent instanceof FrameLayout){
                    if(mNetStatusViewParent.findViewWithTag(NET_STATUS_VIEW_TAG)==null){
                        mNetStatusViewParent.addView(mViewOfNetStatus,0);
                    }
                }else if(mNetStatusViewParent instanceof LinearLayout){
                    LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    if(mNetStatusViewParent.findViewWithTag(NET_STATUS_VIEW_TAG)==null){
                        // addView throws IllegalStateException if the banner still has a parent.
                        // Here it is caught and printed instead of crashing.
                        try {
                            mNetStatusViewParent.addView(mViewOfNetStatus, 0, params);
                        }catch(IllegalStateException e){
                            e.printStackTrace();
                        }
                    }
                }
                mViewOfNetStatus.setVisibility(View.VISIBLE);
                mViewOfNetStatus.invalidate();
                mCurNoConnectivity=true;
            }
        }
    }
    protected void destroyViewOfNetStatus(){
        // Only the view is detached; mViewOfNetStatus stays set, so a later createNetStatusView
        // reattaches the same banner and listener.
        if(mNetStatusViewParent!=null && mNetStatusViewParent.findViewWithTag(NET_STATUS_VIEW_TAG)!=null){
            mViewOfNetStatus=(RelativeLayout)mNetStatusViewParent.findViewWithTag(NET_STATUS_VIEW_TAG);
            mNetStatusViewParent.removeView(mViewOfNetStatus);
            mCurNoConnectivity=false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The update is delayed 500 ms on the calling thread's looper, so it can run after the
        // page becomes visible.
        if (isVisibleToUser) {
            android.os.Handler childHandler = new android.os.Handler();
            childHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateNetStatusView();
                }
            }, 500);
        }
    }

    /**
     * 根据网络连接状态显示或隐藏网络状态提示
     * */
    private void updateNetStatusView() {
        // The connection state is read from SystemUtils instead of from any broadcast data;
        // connected removes the banner, otherwise it is created or kept.
        if( SystemUtils.getInstance().isConnectivity()){
            destroyViewOfNetStatus();
        }else{
            createNetStatusView();
        }
    }
    /**
     * Called 500 ms after each connectivity broadcast, with the connected flag taken from that
     * broadcast's NetworkInfo.
     */
    protected abstract void netChanged(boolean isConnectivity);
    private void initBroadcastReceiver() {
        if(mFilter==null){
            mFilter=new IntentFilter();
            mFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        // A missing extras bundle or NetworkInfo throws here, and the catch below
                        // swallows it, so neither delayed task is posted.
                        if (intent != null && intent.getAction().equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
                            NetworkInfo netInfo = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
                            final boolean isConnectivity = netInfo.isConnected();

                            // Two tasks are posted, each with its own 500 ms delay: the banner
                            // update, then the subclass callback. The flag is final because the
                            // anonymous Runnable captures it.
                            android.os.Handler childHandler=new android.os.Handler();
                            childHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    updateNetStatusView();
                                }
                            }, 500);
                            android.os.Handler childHandler2 = new android.os.Handler();
                            childHandler2.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    netChanged(isConnectivity);
                                  }
                            }, 500);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        // Registration happens on every call, even when the existing receiver is reused. It relies
        // on getActivity being non-null, which holds during onCreateView.
        getActivity().registerReceiver(mReceiver,mFilter);
    }
}
