package com.quamelio.pengchat.activity.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quamelio.pengchat.R;
import com.quamelio.pengchat.adapter.ConversationAdapter;
import com.quamelio.pengchat.util.ContactManager;

/**
 * The first tab: the call log, newest first, as ContactManager keeps it.
 */
public class CallLogFragment extends Fragment {
    /**
     * Stays null until onCreateView runs, which refreshCallLogs relies on.
     */
    private ConversationAdapter listAdapter = null;

    public CallLogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_call_log, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.call_log_list);
        listView.setEmptyView(rootView.findViewById(R.id.call_log_empty));
        listAdapter = new ConversationAdapter(getActivity());
        listView.setAdapter(listAdapter);
        // listAdapter exists from here on, so this call fills the list; a refreshCallLogs call
        // made before onCreateView does nothing.
        refreshCallLogs();
        return rootView;
    }

    /** Reloads the call log into the list; before the view exists there is nothing to reload. */
    public void refreshCallLogs() {
        if (listAdapter != null) {
            listAdapter.setConversations(ContactManager.getInstance().getCallLogs());
            listAdapter.notifyDataSetChanged();
        }
    }
}
