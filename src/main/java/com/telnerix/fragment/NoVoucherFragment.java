/*
 * Shows the user's vouchers in a pull-to-refresh list, requested with isValid=false and fetched
 * page by page over HTTP. Unlike the entrust list, it shows the list at once, hides the row
 * dividers and handles no item taps. Setup runs the network check, which either shows the reload
 * panel or requests page 0. Header pulls, footer pulls and the reload button all call getReceive,
 * which keeps the collected vouchers and the next page number in fields. Each response rebuilds
 * the adapter over the whole list and may narrow the pull mode.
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
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoVoucherFragment extends Fragment implements View.OnClickListener {
    private View view;
    /**
     * Next page for a footer pull. A page-0 load sets it to 1, and only a full page of 10 or more
     * raises it.
     */
    private int currPage = 1;
    /**
     * Vouchers collected across pages; page 0 clears and refills it, later pages append to it.
     */
    private List<Voucher> liMyEntrus;
    private VoucherAdapter myEntrusAdapter;
    private PullToRefreshListView entruts_my_list;
    private ListView listView;
    private View notwork;
    private Button btn_notwork;
    private LoadingDialog dialog;
    private LinearLayout loading;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pull, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initview();
        setOnClickListener();
    }

    private void initview() {
        liMyEntrus = new ArrayList<>();
        dialog = new LoadingDialog(getActivity());
        emptyView = getView().findViewById(R.id.emptyView);
        loading = (LinearLayout) getView().findViewById(R.id.loadingLl);
        entruts_my_list = (PullToRefreshListView) getView().findViewById(R.id.pullToRefreshLv);
        listView = entruts_my_list.getRefreshableView();
        listView.setDivider(null);
        // The loading layout is hidden here, so the first load shows only the empty list until the
        // response arrives.
        loading.setVisibility(View.GONE);
        entruts_my_list.setVisibility(View.VISIBLE);
        // Both pull directions start enabled; getReceive drops the footer pull when a page comes
        // back short.
        entruts_my_list.setMode(PullToRefreshBase.Mode.BOTH);
        entruts_my_list.initSet();
        entruts_my_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The header and footer states decide between reloading page 0 and fetching page
                // currPage.
                if (entruts_my_list.isHeaderShown()) {
                    // 刷新列表
                    refreshData();
                }
                if (entruts_my_list.isFooterShown()) {
                    // 加载更多
                    loadMoteData();
                }
            }
        });

        notwork = getView().findViewById(R.id.not_work);
        btn_notwork = (Button) getView().findViewById(R.id.btn_reload);
        is_not_work();
    }

    public void is_not_work() {
        // Without a network the reload panel is shown; otherwise page 0 is requested as the first
        // load.
        if (!WorkUtil.isNetworkAvailable(getActivity())) {
            notwork.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        } else {
            notwork.setVisibility(View.GONE);
            getReceive(0, true);
        }
    }

    private void setOnClickListener() {
        btn_notwork.setOnClickListener(this);
    }

    /**
     * 加载更多
     */
    protected void loadMoteData() {
        this.getReceive(currPage, false);
    }

    /**
     * 刷新
     */
    protected void refreshData() {
        this.getReceive(0, false);
    }

    /**
     * page 0 means replace the list, and any other value means append. isFirst is true only for
     * the load started by the network check; it keeps the dialog and the refresh toast from
     * showing.
     */
    private void getReceive(final int page, final boolean isFirst) {
        // The query holds the current user id, isValid=false and the requested page number.
        String url = "http://api.example:9001/app/voucher/list?uid=" + RongApp.selfId + "&isValid=false&page=" + page;
        HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                if (!isFirst) {
                    dialog.show();
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Any failed request covers the list with the reload panel; the reload button runs
                // the network check again, which restarts from page 0.
                notwork.setVisibility(View.VISIBLE);
                entruts_my_list.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // On the first successful load, the empty view is attached so that an empty
                // voucher list shows its default layout.
                if (isFirst) {
                    loading.setVisibility(View.GONE);
                    entruts_my_list.setVisibility(View.VISIBLE);
                    //当结果集长度为0的时候显示默认样式
                    listView.setEmptyView(emptyView);
                }

                try {
                    // The response must be a JSON object with a data field holding the voucher
                    // array; otherwise the catch below reports the failure.
                    JSONObject jsonObject = new JSONObject(arg0.result);
                    String data = jsonObject.getString("data");
                    Gson gson = new Gson();
                    List<Voucher> myentrus = gson.fromJson(data, new TypeToken<List<Voucher>>() {
                    }.getType());
                    // A JSON null data value makes Gson return null, so it is replaced with an
                    // empty list before the size checks.
                    if (myentrus == null) {
                        myentrus = new ArrayList<>();
                    }

                    if (page == 0) {
                        if (liMyEntrus != null && liMyEntrus.size() > 0) {
                            liMyEntrus.clear();
                        }
                        // On a refresh, 3 vouchers leave only the header pull active, while 4 or
                        // more keep both pull directions.
                        if (myentrus.size() < 4) {
                            entruts_my_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            entruts_my_list.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        liMyEntrus.addAll(myentrus);
                        currPage = 1;
                        if (!isFirst) {
                            ToastUtils.toast("刷新成功");
                        }
                    } else {
                        // 加载更多，页码不为零
                        if (myentrus != null && myentrus.size() >= 10) {
                            // 加入到当前的adapter中
                            liMyEntrus.addAll(myentrus);
                            currPage++;
                        } else {
                            ToastUtils.toast("已查找到全部运费券");
                            liMyEntrus.addAll(myentrus);
                            myEntrusAdapter = new VoucherAdapter(getActivity(), liMyEntrus, false, null, false);
                            listView.setAdapter(myEntrusAdapter);
                            myEntrusAdapter.notifyDataSetChanged();
                            listView.setSelection(liMyEntrus.size() - myentrus.size());
                            entruts_my_list.onRefreshComplete();
                            entruts_my_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }

                    myEntrusAdapter = new VoucherAdapter(getActivity(), liMyEntrus, false, null, false);
                    listView.setAdapter(myEntrusAdapter);
                    myEntrusAdapter.notifyDataSetChanged();
                    // Moves to the first voucher of the latest response. If 10 are shown and 7 are
                    // appended, the selection is 17 - 7 = 10; after a refresh it is 0.
                    listView.setSelection(liMyEntrus.size() - myentrus.size());
                    entruts_my_list.onRefreshComplete();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The refresh indicator is ended before the failure toast, so the list can be
                    // pulled again.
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
        }
    }
}
