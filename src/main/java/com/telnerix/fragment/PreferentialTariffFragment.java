/*
 * Shows a pull-to-refresh list of discounted freight rates for the agent linked to a user. Once
 * the activity exists, initializeView wires up the list and calls is_not_work. When the network is
 * up, that call fetches the user with detail, and a non-empty agent code in the response starts
 * the first rate search on page 0. Pulling down calls searchRate for page 0 and pulling up calls
 * it for currPage; each successful response merges into rates and rebuilds the adapter. The fields
 * currPage, rates and agentCode carry the paging state between these asynchronous callbacks.
 */
package com.telnerix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telnerix.R;
import com.telnerix.activity.FreightRateDetailActivity;
import com.telnerix.adapter.FreightRateAdapter;
import com.telnerix.entities.FreightRate;
import com.telnerix.entities.User;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.WorkUtil;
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
 * 优惠运价查询
 *
 * @ClassName: PreferentialTariffFragment
 */
public class PreferentialTariffFragment extends Fragment implements
        View.OnClickListener {

    private View view;
    private PullToRefreshListView freightRateLv;
    private LinearLayout loading;
    private View emptyView;
    private View notwork;
    private Button btn_notwork;
    private ListView listView;
    private FreightRateAdapter adapter;
    /**
     * Next page to request when pulling up. A page-0 response resets it to 1, and each load-more
     * page of ten or more rates adds one, so requests go 0, 1, 2 and so on.
     */
    private int currPage = 1;
    /**
     * Backing list for every adapter built here. It is created in initializeView before
     * is_not_work can start a request, and the callbacks rely on that.
     */
    private List<FreightRate> rates;
    /**
     * Null until detail succeeds with a user that has an agent code; both pull paths pass it into
     * the rate query.
     */
    private String agentCode;
    /**
     * Read from the hosting activity's intent extra "userId" and sent to the user lookup.
     */
    private String userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_pull, null);
        this.view.setDrawingCacheEnabled(false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreateView because initializeView also reads
        // views from the activity. It must run before setOnClickListener, which uses the reload
        // button that initializeView finds.
        initializeView();
        setOnClickListener();
    }

    private void initializeView() {
        loading = (LinearLayout) getView().findViewById(R.id.loadingLl);
        loading.setVisibility(View.GONE);
        userId = getActivity().getIntent().getStringExtra("userId");
        rates = new ArrayList<FreightRate>();
        emptyView = getActivity().findViewById(R.id.emptyView);
        freightRateLv = (PullToRefreshListView) getActivity().findViewById(
                R.id.pullToRefreshLv);
        // BOTH allows pull-down refresh and pull-up load-more; searchRate narrows this to
        // PULL_FROM_START once it expects no further pages.
        freightRateLv.setMode(PullToRefreshBase.Mode.BOTH);
        freightRateLv.initSet();
        listView = freightRateLv.getRefreshableView();
        freightRateLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The header and footer checks decide the direction: a pull from the top reloads
                // page 0, and a pull from the bottom requests currPage.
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
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // One is subtracted from the tapped position before the adapter lookup, so tapping
                // position 3 opens the rate at index 2. Its shipping price id is the only value
                // passed to the detail screen.
                FreightRate rate = (FreightRate) adapter.getItem(position - 1);
                Intent intent = new Intent(getActivity(),
                        FreightRateDetailActivity.class);
                intent.putExtra("code", rate.getShippingPriceId());
                startActivity(intent);
            }
        });
        notwork = getActivity().findViewById(R.id.not_work);
        btn_notwork = (Button) getActivity().findViewById(R.id.btn_reload);
        // Starts the first load straight away. Without a network it only shows the not-network
        // view, whose reload button calls is_not_work again.
        is_not_work();
    }

    private void setOnClickListener() {
        btn_notwork.setOnClickListener(this);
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

    public void is_not_work() {
        if (!WorkUtil.isNetworkAvailable(getActivity())) {
            notwork.setVisibility(View.VISIBLE);
        } else {
            notwork.setVisibility(View.GONE);
            detail(userId);
        }
    }

    protected void loadMoteData() {
        // isFirst is false, so the list visibility and empty view set by the first load are left
        // alone.
        searchRate(currPage, false, agentCode);
    }

    protected void refreshData() {
        // Page 0 replaces the accumulated rates instead of appending to them.
        searchRate(0, false, agentCode);
    }


    /**
     * 获取用户信息
     */
    private void detail(final String uid) {
        String url = "http://api.freight-portal.example:9001/app/user/getuser?uid=" + uid;
        final HttpUtils httpUtils = HttpUtilsTool.getInstance()
                .getHttpUtilsHasCache();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // On a transport failure the list is hidden and the not-network view is shown in
                // its place.
                notwork.setVisibility(View.VISIBLE);
                freightRateLv.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(arg0.result);
                    String status = jsonObject.getString("status");
                    // Only status "0" is handled; any other status leaves both views as they were,
                    // and no rate search starts.
                    if ("0".equals(status)) {
                        String data = jsonObject.getString("data");
                        User user = new Gson().fromJson(data, User.class);
                        agentCode = user.getAgentCode();
                        // Without an agent code no rate search is made, and the list is shown with
                        // its empty view instead.
                        if (agentCode != null && !"".equals(agentCode)) {
                            // isFirst true makes the rate callback reveal the list and attach the
                            // empty view.
                            searchRate(0, true, agentCode);
                        } else {
                            freightRateLv.setVisibility(View.VISIBLE);
                            listView.setEmptyView(emptyView);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body, or one lacking "status" or "data", is shown the same way
                    // as a network failure.
                    notwork.setVisibility(View.VISIBLE);
                    freightRateLv.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 获取优惠运价
     */
    private void searchRate(final int page, final boolean isFirst,
                            String agentCode) {
        // Every filter except agentCode, isCheap and page is sent empty.
        String url = "http://api.freight-portal.example:9001/app/shippingprice/app/list?"
                + "carrier=&startPort=&endPort=&date=&weeks=&isHub=&agentCode="
                + agentCode + "&isCheap=true&page=" + page;
        final HttpUtils httpUtils = HttpUtilsTool.getInstance()
                .getHttpUtilsHasCache();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                notwork.setVisibility(View.VISIBLE);
                freightRateLv.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                // Only the search started from detail reveals the list; refreshes and load-more
                // pages assume it is already visible.
                if (isFirst) {
                    freightRateLv.setVisibility(View.VISIBLE);
                    listView.setEmptyView(emptyView);
                }
                try {
                    JSONObject jsonObject = new JSONObject(arg0.result);
                    String data = jsonObject.getString("data");
                    List<FreightRate> list = new Gson().fromJson(data,
                            new TypeToken<List<FreightRate>>() {
                            }.getType());
                    if (list == null) {
                        list = new ArrayList<FreightRate>();
                    }
                    // Page 0 replaces the contents. With 7 rates returned, rates holds exactly
                    // those 7, currPage becomes 1, and pull-up is switched off because fewer than
                    // 10 came back.
                    if (page == 0) {
                        if (rates != null && rates.size() > 0) {
                            rates.clear();
                        }
                        if (list.size() < 10) {
                            freightRateLv
                                    .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            freightRateLv.setMode(PullToRefreshBase.Mode.BOTH);
                        }

                        rates.addAll(list);
                        currPage = 1;
                        if (!isFirst) {
                            ToastUtils.toast("刷新成功");
                        }
                    } else {
                        // A load-more page of 10 or more rates is appended and advances currPage.
                        // A shorter page is taken as the last one: it is appended, a toast is
                        // shown, and pull-up is turned off.
                        if (list != null && list.size() >= 10) {
                            rates.addAll(list);
                            currPage++;
                        } else {
                            // 查找到全部数据
                            ToastUtils.toast("已查找到全部运价");
                            rates.addAll(list);
                            adapter = new FreightRateAdapter(getActivity(),
                                    rates);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            listView.setSelection(rates.size() - list.size());
                            freightRateLv.onRefreshComplete();
                            freightRateLv
                                    .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }

                    }
                    // This block runs after both branches, so the adapter is rebuilt around rates
                    // on every parsed response. The selection lands on the first new row: 10 old
                    // rates plus 10 new gives index 10, while a page-0 load gives 0.
                    adapter = new FreightRateAdapter(getActivity(), rates);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    listView.setSelection(rates.size() - list.size());
                    freightRateLv.onRefreshComplete();
                } catch (JSONException e) {
                    // A parse failure keeps the current rates and adapter and only ends the
                    // refresh with a failure toast.
                    e.printStackTrace();
                    freightRateLv.onRefreshComplete();
                    ToastUtils.toast("加载失败");
                }
            }
        });
    }
}
