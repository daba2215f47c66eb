/*
 * Shows or hides a network-error tip inside a container view that subclasses supply, and forwards
 * connectivity broadcasts to subclasses. onCreateView keeps the inflater and registers a
 * CONNECTIVITY_CHANGE receiver, and onDestroyView unregisters it and clears every view reference.
 * Each broadcast posts two delayed tasks. One decides from DeviceManager whether the tip should be
 * shown or removed. The other passes the broadcast's own connected flag to the abstract
 * onConnectivityChanged. The tip is found in the container by its view tag, so showing and hiding
 * can run repeatedly without duplicating it.
 */
package com.quamelio.pengchat.activity.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quamelio.pengchat.R;
import com.quamelio.pengchat.util.DeviceManager;

public abstract class NetworkStatusFragment extends Fragment {
    private final String tag = NetworkStatusFragment.class.getSimpleName();
    private View rootView = null;
    /**
     * Becomes true when the tip is added and made visible, and false when hiding removes it by
     * tag; subclasses can read it to tell whether the tip is currently up.
     */
    protected boolean networkErrorShown = false;

    private final String searchResultEmptyTag = "SearchResultEmptyViewTag";
    private RelativeLayout searchResultEmptyView = null;
    private final String networkStatusTag = "NetworkStatusViewTag";
    private RelativeLayout networkStatusView = null;
    /**
     * Stays null until setContainerView is called, and while it is null both showNetworkStatusView
     * and hideNetworkStatusView do nothing.
     */
    private ViewGroup container = null;
    /**
     * Set in onCreateView and cleared in onDestroyView; showNetworkStatusView inflates the tip
     * with it, so the tip can only be built while the view exists.
     */
    private LayoutInflater inflater = null;
    private IntentFilter networkIntentFilter = null;
    private BroadcastReceiver networkReceiver = null;

    // Keeps the inflater and starts listening for connectivity changes
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        registerNetworkReceiver();
        return rootView;
    }

    // Stops listening for connectivity changes and drops the view references
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unregisterReceiver throws for a receiver that is not currently registered; that
        // exception is printed and ignored so the rest of the teardown still runs.
        try {
            getActivity().unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        searchResultEmptyView = null;
        container = null;
        networkStatusView = null;
        networkReceiver = null;
        networkIntentFilter = null;
        inflater = null;
    }

    /**
     * Runs about 500 ms after each connectivity broadcast with the broadcast's own connected flag,
     * which can differ from the DeviceManager check that decides the tip.
     */
    protected abstract void onConnectivityChanged(boolean connected);

    /**
     * A null argument is ignored, so it keeps whichever container was set before.
     */
    protected void setContainerView(ViewGroup container) {
        if (container != null) {
            this.container = container;
        }
    }


    protected void showNetworkStatusView() {
        if (container != null) {
            // When a tagged tip is already in the container, it is only re-cached here: its
            // visibility and networkErrorShown are left as they are.
            if (container.findViewWithTag(networkStatusTag) != null) {
                networkStatusView = (RelativeLayout) container.findViewWithTag(networkStatusTag);
            } else {
                if (networkStatusView == null) {
                    // Inflated with no parent, so the tip is not attached yet; the layout params
                    // are supplied when it is added below.
                    networkStatusView = (RelativeLayout) inflater.inflate(R.layout.network_errno_tip, null, false);
                    networkStatusView.setTag(networkStatusTag);
                    networkStatusView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent;
                            // From Ice Cream Sandwich on, the general Settings screen opens; older
                            // systems open the wireless settings activity by its class name.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                intent = new Intent(Settings.ACTION_SETTINGS);
                            } else {
                                intent = new Intent();
                                intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
                            }
                            getActivity().startActivity(intent);
                        }
                    });
                } else if (networkStatusView.getParent() != null) {
                    // The cached tip leaves a container set earlier before it is added to this one.
                    ((ViewGroup) networkStatusView.getParent()).removeView(networkStatusView);
                }
                // Each layout kind gets params it understands, and index 0 places the tip before
                // the existing children, which puts it at the top of a LinearLayout. Any other
                // container type receives no tip.
                if (container instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    if (container.findViewWithTag(networkStatusTag) == null) {
                        container.addView(networkStatusView, 0, rlParams);
                    }
                } else if (container instanceof FrameLayout) {
                    if (container.findViewWithTag(networkStatusTag) == null) {
                        container.addView(networkStatusView, 0);
                    }
                } else if (container instanceof LinearLayout) {
                    LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    if (container.findViewWithTag(networkStatusTag) == null) {
                        try {
                            // Adding throws if the view still has another parent; that case is
                            // printed and skipped.
                            container.addView(networkStatusView, 0, lParams);
                        } catch (java.lang.IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // This is reached whether or not the tip was added above, so the flag reports that
                // an attempt to show the tip was made.
                networkStatusView.setVisibility(View.VISIBLE);
                networkStatusView.invalidate();
                networkErrorShown = true;
            }
        }
    }

    protected void hideNetworkStatusView() {
        if (container != null) {
            // Removal happens only when a tagged tip is found; the cached instance is kept so the
            // next show re-adds it without inflating again.
            if (container.findViewWithTag(networkStatusTag) != null) {
                networkStatusView = (RelativeLayout) container.findViewWithTag(networkStatusTag);
                container.removeView(networkStatusView);
                networkErrorShown = false;
            }
        }
    }


    private void registerNetworkReceiver() {
        // The filter and receiver are built once and then registered again on every view creation
        // until onDestroyView() clears them.
        if (networkIntentFilter == null) {
            networkIntentFilter = new IntentFilter();
            networkIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        if (intent != null) {
                            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                                // "networkInfo" is the key under which the connectivity broadcast
                                // carries its NetworkInfo. A missing extra or a null action
                                // throws, and the catch below prints the exception and drops the
                                // broadcast.
                                final boolean connected = ((NetworkInfo) intent.getExtras().get("networkInfo")).isConnected();

                                // Both tasks use the same 500 ms delay on the receiving thread's
                                // looper, and this one is posted first, so the tip is refreshed
                                // before the subclass callback runs.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshNetworkState();
                                    }
                                }, 500);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        onConnectivityChanged(connected);
                                    }
                                }, 500);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        getActivity().registerReceiver(networkReceiver, networkIntentFilter);
    }

    private void refreshNetworkState() {
        // The tip follows DeviceManager's current answer, not the flag carried by the broadcast
        // that triggered this refresh.
        if (DeviceManager.getInstance().isConnected()) {
            hideNetworkStatusView();
        } else {
            showNetworkStatusView();
        }
    }

}
