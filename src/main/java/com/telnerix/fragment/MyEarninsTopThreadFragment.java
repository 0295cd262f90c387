/*
 * Lists the user's upline rankings in a pull-to-refresh list: pulling down reloads page 0, pulling
 * up appends the next page. onActivityCreated finds the views and checks the network; online it
 * sends a first load of page 0 that swaps the loading panel for the list, offline it shows a
 * no-network panel whose button repeats the check. refreshData and loadMoteData both go through
 * getReceive, and each parsed response binds a new TopThreadAdapter, built with its flag set to
 * true, over the shared liMyEntrus list. currPage tracks the next page and returns to 1 after each
 * page-0 load.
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
import com.telnerix.adapter.TopThreadAdapter;
import com.telnerix.entities.Ranking;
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

public class MyEarninsTopThreadFragment extends Fragment implements View.OnClickListener {


    private View view;
    /**
     * Rows gathered from every page loaded so far; page 0 replaces them, later pages append, and
     * the adapter is rebuilt over this list each time.
     */
    private List<Ranking> liMyEntrus;
    /**
     * Page requested by the next pull-up; starts at 1 since the first load asks for page 0, and
     * only a full page of 10 or more moves it on.
     */
    private int currPage = 1;
    private LoadingDialog dialog;
    private PullToRefreshListView entruts_my_list;
    private TopThreadAdapter topThreadAdapter;
    private ListView listView;
    private LinearLayout loading;
    private View emptyView;
    private Button btn_notwork;
    private View notwork;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are not applied against a
        // container.
        view = inflater.inflate(R.layout.fragment_pull, null);
        return  view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initview();
        setOnClickListener();
    }

    private void initview() {
        liMyEntrus = new ArrayList<Ranking>();
        dialog = new LoadingDialog(getActivity());
        // These lookups depend on getView returning the inflated layout, which holds from
        // onActivityCreated onward.
        emptyView = getView().findViewById(R.id.emptyView);
        loading = (LinearLayout) getView().findViewById(R.id.loadingLl);
        entruts_my_list = (PullToRefreshListView) getView().findViewById(R.id.pullToRefreshLv);
        listView = entruts_my_list.getRefreshableView();
        // Starts with pulls in both directions; responses narrow it to pull-down when fewer rows
        // come back.
        entruts_my_list.setMode(PullToRefreshBase.Mode.BOTH);
        entruts_my_list.initSet();
        entruts_my_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The header shows on a pull-down and the footer on a pull-up; checking both
                // separately sends the matching request.
                if (entruts_my_list.isHeaderShown()) {
                    refreshData();
                }
                if (entruts_my_list.isFooterShown()) {
                    loadMoteData();
                }
            }
        });
        notwork=getView().findViewById(R.id.not_work);
        btn_notwork=(Button) getView().findViewById(R.id.btn_reload);

        // The first request is sent from here, before setOnClickListener runs; the reload button
        // is still wired afterwards either way.
        is_not_work();
    }
    /*
    * 首先判断网络是否有错误
    */
    public void is_not_work() {
        // Without a network no request goes out; the loading panel gives way to the no-network
        // panel.
        if (!WorkUtil.isNetworkAvailable(getActivity())) {
            notwork.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        } else {
            notwork.setVisibility(View.GONE);
            // isFirst true hides the dialog for this load and lets the success handler show the
            // list.
            getReceive(0, true);
        }
    }
    private void setOnClickListener() {
        btn_notwork.setOnClickListener(this);
    }

    protected void loadMoteData() {
        // Uses currPage, which the success handler leaves pointing past the last appended page.
        getReceive(currPage, false);
    }

    protected void refreshData() {
        // Pull-down reloads always ask for page 0 with isFirst false, so the dialog appears and a
        // success toast follows.
        getReceive(0, false);
    }
    private void getReceive( final  int page, final  boolean isFirst) {
        String url = "http://api.freight.example:9001/app/usershare/upline?uid="+ RongApp.selfId+"&page="+page;
        HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET,
                url, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // On the first load the loading panel already shows progress, so the
                        // dialog is skipped.
                        if (!isFirst) {
                            dialog.show();
                        }
                    }
                    @Override
                    public void onFailure(HttpException error, String message) {
                        dialog.dismiss();
                        // A failed request, whether a pull or the first load, swaps the list for
                        // the no-network panel until a reload succeeds as a first load.
                        notwork.setVisibility(View.VISIBLE);
                        entruts_my_list.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dialog.dismiss();
                        if (isFirst) {
                            loading.setVisibility(View.GONE);
                            entruts_my_list.setVisibility(View.VISIBLE);
                            // emptyView is attached once, on the first response, so a result with
                            // no rows shows that view.
                            listView.setEmptyView(emptyView);
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            String  result = jsonObject.getString("data");
                            Gson gson=new Gson();
                            // data is taken as text and parsed by Gson into Ranking objects; a
                            // JSON null yields null, swapped for an empty list so later size
                            // checks hold.
                            List<Ranking> liMyEntrus111 = gson.fromJson(result, new TypeToken<List<Ranking>>() {}.getType());
                            if (liMyEntrus111 == null) {
                                liMyEntrus111 = new ArrayList<Ranking>();
                            }

                            if (page == 0) {
                                if (liMyEntrus != null && liMyEntrus.size() > 0) {
                                    liMyEntrus.clear();
                                }
                                // With fewer than 4 rows on page 0 only pull-down stays enabled;
                                // for example 2 rows disable pull-up, 6 rows allow both.
                                if (liMyEntrus111.size() < 4) {
                                    entruts_my_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                } else {
                                    entruts_my_list.setMode(PullToRefreshBase.Mode.BOTH);
                                }
                                liMyEntrus.addAll(liMyEntrus111);
                                // Page 0 done, so a pull-up next requests page 1.
                                currPage = 1;
                                if (!isFirst) {
                                    ToastUtils.toast("刷新成功");
                                }
                            } else {
                                // A page of under 10 rows counts as the end: rows are appended, a
                                // toast says all were found, and pull-up is disabled; for example
                                // 4 rows from page 3 keep currPage at 3.
                                if (liMyEntrus111 == null || liMyEntrus111.size() < 10) {
                                    ToastUtils.toast("已查找到全部信息");
                                    liMyEntrus.addAll(liMyEntrus111);
                                    topThreadAdapter = new TopThreadAdapter(getActivity(), liMyEntrus,true);
                                    listView.setAdapter(topThreadAdapter);
                                    topThreadAdapter.notifyDataSetChanged();
                                    listView.setSelection(liMyEntrus.size() - liMyEntrus111.size());
                                    entruts_my_list.onRefreshComplete();
                                    entruts_my_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                } else {
                                    liMyEntrus.addAll(liMyEntrus111);
                                    // A full page advances; for example 10 rows from page 2 make
                                    // the next pull-up ask for page 3.
                                    currPage++;
                                }
                            }
                            topThreadAdapter = new TopThreadAdapter(getActivity(), liMyEntrus,true);
                            listView.setAdapter(topThreadAdapter);
                            topThreadAdapter.notifyDataSetChanged();
                            // Scrolls to the first newly added row; for example 30 rows after
                            // appending 10 select index 20, and a page-0 load selects index 0.
                            listView.setSelection(liMyEntrus.size() - liMyEntrus111.size());
                            // Closes the pull animation for every parsed response.
                            entruts_my_list.onRefreshComplete();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // On a parse error the pull animation is still closed so the list is
                            // not left refreshing, and a failure toast is shown.
                            entruts_my_list.onRefreshComplete();
                            ToastUtils.toast("加载失败");
                        }




                    }




                });





    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reload://网络异常页面
                // Repeats the network check; online, this reloads page 0 as a first load and
                // restores the list.
                is_not_work();
                break;
            default:
                break;
        }
    }
}
