/*
 * Shows the current user's valid vouchers in a pull-to-refresh list. Each resume checks the
 * network and reloads page 0, so returning to the screen always resets the list. Pulling down
 * reloads page 0 and pulling up asks for currPage. Each successful response merges into liMyEntrus
 * and a new adapter is built around it, while a loading dialog covers every request except the
 * initial load. The paging state in currPage and liMyEntrus is shared across the asynchronous
 * callbacks.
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
import com.telnerix.adapter.VoucherAdapter;
import com.telnerix.entities.Voucher;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.WorkUtil;
import com.telnerix.widget.LoadingDialog;
import com.telnerix.widget.pull.PullToRefreshBase;
import com.telnerix.widget.pull.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运费券Fragment
 */
public class VoucherFragment extends Fragment implements View.OnClickListener {
    private PullToRefreshListView entruts_my_list;
    private LinearLayout loading;
    private View emptyView;
    private VoucherAdapter myEntrusAdapter;
    /**
     * Backing list for every adapter built here; it is created in initview, which runs before
     * onResume triggers the first request.
     */
    private List<Voucher> liMyEntrus;
    /**
     * Next page for pull-up. It is reset to 1 after each page-0 load and raised by one after each
     * load-more page of at least ten vouchers.
     */
    private int currPage = 1;
    private View view;
    private ListView listView;
    private View notwork;
    private Button btn_notwork;
    /**
     * Created once in initview and shown only for requests with isFirst false.
     */
    private LoadingDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_pull, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initview();
        setOnClickListener();
    }

    @SuppressWarnings("unchecked")
    private void initview() {
        liMyEntrus = new ArrayList<Voucher>();
        dialog = new LoadingDialog(getActivity());
        // Views are looked up in this fragment's own layout, so this must happen after
        // onCreateView has returned it.
        emptyView = getView().findViewById(R.id.emptyView);
        loading = (LinearLayout) getView().findViewById(R.id.loadingLl);
        entruts_my_list = (PullToRefreshListView) this.getView().findViewById(
                R.id.pullToRefreshLv);
        listView = entruts_my_list.getRefreshableView();
        listView.setDivider(null);
        // The inline loading bar is hidden and the list shown up front; a successful first load
        // then attaches the empty view.
        loading.setVisibility(View.GONE);
        entruts_my_list.setVisibility(View.VISIBLE);
        entruts_my_list.setMode(PullToRefreshBase.Mode.BOTH);
        entruts_my_list.initSet();
        entruts_my_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull from the top reloads page 0; a pull from the bottom requests currPage.
                if (entruts_my_list.isHeaderShown()) {
                    refreshData();
                }
                if (entruts_my_list.isFooterShown()) {
                    loadMoteData();
                }
            }
        });

        notwork = getView().findViewById(R.id.not_work);
        btn_notwork = (Button) getView().findViewById(R.id.btn_reload);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onActivityCreated, so the views exist. It also runs on every return
        // to the screen, and with a network each time starts a fresh page-0 load with isFirst
        // true.
        is_not_work();
    }

    public void is_not_work() {
        if (!WorkUtil.isNetworkAvailable(getActivity())) {
            notwork.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        } else {
            notwork.setVisibility(View.GONE);
            // isFirst true skips the dialog and suppresses the refresh toast.
            getReceive(0, true);
        }
    }

    private void setOnClickListener() {
        btn_notwork.setOnClickListener(this);
    }

    protected void loadMoteData() {
        getReceive(this.currPage, false);
    }

    protected void refreshData() {
        getReceive(0, false);
    }


    private void getReceive(final int page, final boolean isFirst) {
        // The user id is read from RongApp.selfId when the request is built, and only valid
        // vouchers are requested.
        String url = "http://api.freight-portal.example:9001/app/voucher/list?uid=" + RongApp.selfId
                + "&isValid=true&page=" + page;
        final HttpUtils httpUtils = HttpUtilsTool.getInstance()
                .getHttpUtilsHasCache();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                // The first load shows no dialog; pull refreshes and load-more requests show it
                // until either callback dismisses it.
                if (!isFirst) {
                    dialog.show();
                }
            }


            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // isShowing guards the dismiss because a first load never showed the dialog.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // On failure the list is replaced by the not-network view, whose reload button
                // reruns is_not_work.
                notwork.setVisibility(View.VISIBLE);
                entruts_my_list.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (isFirst) {
                    loading.setVisibility(View.GONE);
                    entruts_my_list.setVisibility(View.VISIBLE);
                    listView.setEmptyView(emptyView);
                }
                try {
                    JSONObject jsonObject = new JSONObject(arg0.result);
                    String data = jsonObject.getString("data");
                    List<Voucher> list = new Gson().fromJson(data,
                            new TypeToken<List<Voucher>>() {
                            }.getType());
                    if (list == null) {
                        list = new ArrayList<Voucher>();
                    }
                    // Page 0 replaces the list. With 3 vouchers returned, the list holds those 3,
                    // currPage becomes 1, and pull-up is switched off because fewer than 4 came
                    // back; with 4 or more, both directions stay enabled.
                    if (page == 0) {
                        if (liMyEntrus != null && liMyEntrus.size() > 0) {
                            liMyEntrus.clear();
                        }
                        if (list.size() < 4) {
                            entruts_my_list
                                    .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            entruts_my_list.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        liMyEntrus.addAll(list);
                        currPage = 1;
                        if (!isFirst) {
                            ToastUtils.toast("刷新成功");
                        }
                    } else {
                        // Load-more treats ten as a full page. With 10 vouchers it appends them
                        // and advances currPage; 6 vouchers are appended as the last page, with a
                        // toast, and pull-up is turned off.
                        if (list != null && list.size() >= 10) {
                            liMyEntrus.addAll(list);
                            currPage++;
                        } else {
                            ToastUtils.toast("已查找到全部运费券");
                            liMyEntrus.addAll(list);
                            myEntrusAdapter = new VoucherAdapter(
                                    getActivity(), liMyEntrus,false,null,true);
                            listView.setAdapter(myEntrusAdapter);
                            myEntrusAdapter.notifyDataSetChanged();
                            listView.setSelection(liMyEntrus.size()
                                    - list.size());
                            entruts_my_list.onRefreshComplete();
                            entruts_my_list
                                    .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }
                    // Runs after both branches on every parsed response. The selection points at
                    // the first newly added voucher: 4 old plus 10 new gives index 4.
                    myEntrusAdapter = new VoucherAdapter(getActivity(),
                            liMyEntrus,false,null,true);
                    listView.setAdapter(myEntrusAdapter);
                    myEntrusAdapter.notifyDataSetChanged();
                    listView.setSelection(liMyEntrus.size() - list.size());
                    entruts_my_list.onRefreshComplete();
                } catch (JSONException e) {
                    // A malformed body, or one without "data", leaves the list unchanged and shows
                    // a failure toast.
                    e.printStackTrace();
                    entruts_my_list.onRefreshComplete();
                    ToastUtils.toast("加载失败");
                }
            }
        });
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

}
