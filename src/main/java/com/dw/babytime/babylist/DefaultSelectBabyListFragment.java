/*
 * Shows the babies available for a tool "type" and reports the chosen baby's id to an
 * OnBabySelectListener. On start it reads the baby list cached for that type. A single cached baby
 * with an id is reported at once with the auto flag true, and no request is sent. Otherwise any
 * cached list is shown and a fresh list request is sent. requestId ties that request to the
 * "/baby/info/list/get" message, whose handler applies the same single-baby rule or fills the
 * list; clicking a row reports that baby with the flag false, and a successful return from the
 * add-baby screen sends a new request.
 */
package com.dw.babytime.babylist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseFragment;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.common.Common;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.views.TitleBar;
import com.dw.babytime.views.recyclerview.BaseRecyclerAdapter;
import com.dw.babytime.views.recyclerview.BaseRecyclerHolder;
import com.dw.babytime.views.recyclerview.OnItemClickListener;
import com.dw.babytime.views.recyclerview.RecyclerListView;
import com.dw.btime.dto.baby.BabyInfo;
import com.dw.btime.dto.baby.BabyInfoListRes;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

public class DefaultSelectBabyListFragment extends BaseFragment {
    /**
     * Id of the pending list request; 0 means none is pending, which lets a new request be sent
     * and makes the message handler drop every response.
     */
    private int requestId = 0;
    private TitleBar titleBar;
    private RecyclerListView listView;
    private View progressView;
    private View emptyView;
    private View emptyNoBabyView;
    private View addBabyView;
    private BaseRecyclerAdapter adapter;

    /**
     * Tool type from the "type" argument, -1 when absent. It picks the title, keys the cache and
     * the request, must equal the response's type, and with value 5 makes rows carry a completed
     * count.
     */
    private int type = -1;

    /**
     * Rows handed to the adapter; showBabyList clears and refills this same list instead of
     * replacing it, and row clicks index into it.
     */
    private List<BaseItem> items;

