/*
 * Lists orders fetched page by page for RongApp.selfId in a pull-to-refresh list. On activity
 * creation it binds views, checks connectivity, and either shows a retry panel or loads page 0;
 * the retry button repeats that check. A pull from the top reloads page 0 and a pull from the
 * bottom loads currPage, both through search. The search callback merges results into the shared
 * orders list, rebuilds the adapter, moves the selection and adjusts the pull mode to allow or
 * stop further paging. Tapping a row opens PrimeOrderDetailActivity with that order's identifiers.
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
import com.telnerix.activity.PrimeOrderDetailActivity;
import com.telnerix.adapter.OrderAdapter;
import com.telnerix.entities.Order;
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

public class OrderFragment extends Fragment implements  View.OnClickListener{
    //布局文件
    private View view;
    private Button btn_notwork;
    private View notwork;
    private ListView listView;
    private View emptyView;
    private LinearLayout loading;
    private OrderAdapter adapter;
    /**
     * Page index requested by the next bottom pull; reset to 1 after each page-0 load and advanced
     * only when a later page brings at least 10 rows.
     */
    private int currPage=1;
    private LoadingDialog dialog;
    /**
     * Accumulated rows backing the adapter; the item click handler indexes into this list.
     */
    private List<Order> orders;
    private PullToRefreshListView my_entruts_list;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pull,null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initview();
        setOnClickListener();
    }

    private void initview() {
        orders = new ArrayList<Order>();
        dialog = new LoadingDialog(getActivity());
        emptyView = (View) getView().findViewById(R.id.emptyView);
        loading = (LinearLayout) getView().findViewById(R.id.loadingLl);
        my_entruts_list = (PullToRefreshListView) getView().findViewById(R.id.pullToRefreshLv);
        listView = my_entruts_list.getRefreshableView();
        // BOTH enables header refresh and footer load-more; search narrows this to PULL_FROM_START
        // once no more pages are expected.
        my_entruts_list.setMode(PullToRefreshBase.Mode.BOTH);
        my_entruts_list.initSet();
        my_entruts_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // One listener serves both directions, so whichever of header or footer is shown
                // decides between reload and next page.
                if(my_entruts_list.isHeaderShown()){
                    refreshData();
                }
                if(my_entruts_list.isFooterShown()){
                    loadMoteData();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getActivity(),PrimeOrderDetailActivity.class);
                // Subtracting one maps the list position onto the orders index, so position 1
                // reads orders.get(0).
                intent.putExtra("hblId", orders.get(position-1).getHbl());
                intent.putExtra("orderId",orders.get(position-1).getOrderCode());
                intent.putExtra("isordertype",orders.get(position-1).getOrderType());
                intent.putExtra("mbl",orders.get(position-1).getMbl());
                startActivity(intent);
            }
        });
        notwork = (View) getView().findViewById(R.id.not_work);
        btn_notwork = (Button) getView().findViewById(R.id.btn_reload);
        is_not_work();
    }

    /**
     * Runs at startup and from the retry button: with no network it shows the retry panel and
     * hides the loading layout instead of loading; otherwise it hides the panel and performs the
     * first load of page 0.
     */
    public void is_not_work() {
        if (!WorkUtil.isNetworkAvailable(getActivity())) {
            notwork.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        } else {
            notwork.setVisibility(View.GONE);
            search(0,true);
        }
    }
    private void setOnClickListener() {
        btn_notwork.setOnClickListener(this);
    }
    protected void loadMoteData() {
        search(currPage,false);
    }

    protected void refreshData() {
        search(0,false);
    }

    /**
     * page is the server page index, where 0 replaces the list; isFirst marks the initial load,
     * which uses the inline loading layout instead of the dialog and is the only call that reveals
     * the list and sets its empty view.
     */
    private void search(final int page,final boolean isFirst) {
        String url = "http://api.shipping.example:9001/app/saleorder/collectionlist?uid="+RongApp.selfId+"&page="+page;
        HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET,url,new RequestCallBack<String>() {

            public void onStart() {
                super.onStart();
                // Refreshes and page loads show the modal dialog, while the first load relies on
                // the loading layout.
                if(!isFirst){
                    dialog.show();
                }

            }
            @Override
            public void onFailure(HttpException error, String msg) {
                // Any failure, including a failed refresh, hides the list and shows the retry
                // panel; onRefreshComplete resets the pull header or footer.
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                notwork.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
                my_entruts_list.onRefreshComplete();
                my_entruts_list.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                if(isFirst){
                    loading.setVisibility(View.GONE);
                    my_entruts_list.setVisibility(View.VISIBLE);
                    listView.setEmptyView(emptyView);
                }
                try {
                    JSONObject jes = new JSONObject(responseInfo.result);
                    String string = jes.getString("data");
                    List<Order> temp = new Gson().fromJson(string, new TypeToken<List<Order>>() {}.getType());
                    // Gson yields null when data is JSON null, so the result is replaced by an
                    // empty list to keep the size checks below valid.
                    if(temp==null){
                        temp = new ArrayList<Order>();
                    }
                    // Page 0 replaces the contents: fewer than 4 rows (e.g. 3) keep only the top
                    // pull, otherwise BOTH; currPage goes to 1 so the next bottom pull asks for
                    // page 1.
                    if(page==0){
                        if(orders!=null&&orders.size()>0){
                            orders.clear();
                        }
                        if(temp.size()<4){
                            my_entruts_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }else{
                            my_entruts_list.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        orders.addAll(temp);
                        currPage=1;
                        if(!isFirst){
                            ToastUtils.toast("刷新成功");
                        }
                    }else{
                        // A later page with 10 or more rows is appended and currPage advances
                        // (page 1 with 10 rows makes it 2); a shorter page counts as the last, so
                        // it is appended, a toast reports that all orders were found, and the
                        // footer pull is turned off.
                        if(temp!=null&&(temp.size()>=10||isFirst)){
                            orders.addAll(temp);
                            currPage++;
                        }else{
                            ToastUtils.toast("已查找到全部订单");
                            orders.addAll(temp);
                            adapter = new OrderAdapter(getActivity(), orders);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            listView.setSelection(orders.size()-temp.size());
                            my_entruts_list.onRefreshComplete();
                            my_entruts_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }
                    // The adapter is recreated over the same list each time; selecting
                    // orders.size()-temp.size() jumps to the first new row, e.g. 10 old plus 6 new
                    // selects 10, and page 0 selects 0.
                    adapter = new OrderAdapter(getActivity(), orders);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    listView.setSelection(orders.size()-temp.size());
                    my_entruts_list.onRefreshComplete();
                } catch (JSONException e) {
                    e.printStackTrace();
                    my_entruts_list.onRefreshComplete();
                    ToastUtils.toast("加载失败");
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        // Only the retry button is registered with this listener, so any other id falls through to
        // default.
        switch (v.getId()) {
            case R.id.btn_reload:
                is_not_work();
                break;
            default:
                break;
        }
    }
}
