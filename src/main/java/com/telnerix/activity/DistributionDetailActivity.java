/*
 * Shows the current user's distribution discount entries as a paged list fetched over HTTP, with
 * pull-down to refresh and pull-up to load more. onResume checks connectivity and either shows the
 * offline panel or runs the first search. The pull gestures route to refreshData or loadMoreData,
 * and both call search with a page number. search parses the "data" array with Gson, replaces or
 * extends the shared gifts list, and rebuilds the adapter. It also switches the pull mode so that
 * load-more is turned off once a page returns fewer than ten items.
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
import com.telnerix.adapter.DDAdapter;
import com.telnerix.entities.DistrbutionEndDiscount;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.WorkUtil;
import com.telnerix.widget.pull.PullToRefreshBase;
import com.telnerix.widget.pull.PullToRefreshBase.Mode;
import com.telnerix.widget.pull.PullToRefreshBase.OnRefreshListener;
import com.telnerix.widget.pull.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DistributionDetailActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout mTitleLeftRL;
    private TextView titleTv;
    /**
     * Backing list shared by every search callback: a page-0 response clears and refills it, later
     * pages append to it, and a new DDAdapter is built over it after each response.
     */
    private List<DistrbutionEndDiscount> gifts;
    private LinearLayout loading;
    private ListView listView;
    private DDAdapter ddAdapter;
    private PullToRefreshListView pullToRefreshLv;
    private View emptyView;
    /**
     * Page that load-more requests next; page 0 is the first page, so this is reset to 1 after
     * every page-0 load and grows by one only when a full page of ten or more items arrives.
     */
    private int currPage = 1; // 当前页数
    private View notwork;
    private Button btn_notwork;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_exchange);
        initializeView();
        setOnClickListener();
    }
    private void initializeView() {
        mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("我的分销舱位");
        gifts=new ArrayList<DistrbutionEndDiscount>();
        loading = (LinearLayout) findViewById(R.id.loadingLl);
        pullToRefreshLv = (PullToRefreshListView) findViewById(R.id.pullToRefreshLv);
        // BOTH enables header and footer gestures until the first response decides whether more
        // pages exist.
        pullToRefreshLv.setMode(Mode.BOTH);
        pullToRefreshLv.initSet();
        emptyView = findViewById(R.id.emptyView);
        listView = pullToRefreshLv.getRefreshableView();
        listView.setDivider(null);
        pullToRefreshLv.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // The shown header or footer tells which gesture fired: pulling down reloads page
                // 0, pulling up fetches currPage.
                if (pullToRefreshLv.isHeaderShown()) {
                    refreshData();
                }
                if (pullToRefreshLv.isFooterShown()) {
                    loadMoreData();
                }
            }
        });
        notwork = findViewById(R.id.not_work);
        btn_notwork =(Button) findViewById(R.id.btn_reload);
    }
    private void setOnClickListener() {
        mTitleLeftRL.setOnClickListener(this);
        btn_notwork.setOnClickListener(this);
    }
    /**
     * Runs on every onResume and, through the reload button, again via onResume; with no network
     * it shows the offline panel and hides the loading view, otherwise it starts the first-load
     * search for page 0.
     */
    public void is_not_work(){
        if(!WorkUtil.isNetworkAvailable(this)){
            notwork.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        }else{
            notwork.setVisibility(View.GONE);
            // isFirst=true makes onSuccess hide the loading indicator, show the list and attach
            // the empty view, and it suppresses the refresh toast.
            search(0, true);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        is_not_work();
    }

    protected void loadMoreData() {
        search(currPage, false);
    }
    protected void refreshData() {
        search(0, false);
    }
    /**
     * page 0 replaces the list and any other page appends to it; isFirst only controls
     * first-display visibility and the refresh toast.
     */
    private void search(final int page, final boolean isFirst) {
        String url="http://app.freight-hub.example:9001/app/usershare/distribution?uid="
                + RongApp.selfId + "&page=" + page;
        HttpUtilsTool.getInstance().getHttpUtilsHasCache()
                .send(HttpMethod.GET, url, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Ending the refresh here keeps a pull gesture from staying stuck; the
                        // list is hidden behind the offline panel.
                        loading.setVisibility(View.GONE);
                        pullToRefreshLv.onRefreshComplete();
                        notwork.setVisibility(View.VISIBLE);
                        pullToRefreshLv.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (isFirst) {
                            loading.setVisibility(View.GONE);
                            pullToRefreshLv.setVisibility(View.VISIBLE);
                            listView.setEmptyView(emptyView);
                        }
                        try {
                            JSONObject jsob = new JSONObject(responseInfo.result);

                            // The "data" field holds a JSON array as text; the TypeToken gives
                            // Gson the element type, which List.class alone cannot carry.
                            String result=jsob.getString("data");

                            Gson gson = new Gson();
                            List<DistrbutionEndDiscount> newGift = gson
                                    .fromJson(
                                            result,
                                            new TypeToken<List<DistrbutionEndDiscount>>() {
                                            }.getType());
                            // Gson yields null for an empty or null payload, so an empty list is
                            // used and the size checks below do not throw.
                            if (newGift == null) {
                                newGift = new ArrayList<DistrbutionEndDiscount>();
                            }
                            if (page == 0) {
                                if (gifts != null && gifts.size() > 0) {
                                    gifts.clear();
                                }
                                // Ten items counts as a full page: a first page of 7 items sets
                                // PULL_FROM_START and turns off the footer, while 10 items keeps
                                // BOTH.
                                if (newGift.size() < 10) {
                                    pullToRefreshLv.setMode(Mode.PULL_FROM_START);
                                } else {
                                    pullToRefreshLv.setMode(Mode.BOTH);
                                }

                                gifts.addAll(newGift);
                                // After page 0, the next load-more asks for page 1.
                                currPage = 1;
                                if (!isFirst) {
                                    ToastUtils.toast("刷新成功");
                                }
                            } else {
                                // A short page is treated as the last one: its items are appended,
                                // the mode drops to PULL_FROM_START, and currPage is not advanced,
                                // so no further page is requested.
                                if (newGift == null || newGift.size() < 10) {
                                    ToastUtils.toast("已查找到全部信息");
                                    gifts.addAll(newGift);
                                    ddAdapter = new DDAdapter(
                                            DistributionDetailActivity.this, gifts);
                                    listView.setAdapter(ddAdapter);
                                    ddAdapter.notifyDataSetChanged();
                                    listView.setSelection(gifts.size()
                                            - newGift.size());
                                    pullToRefreshLv.onRefreshComplete();
                                    // 更新完数据,
                                    // 如果已无数据可加载,则改变Listview刷新模式为PULL_FROM_START
                                    pullToRefreshLv
                                            .setMode(Mode.PULL_FROM_START);
                                } else {
                                    gifts.addAll(newGift);
                                    // Only a full page advances the counter; for example, after
                                    // page 1 returns 10 items, the next pull asks for page 2.
                                    currPage++;
                                }
                            }
                            ddAdapter = new DDAdapter(DistributionDetailActivity.this, gifts);
                            listView.setAdapter(ddAdapter);
                            ddAdapter.notifyDataSetChanged();
                            // Scrolls to the first newly added row: with 10 old items and 4 new
                            // ones, the list holds 14 and 14 - 4 = 10 is the first new index;
                            // after a page-0 load this is 0.
                            listView.setSelection(gifts.size() - newGift.size());
                            pullToRefreshLv.onRefreshComplete();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            pullToRefreshLv.onRefreshComplete();
                            ToastUtils.toast("加载失败");
                        }

                    }
                });
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.mTitleLeftRL:
                finish();
                break;
            case R.id.btn_reload:
                // The reload button calls onResume directly, which re-runs the connectivity check
                // and the first-load search.
                onResume();
                break;
        }
    }
}
