/*
 * Shows the signed-in user's grab quotes with status OFFERED in a pull-to-refresh list, and stops
 * paging once a response holds fewer than ten rows. The views are found through the activity in
 * onActivityCreated, where the pull and item-click listeners are wired and, if the network is up,
 * search loads page 0. A pull-down refresh repeats page 0 and a pull-up requests currPage. Gson
 * turns each response into Entrust objects that replace entrusts on page 0 or extend it otherwise,
 * and a new EntrustAdapter then rebinds the list. Tapping a row opens GrabGoodsDetailActivity.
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
import com.telnerix.RongApp;
import com.telnerix.activity.GrabGoodsDetailActivity;
import com.telnerix.adapter.EntrustAdapter;
import com.telnerix.entities.Entrust;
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
 * 状态为 OFFERED 的抢货报价列表
 */
public class GrabGoodsIngFragment extends Fragment implements View.OnClickListener{
    private PullToRefreshListView pullToRefreshLv;
    private ListView listView;
    /**
     * Data source for the adapter. It is recreated empty on each initializeView call and updated
     * by every successful search.
     */
    private List<Entrust> entrusts;
    private EntrustAdapter adapter;
    /**
     * Page requested by the next pull-up. Page 0 is the first, so a refresh resets this to 1 and
     * every page of ten rows increments it.
     */
    private int currPage = 1;
    private View emptyView,notwork;
    private Button btn_notwork;
    private LinearLayout loading;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment reaches its views through the activity instead
        // of this view.
        View view = inflater.inflate(R.layout.fragment_pull, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are found with getActivity().findViewById, which needs this fragment's layout
        // already attached to the activity, as it is by this callback.
        initializeView();
        setOnClickListener();
    }

    private void initializeView() {
        loading=(LinearLayout)getActivity().findViewById(R.id.loadingLl);
        emptyView=getActivity().findViewById(R.id.emptyView);
        pullToRefreshLv = (PullToRefreshListView) getActivity().findViewById(R.id.pullToRefreshLv);
        // BOTH keeps refresh and load-more active until a page of fewer than ten rows switches to
        // PULL_FROM_START.
        pullToRefreshLv.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshLv.initSet();
        entrusts=new ArrayList<>();
        listView = pullToRefreshLv.getRefreshableView();
         pullToRefreshLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Header shown means a refresh from page 0; footer shown means the next page.
                if (pullToRefreshLv.isHeaderShown()) {
                    refreshData();
                }
                if (pullToRefreshLv.isFooterShown()) {
                    loadMoteData();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // List position minus one gives the adapter index, so the first entry sits at
                // position 1.
                Entrust entrust = (Entrust) adapter.getItem(position - 1);
                Intent intent = new Intent(getActivity(),
                        GrabGoodsDetailActivity.class);
                intent.putExtra("code", entrust.getShipmentId());
                intent.putExtra("grabQuotedId", entrust.getGrabQuotedId());
                // This list sends only the shipment id, the quote id and the value 2 under "not".
                intent.putExtra("not", 2);
                startActivity(intent);
            }
        });
        notwork=getActivity().findViewById(R.id.not_work);
        btn_notwork=(Button)getActivity().findViewById(R.id.btn_reload);
        // The last step is the network check, which also starts the first load when online.
        is_not_work();
    }
    public void is_not_work(){
        // With no network, the reload panel replaces the spinner and nothing is requested.
        // Otherwise the panel is hidden and page 0 loads with isFirst true, so no refresh toast
        // shows.
        if (!WorkUtil.isNetworkAvailable(getActivity())) {
            notwork.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        } else {
            notwork.setVisibility(View.GONE);
            search(0,true);
        }
    }
    private void setOnClickListener(){
        btn_notwork.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_reload:
                // The reload button reruns the whole setup, including a fresh empty entrusts list,
                // the network check and the first load.
                initializeView();
                break;
            default:
                break;
        }
    }
    protected void loadMoteData() {
        search(currPage,false);
    }
    protected void refreshData() {
        search(0,false);
    }

    /**
     * isFirst marks the initial load, whose page-0 success shows no refresh toast. page is final
     * so the callback can use it.
     */
    private void search(final int page,boolean isFirst) {
        String  url = "http://app.freight.example:9001/app/grabquoted/list?uid=" + RongApp.selfId + "&status=OFFERED&page="+page;
        HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On failure the list and spinner give way to the reload panel, and the pull
                // animation is ended so another pull works.
                notwork.setVisibility(View.VISIBLE);
                pullToRefreshLv.setVisibility(View.GONE);
                loading.setVisibility(View.GONE);
                pullToRefreshLv.onRefreshComplete();
            }

            @Override
            public void onSuccess(ResponseInfo<String> result) {
                loading.setVisibility(View.GONE);
                pullToRefreshLv.setVisibility(View.VISIBLE);
                listView.setEmptyView(emptyView);
                try {
                    // If the response lacks data, JSONException is thrown and handled by the catch
                    // with a failure toast.
                    String data=new JSONObject(result.result).getString("data");
                    Gson gson =new Gson();
                    List<Entrust> entrusts1=gson.fromJson(data,new TypeToken<List<Entrust>>(){}.getType());
                    // A JSON null data value gives a null list from Gson, so it is replaced with
                    // an empty one before the size checks.
                    if(entrusts1==null){
                        entrusts1=new ArrayList<Entrust>();
                    }
                    if(page==0){
                        if(entrusts!=null&&entrusts.size()>0){
                            entrusts.clear();
                        }
                        // A first page under ten rows disables pull-up. For example, 3 rows gives
                        // PULL_FROM_START and 10 rows keeps BOTH.
                        if(entrusts1.size()<10){
                            pullToRefreshLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }else{
                            pullToRefreshLv.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        entrusts.addAll(entrusts1);
                        // After a refresh the next pull-up requests page 1.
                        currPage=1;
                        if(!isFirst) {
                            ToastUtils.toast("刷新成功");
                        }
                       }else{
                        // A page of ten or more is appended and moves currPage on; for example, 2
                        // becomes 3.
                        if(entrusts1!=null&&entrusts1.size()>=10){
                            entrusts.addAll(entrusts1);
                            currPage++;
                        }else{
                            // Fewer than ten rows ends paging: the rows are added, the list is
                            // rebound, pull-up is turned off and currPage is left as is.
                            ToastUtils.toast("已加载全部信息");
                            entrusts.addAll(entrusts1);
                            adapter = new EntrustAdapter(getActivity(),
                                    entrusts, false,1);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            listView.setSelection(entrusts.size()-entrusts1.size());
                            pullToRefreshLv.onRefreshComplete();
                            pullToRefreshLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }
                    // All successful responses finish by binding a new adapter over entrusts.
                    adapter = new EntrustAdapter(getActivity(),
                            entrusts, false,1);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // This selects the first newly added row. For example, 20 old rows and 6 new
                    // ones give 26 - 6 = 20; on a refresh the sizes are equal, giving 0.
                    listView.setSelection(entrusts.size()-entrusts1.size());
                    pullToRefreshLv.onRefreshComplete();
                } catch (JSONException e) {
                    e.printStackTrace();
                    pullToRefreshLv.onRefreshComplete();
                    ToastUtils.toast("加载失败");
                }
            }
        });
    }
}