    /**
     * Must be set before onActivityCreated for a cached single baby to be reported, because that
     * path returns right after the call.
     */
    private OnBabySelectListener babySelectListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_default_select_baby_list, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleBar = (TitleBar) view.findViewById(R.id.title_bar);
        listView = (RecyclerListView) view.findViewById(R.id.recycler_view);
        progressView = view.findViewById(R.id.progress);
        emptyView = view.findViewById(R.id.empty);
        emptyNoBabyView = view.findViewById(R.id.empty_no_baby);
        addBabyView = view.findViewById(R.id.tv_parenting_add_baby);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type", -1);
        }
        if (titleBar != null) {
            // Only types 0 and 4 set a title here; any other value leaves the title bar as it is.
            switch (type) {
                case 0:
                    titleBar.setTitle(R.string.growth_parenting_tool_babylist_title);
                    break;
                case 4:
                    titleBar.setTitle(R.string.str_pgnt_baby);
                    break;
                default:
                    break;
            }

            titleBar.setLeftTool(1);
            titleBar.setOnBackListener(new TitleBar.OnBackListener() {
                @Override
                public void onBack(View v) {
                    finish();
                }
            });
        }
        addBabyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AddBabyMultActivity.class);
                // Request code 25 is matched in onActivityResult to reload the list after a baby
                // is added.
                startActivityForResult(intent, 25);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(layoutManager);
        adapter = new DefaultBabyListAdapter(this, listView);
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Ignores clicks that arrive while items is unset or whose position is outside it.
                if (items == null || position < 0 || position >= items.size()) {
                    return;
                }
                BaseItem item = items.get(position);
                // Only baby rows report a selection; false marks it as a user choice, not an
                // automatic one.
                if (item instanceof Common.BabyItem) {
                    if (babySelectListener != null) {
                        babySelectListener.onBabySelected(((Common.BabyItem) item).babyId, type, false);
                    }
                }
            }
        });
        listView.setAdapter(adapter);
        // Cache first: exactly one baby with a non-null id is reported straight away and the
        // method returns before any request. A single baby without an id, or no cache, shows the
        // progress view. Two or more babies are listed while the request refreshes them.
        List<BabyInfo> babyList = BTEngine.singleton().getBabyMgr().getCacheToolBabyList(type);
        if (babyList != null && !babyList.isEmpty()) {
            if (babyList.size() == 1) {
                BabyInfo babyInfo = babyList.get(0);
                if (babyInfo != null && babyInfo.getBabyData() != null && babyInfo.getBabyData().getBID() != null) {
                    if (babySelectListener != null) {
                        babySelectListener.onBabySelected(babyInfo.getBabyData().getBID(), type, true);
                    }
                    return;
                } else {
                    showProgress();
                }
            } else {
                showBabyList(babyList);
            }
        } else {
            showProgress();
        }
        // Skips sending when a request is already pending, so only one response is awaited.
        if (requestId == 0) {
            requestId = BTEngine.singleton().getBabyMgr().requestBabyListForTools(type);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending request and resets the id so a late response cannot match.
        if (requestId != 0) {
            BTEngine.singleton().getBabyMgr().cancelRequest(requestId);
            requestId = 0;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 25: {
                // Clears any empty state and shows progress before requesting again; a request
                // that is already pending is reused.
                showProgress();
                hideEmptyViews();
                if (requestId == 0) {
                    requestId = BTEngine.singleton().getBabyMgr().requestBabyListForTools(type);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/baby/info/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Each response carries the id of the request it answers; only the one matching
                // this fragment's pending request is handled, and id 0 never counts as a match.
                int reqId = msg.getData().getInt("requestId", 0);
                if (reqId != requestId || reqId == 0) {
                    return;
                }
                hideProgress();
                hideEmptyViews();
                // Cleared before the detached check, so a later request can be sent even when this
                // response is dropped.
                requestId = 0;
                if (isDetached()) {
                    return;
                }
                if (isMessageOK(msg)) {
                    BabyInfoListRes res = (BabyInfoListRes) msg.obj;
                    // A response for another type is ignored and the current list stays.
                    if (res != null && res.getType() != null && res.getType() == type) {
                        // Same single-baby rule as the cache: one entry with an id is reported
                        // with the flag true, and one entry without an id shows the no-baby empty
                        // view. With no listener set, nothing is shown for a single entry.
                        if (res.getList() != null && res.getList().size() == 1) {
                            if (babySelectListener != null) {
                                BabyInfo babyInfo = res.getList().get(0);
                                if (babyInfo != null && babyInfo.getBabyData() != null
                                        && babyInfo.getBabyData().getBID() != null) {
                                    babySelectListener.onBabySelected(babyInfo.getBabyData().getBID(), type, true);
                                } else {
                                    showBabyList(null);
                                }
                            }
                        } else {
                            showBabyList(res.getList());
                        }
                    }
                } else {
                    // On failure the error empty view appears only when no rows are on screen, so
                    // a cached list stays visible.
                    if (items == null || items.isEmpty()) {
                        showEmptyView(true);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the rows from list; null or empty input gives zero rows and the no-baby empty view.
     * For type 5 each row gets the completed count (null counted as 0) and true, other types get 0
     * and false. Example: type 5 with counts 3 and null gives rows carrying 3 and 0.
     */
    private void showBabyList(List<BabyInfo> list) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }

        if (list != null && !list.isEmpty()) {
            for (BabyInfo babyInfo : list) {
                Common.BabyItem item;
                if (type == 5) {
                    item = new Common.BabyItem(babyInfo.getBabyData(), DefaultBabyListAdapter.TYPE_BABY, babyInfo.getCompletedCount() == null ? 0
                            : babyInfo.getCompletedCount(), true);
                } else {
                    item = new Common.BabyItem(babyInfo.getBabyData(), DefaultBabyListAdapter.TYPE_BABY, 0, false);
                }
                items.add(item);
            }
        }
        if (items.isEmpty()) {
            showEmptyView(false);
        }
        if (adapter != null) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnBabySelectListener(OnBabySelectListener listener) {
        this.babySelectListener = listener;
    }


    private void showProgress() {
        BTViewUtils.setViewVisible(progressView);
    }

    private void hideProgress() {
        BTViewUtils.setViewGone(progressView);
    }

    /**
     * isError true shows the error-style empty view and hides the no-baby one; false shows only
     * the no-baby view.
     */
    private void showEmptyView(boolean isError) {
        if (isError) {
            BTViewUtils.setViewGone(emptyNoBabyView);
            BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, true);
        } else {
            BTViewUtils.setViewGone(emptyView);
            BTViewUtils.setViewVisible(emptyNoBabyView);
        }
    }

    private void hideEmptyViews() {
        BTViewUtils.setViewGone(emptyNoBabyView);
        BTViewUtils.setViewGone(emptyView);
    }

    /**
     * Stores the type under the "type" key that onActivityCreated reads back.
     */
    public static DefaultSelectBabyListFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        DefaultSelectBabyListFragment fragment = new DefaultSelectBabyListFragment();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }
}
