/*
 * Shows freight-rate search results in a paged pull-to-refresh list. The search criteria arrive as
 * intent extras and are encoded into a GET query. Each response's "data" array is parsed into
 * FreightRate objects and merged into the shared rates list. A pull at the header reloads page 0,
 * and a pull at the footer requests currPage. The response handler resets or advances currPage,
 * and allows pulling from both ends only while full pages of 10 keep arriving. Tapping a row opens
 * the detail screen with that rate's id, and when there is no network an offline panel with a
 * reload button replaces the list.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.adapter.FreightRateAdapter;
import com.telnerix.entities.FreightRate;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.WorkUtil;
import com.telnerix.widget.SlidingMenu;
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
 * 运价查询结果
 */
public class FreightRateResultActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mTitleLeftRL;
    private PullToRefreshListView freightRateLv;
    private TextView titleTv;
    private RelativeLayout relat;
    private LinearLayout loading;
    private Button btn_notwork;
    private View notwork;

    private View emptyView;

    /**
     * Static handle to the running instance, set in onCreate. onDestroy clears it only while it
     * still points to this instance, so a newer instance's handle is not wiped.
     */
    public static FreightRateResultActivity freightRateResultActivity;

    private TextView depatureTv; //出发港
    private TextView destinationTv; //目的港


    /**
     * These six search criteria are read from the intent in initializeView and may be null. enc
     * turns a null into an empty query value.
     */
    private String carrier;
    private String startPort;
    private String endPort;
    private String date;
    private String weeks;
    private String isHub;

    private List<FreightRate> rates;
    private FreightRateAdapter adapter;

    private SlidingMenu slideMenu;

    /**
     * Next page index to request on a footer pull. It starts at 1 because the first load asks for
     * page 0. It is reset to 1 after every page-0 response and incremented only when a later page
     * returns 10 or more rows.
     */
    private int currPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freight_rate_result);
        initializeView();
        setOnClickListener();
        freightRateResultActivity = this;
    }

    /**
     * Inner ListView wrapped by freightRateLv. The item click handler works on its positions and
     * the empty view is attached to it.
     */
    private ListView listView;

    private void initializeView() {

        slideMenu = (SlidingMenu) findViewById(R.id.slideMenu);
        loading = (LinearLayout) findViewById(R.id.loadingLl);
        carrier = getIntent().getStringExtra("carrier");
        startPort = getIntent().getStringExtra("startPort");
        endPort = getIntent().getStringExtra("endPort");
        date = getIntent().getStringExtra("date");
        weeks = getIntent().getStringExtra("weeks");
        isHub = getIntent().getStringExtra("isHub");

        depatureTv = (TextView) findViewById(R.id.depatureTv);
        destinationTv = (TextView) findViewById(R.id.destinationTv);

        // A null or empty start port is shown as "ALL", and the destination below follows the same
        // rule.
        if (startPort != null && !"".equals(startPort)) {
            depatureTv.setText(startPort);
        } else {
            depatureTv.setText("ALL");
        }

        if (endPort != null && !"".equals(endPort)) {
            destinationTv.setText(endPort);
        } else {
            destinationTv.setText("ALL");
        }

        // initializeView also runs from the reload button, so the list is recreated here and the
        // next page-0 response refills it.
        rates = new ArrayList<>();

        mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
        relat = (RelativeLayout) findViewById(R.id.relat);
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("查询结果");
        emptyView = findViewById(R.id.emptyView);
        freightRateLv = (PullToRefreshListView) findViewById(R.id.freightRateLv);
        // Both pull directions stay enabled until the first response shows whether more than one
        // page exists.
        freightRateLv.setMode(PullToRefreshBase.Mode.BOTH);
        freightRateLv.initSet();

        listView = freightRateLv.getRefreshableView();


        freightRateLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The same listener serves both ends: the shown loading view decides the action.
                // The header refreshes from page 0, and the footer loads currPage.
                if (freightRateLv.isHeaderShown()) {
                    refreshData();
                }
                if (freightRateLv.isFooterShown()) {
                    loadMoteData();
                }
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked position is shifted down by one, so position 1 maps to the adapter's
                // first rate. This matches the list placing one row ahead of the data.
                FreightRate rate = (FreightRate) adapter.getItem(i - 1);
                Intent intent = new Intent(FreightRateResultActivity.this, FreightRateDetailActivity.class);
                intent.putExtra("code", rate.getShippingPriceId());
                startActivity(intent);
            }
        });

        notwork = findViewById(R.id.not_work);
        btn_notwork = (Button) findViewById(R.id.btn_reload);
        is_not_work();
    }

    /**
     * Checks connectivity first. When offline, the not_work panel is shown and the spinner and
     * list container are hidden. When online, the panel is hidden and page 0 is loaded with
     * isFirst true, so no refresh toast appears.
     */
    public void is_not_work() {
        if (!WorkUtil.isNetworkAvailable(this)) {
            notwork.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
            relat.setVisibility(View.GONE);

        } else {
            notwork.setVisibility(View.GONE);
            relat.setVisibility(View.VISIBLE);
            searchRate(0, true);
        }

    }

    public void toggle(View view) {
        slideMenu.toggle();
    }

    private void setOnClickListener() {
        mTitleLeftRL.setOnClickListener(this);
        btn_notwork.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.mTitleLeftRL:
                finish();
                break;
            case R.id.btn_reload:
                // 重新加载数据
                initializeView();
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Asks the sliding menu to lay itself out again each time the screen returns to the
        // foreground.
        slideMenu.requestLayout();
    }

    @Override
    protected void onDestroy() {
        if (freightRateResultActivity == this) {
            freightRateResultActivity = null;
        }
        super.onDestroy();
    }

    /**
     * A null becomes an empty string and any other value is percent-encoded, so spaces or
     * ampersands cannot break the query. For example, "LOS ANGELES" becomes "LOS%20ANGELES".
     */
    private static String enc(String value) {
        return value == null ? "" : Uri.encode(value);
    }

    /**
     * 上拉加载
     */
    protected void loadMoteData() {

        // Requests the page currPage points at. The response handler then appends the rows instead
        // of replacing them.
        searchRate(currPage, false);

    }

    /**
     * 下拉刷新数据
     */
    protected void refreshData() {

        // Page 0 with isFirst false, so a successful response replaces the list and shows the
        // refresh toast.
        searchRate(0, false);
    }


    /**
     * 运价查询
     */

    private void searchRate(final int page, final boolean isFirst) {
        // The query carries the six criteria plus the page number, in the same order on every
        // request.
        String url = "http://api.shipping-host.example:9001/app/shippingprice/app/list?carrier=" + enc(carrier) + "&" +
                "startPort=" + enc(startPort) + "&" +
                "endPort=" + enc(endPort) + "&" +
                "date=" + enc(date) + "&" +
                "weeks=" + enc(weeks) + "&" +
                "isHub=" + enc(isHub) + "&" +
                "page=" + page;

        HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }


            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure the offline panel replaces the list and the pull animation is ended,
                // so the list does not stay in its refreshing state.
                notwork.setVisibility(View.VISIBLE);
                freightRateLv.setVisibility(View.GONE);
                loading.setVisibility(View.GONE);
                freightRateLv.onRefreshComplete();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loading.setVisibility(View.GONE);
                freightRateLv.setVisibility(View.VISIBLE);
                // The empty view is attached only once a response arrives, so "no results" is not
                // shown during the first load.
                listView.setEmptyView(emptyView);

                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // The body must be a JSON object with a "data" array. A missing field throws
                    // JSONException, which is handled in the catch below.
                    String list = jsonObject.getString("data");
                    Gson gson = new Gson();

                    List<FreightRate> rateList = gson.fromJson(list, new TypeToken<List<FreightRate>>() {
                    }.getType());
                    // A null parse result is replaced by an empty list, so the size checks below
                    // can run.
                    if (rateList == null) {
                        rateList = new ArrayList<>();
                    }


                    // Page 0 replaces the contents. Fewer than 10 rows means there is no second
                    // page, so only pulling down stays enabled. For example, 7 rows gives
                    // PULL_FROM_START, while 10 rows gives BOTH with currPage 1.
                    if (page == 0) {

                        if (rates != null && rates.size() > 0) {
                            rates.clear();
                        }

                        if (rateList.size() < 10) {
                            freightRateLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            freightRateLv.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        rates.addAll(rateList);
                        currPage = 1;

                        if (!isFirst) {
                            ToastUtils.toast("刷新成功");
                        }
                    } else {
                        // On a later page, fewer than 10 rows marks the last page: the rows are
                        // appended and footer pulling is turned off. A full page is appended and
                        // advances currPage, so page 1 with 10 rows sets currPage to 2.
                        if (rateList == null || rateList.size() < 10) {
                            ToastUtils.toast("已查找到全部运价");
                            rates.addAll(rateList);
                            adapter = new FreightRateAdapter(FreightRateResultActivity.this, rates);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            listView.setSelection(rates.size() - rateList.size()); //滚动条不要挪
                            freightRateLv.onRefreshComplete();
                            freightRateLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            rates.addAll(rateList);
                            currPage++;
                        }
                    }


                    // Every success rebuilds the adapter over rates and scrolls to the first new
                    // row. After appending 10 rows to 10, the selection is 10. For page 0 the
                    // sizes match, so the selection is 0.
                    adapter = new FreightRateAdapter(FreightRateResultActivity.this, rates);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    listView.setSelection(rates.size() - rateList.size()); //滚动条不要挪
                    freightRateLv.onRefreshComplete();

                } catch (JSONException e) {
                    // On a JSON error the list keeps its previous contents, the pull is ended and
                    // a load-failure toast is shown.
                    e.printStackTrace();
                    freightRateLv.onRefreshComplete();
                    ToastUtils.toast("加载失败");
                }

            }
        });
    }

}
