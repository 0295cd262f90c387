/*
 * Lists the current user's voucher exchange records in a pull-to-refresh list with paging. Opening
 * the screen checks the network and calls search(0, true). Pulling down calls search(0, false),
 * and pulling up calls search(currPage, false). Each search sends a GET with the user id and page,
 * parses the "data" array into Voucher objects, replaces or appends to the shared gifts list,
 * updates currPage and the pull mode, and rebuilds the adapter over gifts. A page with fewer than
 * 10 records is treated as the last one, and pull-up is switched off.
 */
package com.telnerix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.adapter.GiftHistoryAdapter;
import com.telnerix.entities.Voucher;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.WorkUtil;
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

/**
 * @Description 兑换历史
 */
public class ExchangeHistoryActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mTitleLeftRL;
    private TextView titleTv;
    private View emptyView;
    private ListView listView;
    private View notwork;
    private Button btn_notwork;
    private LinearLayout loading;
    private PullToRefreshListView pullToRefreshLv;// 礼品列表
    /**
     * Holds every page loaded so far. initializeView recreates it empty, and a page-0 response
     * clears it.
     */
    private List<Voucher> gifts;
    /**
     * Next page to request on pull-up. It is set to 1 after page 0 loads and goes up by one after
     * each full page. For example, page 0 returns 10 records, so currPage becomes 1. Page 1
     * returns 10, so it becomes 2. Page 2 then returns 4, and it stays at 2.
     */
    private int currPage = 1;
    private GiftHistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_exchange);
        initializeView();
        setOnClickListener();

    }

    private void initializeView() {
        loading = (LinearLayout) findViewById(R.id.loadingLl);
        gifts = new ArrayList<>();
        mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("兑换记录");
        emptyView = findViewById(R.id.emptyView);
        pullToRefreshLv = (PullToRefreshListView) findViewById(R.id.pullToRefreshLv);
        // Starts with both pull directions. search narrows this to pull-down only when a page
        // comes back short.
        pullToRefreshLv.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshLv.initSet();
        emptyView = findViewById(R.id.emptyView);
        listView = pullToRefreshLv.getRefreshableView();
        listView.setDivider(null);
        pullToRefreshLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The indicator that is showing tells which pull started the refresh: the header
                // means refresh, the footer means load more.
                if (pullToRefreshLv.isHeaderShown()) {
                    refreshData();
                }
                if (pullToRefreshLv.isFooterShown()) {
                    loadMoreData();
                }
            }
        });

        notwork = findViewById(R.id.not_work);
        btn_notwork = (Button) findViewById(R.id.btn_reload);
        is_not_work();
    }

    public void is_not_work() {
        if (!WorkUtil.isNetworkAvailable(this)) {
            notwork.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        } else {
            notwork.setVisibility(View.GONE);
            // isFirst is true only here. The success path then hides the loading view, shows the
            // list and attaches the empty view.
            search(0, true);
        }
    }

    protected void loadMoreData() {
        search(currPage, false);
    }

    protected void refreshData() {
        // Passes isFirst as false, so a successful reload of page 0 shows the "refresh succeeded"
        // toast.
        search(0, false);
    }

    private void setOnClickListener() {
        btn_notwork.setOnClickListener(this);
        mTitleLeftRL.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mTitleLeftRL:
                finish();
                break;
            case R.id.btn_reload:
                // Reruns the whole setup: gifts is recreated empty, the pull mode goes back to
                // BOTH and the network check repeats.
                initializeView();
            default:
                break;
        }
    }

    /**
     * 搜索
     *
     * @param curr 当前页
     */
    private void search(final int curr, final boolean isFirst) {
        String url = "http://api.freight.example:9001/app/voucher/exchange/list?uid=" + RongApp.selfId+"&page="+curr;
        HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {

                // Any failed request, including a refresh or load-more, hides the list and loading
                // view and shows the no-network panel. onRefreshComplete stops the pull animation.
                notwork.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
                pullToRefreshLv.setVisibility(View.GONE);
                pullToRefreshLv.onRefreshComplete();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                if (isFirst) {
                    loading.setVisibility(View.GONE);
                    pullToRefreshLv.setVisibility(View.VISIBLE);
                    listView.setEmptyView(emptyView);
                }

                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String data = jsonObject.getString("data");
                    List<Voucher> giftTmps = new Gson().fromJson(data, new TypeToken<List<Voucher>>() {
                    }.getType());
                    // Gson returns null when "data" is JSON null. Turning that into an empty list
                    // lets the size checks below run without a null check.
                    if (giftTmps == null) {
                        giftTmps = new ArrayList<>();
                    }
                    // Page 0 means starting over, so the accumulated records are dropped first.
                    if (curr == 0) {
                        if (gifts != null && gifts.size() > 0) {
                            gifts.clear();
                        }
                        // Fewer than 10 records means there is nothing more to page. For example,
                        // a first page of 7 leaves only pull-down enabled.
                        if (giftTmps.size() < 10) {
                            pullToRefreshLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            pullToRefreshLv.setMode(PullToRefreshBase.Mode.BOTH);
                        }

                        gifts.addAll(giftTmps);
                        currPage = 1;
                        // The toast appears only for a pull-down, not for the first load.
                        if (!isFirst) {
                            ToastUtils.toast("刷新成功");
                        }

                    } else {
                        // A full page of 10 or more is appended, and the next pull-up asks for the
                        // following page.
                        if (giftTmps != null && giftTmps.size() >= 10) {
                            gifts.addAll(giftTmps);
                            currPage++;
                        } else {
                            // 到底了
                            ToastUtils.toast("已查找到全部历史兑换记录");
                            // A short page is appended and pull-up is switched off. currPage is
                            // not advanced.
                            gifts.addAll(giftTmps);
                            adapter = new GiftHistoryAdapter(ExchangeHistoryActivity.this, gifts);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            listView.setSelection(gifts.size() - giftTmps.size());
                            pullToRefreshLv.onRefreshComplete();
                            pullToRefreshLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }
                    // The adapter is rebuilt over the same gifts list after every successful
                    // parse. The selection jumps to the first record of the batch just received.
                    // For example, 20 records after appending 10 gives position 10, and a refresh
                    // gives position 0.
                    adapter = new GiftHistoryAdapter(ExchangeHistoryActivity.this, gifts);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    listView.setSelection(gifts.size() - giftTmps.size());
                    pullToRefreshLv.onRefreshComplete();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure still stops the pull animation and leaves the list
                    // unchanged.
                    pullToRefreshLv.onRefreshComplete();
                }
            }
        });
    }


}
