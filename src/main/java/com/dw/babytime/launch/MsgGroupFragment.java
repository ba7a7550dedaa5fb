/*
 * Shows the user's message groups and opens a group's list screen when one is tapped. Each refresh
 * in updateGroups rebuilds the list from the message manager's cached groups and keeps only groups
 * whose type buildGroupIntent can open. onResume shows the cached groups first and then asks for a
 * new fetch. When the fetch's reply arrives through the registered receiver, the list is rebuilt
 * again. The groups list is shared state: updateGroups fills it, the adapter draws it, and the
 * click handler reads it.
 */
package com.dw.babytime.launch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseFragment;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.messages.BabyDynamicNotificationActivity;
import com.dw.babytime.messages.InterActionMsgListActivity;
import com.dw.babytime.messages.SubScriptionListActivity;
import com.dw.btime.dto.msg.IMsg;
import com.dw.btime.dto.msg.UserMsgGroupInfo;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages tab: the user's message groups (a baby's feed, Q&A interactions, subscriptions),
 * each opening its list screen with the extras id, type and title.
 */
public class MsgGroupFragment extends BaseFragment {
    /**
     * The adapter's backing list; updateGroups clears and refills this same object, so the adapter
     * never needs a new list.
     */
    private final List<UserMsgGroupInfo> groups = new ArrayList<>();
    private ArrayAdapter<UserMsgGroupInfo> adapter;
    private TextView emptyView;

    /** The list screen of a group type, or null for a type the app has no screen for. */
    public static Intent buildGroupIntent(Context context, int groupType, long gid, String title) {
        Class<?> target;
        switch (groupType) {
            case IMsg.GroupType.Activity:
                target = BabyDynamicNotificationActivity.class;
                break;
            case IMsg.GroupType.Interaction:
                target = InterActionMsgListActivity.class;
                break;
            case IMsg.GroupType.Subscription:
                target = SubScriptionListActivity.class;
                break;
            default:
                // Callers treat null as "no screen": onItemClick starts nothing, and updateGroups
                // leaves the group out of the list.
                return null;
        }
        Intent intent = new Intent(context, target);
        intent.putExtra("id", gid);
        intent.putExtra("type", groupType);
        intent.putExtra("title", title);
        if (groupType == IMsg.GroupType.Activity) {
            // A baby's group id is its bid, which BabyDynamicNotificationActivity reads as "bid".
            intent.putExtra("bid", gid);
        }
        return intent;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.main_tab_msg, container, false);
        ListView list = root.findViewById(R.id.main_tab_msg_list);
        emptyView = root.findViewById(R.id.main_tab_msg_empty);
        list.setEmptyView(emptyView);
        // Each row is inflated or reused by ArrayAdapter using the name view id. Its default text
        // (the item's toString) is then overwritten in getView.
        adapter = new ArrayAdapter<UserMsgGroupInfo>(inflater.getContext(), R.layout.main_tab_msg_item,
                R.id.main_tab_msg_item_name, groups) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                UserMsgGroupInfo group = getItem(position);
                ((TextView) view.findViewById(R.id.main_tab_msg_item_name)).setText(group.getName());
                ((TextView) view.findViewById(R.id.main_tab_msg_item_des)).setText(group.getDes());
                // A null unread count counts as 0. For example, 3 shows a visible "3", while 0
                // hides the badge.
                int unread = group.getUnReadNum() == null ? 0 : group.getUnReadNum();
                TextView count = view.findViewById(R.id.main_tab_msg_item_count);
                count.setText(String.valueOf(unread));
                count.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
                return view;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes groups directly, because the adapter wraps this same list.
                UserMsgGroupInfo group = groups.get(position);
                Intent intent = buildGroupIntent(getContext(),
                        group.getGroupType() == null ? 0 : group.getGroupType(),
                        group.getGid() == null ? 0 : group.getGid(), group.getName());
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });
        return root;
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Runs when the message-group request made in onResume returns, whether it succeeded or
        // failed.
        registerMessageReceiver(IMsg.APIPATH_MSG_GROUP_GET, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // On failure the error text goes into the empty view, which appears only when the
                // list is empty. The list is still rebuilt from whatever the manager holds.
                if (!isMessageOK(msg)) {
                    emptyView.setText(getErrorInfo(msg));
                }
                updateGroups();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows what is already cached before the request below finishes.
        updateGroups();
        BTEngine.singleton().getMsgMgr().requestMsgGroup(false);
    }

    private void updateGroups() {
        // Before onCreateView there is no adapter. A reply arriving that early is skipped, and the
        // next onResume fills the list.
        if (adapter == null) {
            return;
        }
        groups.clear();
        for (UserMsgGroupInfo group : BTEngine.singleton().getMsgMgr().getMsgGroups()) {
            // Calls buildGroupIntent with gid 0 and a null title only to test whether the type has
            // a screen. Null entries are skipped.
            if (group != null && buildGroupIntent(getContext(),
                    group.getGroupType() == null ? 0 : group.getGroupType(), 0, null) != null) {
                groups.add(group);
            }
        }
        // Required after changing the backing list in place; without it the ListView keeps showing
        // stale rows.
        adapter.notifyDataSetChanged();
    }
}
