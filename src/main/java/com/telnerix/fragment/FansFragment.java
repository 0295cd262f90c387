/*
 * Shows a paged, pull-to-refresh list of another user's fans, requested for the activity's userId
 * extra on behalf of RongApp.selfId. initializeView wires the list and calls is_not_work, which
 * either shows the offline view or makes the first request for page 0. Pulling the header
 * refreshes from page 0, and pulling the footer loads currPage. Every response is handled in
 * getReceive's callback, which rebuilds userList, sets a fresh FansAdapter and adjusts the pull
 * mode, advancing currPage only after a full page. The reload button repeats the network check.
 */
package com.telnerix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.adapter.FansAdapter;
import com.telnerix.entities.User;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.WorkUtil;
import com.telnerix.widget.LoadingDialog;
import com.telnerix.widget.pull.PullToRefreshBase;
import com.telnerix.widget.pull.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FansFragment extends Fragment implements View.OnClickListener {
    private View view;
    private ListView listView;
    private List<User> userList;
    private FansAdapter adapter;
    private PullToRefreshListView fans_List;
    private View emptyView, notwork;
    private LoadingDialog dialog;
    private LinearLayout loading;
    private String userId;
    private Button btn_notwork;
    /**
     * Next page to request on a footer pull; page 0 is the first page, so this is 1 after it
     * loads, and it rises by one only after a page of at least 10 fans.
     */
    private int currPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pull, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initializeView();
        setOnClickListener();
    }

    private void initializeView() {
        userList = new ArrayList<User>();
        userId = getActivity().getIntent().getStringExtra("userId");
        dialog = new LoadingDialog(getActivity());
        emptyView = getView().findViewById(R.id.emptyView);
        loading = (LinearLayout) getView().findViewById(R.id.loadingLl);
        fans_List = (PullToRefreshListView) getView().findViewById(R.id.pullToRefreshLv);
        listView = fans_List.getRefreshableView();
        // Both pull directions start enabled; the first response narrows this to header only when
        // it brings fewer than 4 fans.
        fans_List.setMode(PullToRefreshBase.Mode.BOTH);
        fans_List.initSet();
        fans_List.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Which action runs depends on whether the header or the footer is showing when
                // the refresh fires.
                if (fans_List.isHeaderShown()) {
                    refreshData();
                }
                if (fans_List.isFooterShown()) {
                    loadMoteData();
                }
            }
        });

        notwork = getView().findViewById(R.id.not_work);
        btn_notwork = (Button) getView().findViewById(R.id.btn_reload);
        is_not_work();
    }

    public void is_not_work() {
        // When offline, the retry view is shown and the loading spinner hidden, with no request
        // sent; when online, the first request goes out with isFirst true, so no dialog appears
        // and the spinner gives way to the list on success.
        if (!WorkUtil.isNetworkAvailable(getActivity())) {
            notwork.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        } else {
            notwork.setVisibility(View.GONE);
            getReceive(0, true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reload:
                is_not_work();
                break;
            default:
                break;
        }

    }

    private void setOnClickListener() {
        btn_notwork.setOnClickListener(this);
    }

    protected void loadMoteData() {
        this.getReceive(currPage, false);

    }

    protected void refreshData() {
        this.getReceive(0, false);

    }

    /**
     * page selects the server page: 0 replaces the list and any other value appends. isFirst marks
     * the initial load, which skips the dialog and the refresh toast and swaps the loading view
     * for the list.
     */
    private void getReceive(final int page, final boolean isFirst) {
        String url = "http://im.cargo.example:8888/ry/getotheruserfans?uid=" +
                RongApp.selfId + "&otheruid=" + userId + "&page=" + page ;
        HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET,
                url, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (!isFirst) {
                            dialog.show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Any failure, including one during a refresh or load-more, hides the
                        // whole list behind the retry view.
                        notwork.setVisibility(View.VISIBLE);
                        fans_List.setVisibility(View.GONE);

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (isFirst) {
                            loading.setVisibility(View.GONE);
                            fans_List.setVisibility(View.VISIBLE);
                            // The empty view is attached only after the first response, so it does
                            // not show while the first page is loading.
                            listView.setEmptyView(emptyView);
                        }
                        String json = responseInfo.result;
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            String listStr = jsonObject.getString("data");
                            List<User> userLists = new Gson().fromJson(listStr, new TypeToken<List<User>>() {
                            }.getType());
                            // Gson gives null for a JSON null data value; substituting an empty
                            // list keeps the size checks and addAll calls below from failing.
                            if (userLists == null) {
                                userLists = new ArrayList<User>();
                            }
                            // Page 0 clears and refills userList and resets currPage to 1, so a
                            // refresh always restarts paging from the top.
                            if (page == 0) {
                                if (userList != null && userList.size() > 0) {
                                    userList.clear();
                                }
                                if (userLists.size() < 4) {
                                    fans_List.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                } else {
                                    fans_List.setMode(PullToRefreshBase.Mode.BOTH);
                                }
                                userList.addAll(userLists);
                                currPage = 1;
                                if (!isFirst) {
                                    ToastUtils.toast("刷新成功");
                                }
                            } else {
                                // A page of 10 or more fans is taken to mean more may follow. For
                                // example, with currPage 1 and 12 rows shown, 10 arriving fans
                                // grow the list to 22 and set currPage to 2; if only 3 arrive,
                                // they are appended, currPage stays 1 and footer pulls are
                                // switched off.
                                if (userLists != null && userLists.size() >= 10) {
                                    userList.addAll(userLists);
                                    currPage = currPage + 1;
                                } else {
                                    // short page: every fan has been loaded, stop pulling from the end
                                    ToastUtils.toast("已查找到全部粉丝");
                                    userList.addAll(userLists);
                                    adapter = new FansAdapter(getActivity(), userList);
                                    listView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                    listView.setSelection(userList.size() - userLists.size());
                                    fans_List.onRefreshComplete();
                                    fans_List.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                            }
                            // A new adapter is set on every response, and the selection then
                            // points at the first row this response added: after appending 10 to
                            // 12 rows it selects row 12, while page 0 selects row 0.
                            adapter = new FansAdapter(getActivity(), userList);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            listView.setSelection(userList.size() - userLists.size());
                            // Ends the pull animation whichever branch ran above.
                            fans_List.onRefreshComplete();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Malformed JSON or a missing data key is raised before userList is
                            // touched, so the current rows stay while a failure toast shows and
                            // the pull animation stops.
                            ToastUtils.toast("加载失败");
                            fans_List.onRefreshComplete();
                        }
                    }
                });
    }
}
