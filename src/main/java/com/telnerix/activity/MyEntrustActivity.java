/*
 * Shows the signed-in user's bookings. Depending on RongApp.role, they appear either as a paged
 * pull-to-refresh list or as a frame holding one of two switchable fragments. initializeView wires
 * the views, adds the first fragment and sets up the refresh and row-click listeners, then
 * is_not_work checks connectivity and starts the first getReceive(0, true). Pull-down goes through
 * refreshData (page 0) and pull-up through loadMoteData (currPage). Both paths end in the same
 * onSuccess callback, which updates liMyEntrus, currPage, the adapter and the pull mode. Tapping a
 * row opens MyEntrustDetailActivity with that row's BookingCode.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.adapter.MyEntrusAdapter;
import com.telnerix.entities.MyEntrus;
import com.telnerix.fragment.EntrusMySelfFragment;
import com.telnerix.fragment.MySelfEntrusFragment;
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

public class MyEntrustActivity extends BaseFragmentActivity implements View.OnClickListener {

    private Button btn_notwork;
    //我的委托
    private RadioButton radio_i_entrust;
    //我的被委托
    private RadioButton radio_entrust_i;
    private RelativeLayout mTitleLeftRL;
    private TextView titleTv;
    private PullToRefreshListView my_entruts_list;
    /**
     * Rows currently shown; page 0 replaces them, later pages append, and a fresh adapter is built
     * around this same list after every successful response.
     */
    private List<MyEntrus> liMyEntrus;
    private MyEntrusAdapter myEntrusAdapter;
    private ListView listView;
    private View notwork;
    private LinearLayout loading;
    private View emptyView;
    /**
     * Page number the next pull-up asks for; set to 1 after a page 0 load and raised by one after
     * each full page of 10 or more rows.
     */
    private int currPage = 1;
    private LoadingDialog dialog;

    private LinearLayout linear_entrust;
    private MySelfEntrusFragment mySelfEntrusFragment;
    private EntrusMySelfFragment entrusMySelfFragment;
    /**
     * Assigned in initializeView and used by onClick, so onClick depends on initializeView having
     * run first.
     */
    private FragmentManager fragmentManager;
    /**
     * Reassigned at the start of every onClick, so it only ever holds the latest transaction.
     */
    private FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_entrust);
        initializeView();
        setOnClickListener();
    }

    private void initializeView() {
        dialog = new LoadingDialog(this);
        loading = (LinearLayout) findViewById(R.id.loadingLl);
        emptyView = findViewById(R.id.emptyView);
        radio_i_entrust = (RadioButton) findViewById(R.id.radio_i_entrust);
        radio_entrust_i = (RadioButton) findViewById(R.id.radio_entrust_i);
        mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
        linear_entrust = (LinearLayout) findViewById(R.id.linear_entrust);
        titleTv = (TextView) findViewById(R.id.titleTv);
        my_entruts_list = (PullToRefreshListView) findViewById(R.id.me_entruts_list);
        titleTv.setText("我的委托");

        mySelfEntrusFragment = new MySelfEntrusFragment();
        entrusMySelfFragment = new EntrusMySelfFragment();
        // The fragment was created on the line above, so isAdded is false here; this branch always
        // runs, which adds the first fragment and sets fragmentManager for onClick.
        if (!mySelfEntrusFragment.isAdded()) {
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.FrameEntrust, mySelfEntrusFragment);
            fragmentTransaction.commit();
        }
       
         // SHIPPER sees the pulled list and SHIPPINGAGENT sees the fragment frame; any other role
         // leaves both views as the layout defines them.
         if ("SHIPPER".equals(RongApp.role)){
             my_entruts_list.setVisibility(View.VISIBLE);
             linear_entrust.setVisibility(View.GONE);
         }else if ("SHIPPINGAGENT".equals(RongApp.role)){
             linear_entrust.setVisibility(View.VISIBLE);
             my_entruts_list.setVisibility(View.GONE);
         }
        liMyEntrus = new ArrayList<>();
        listView = my_entruts_list.getRefreshableView();
        // BOTH enables pull-down and pull-up; onSuccess narrows this to PULL_FROM_START once no
        // further pages are expected.
        my_entruts_list.setMode(PullToRefreshBase.Mode.BOTH);
        my_entruts_list.initSet();
        my_entruts_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // One listener serves both directions: a visible header means pull-down refresh, a
                // visible footer means pull-up load.
                if (my_entruts_list.isHeaderShown()) {
                    refreshData();
                }
                if (my_entruts_list.isFooterShown()) {
                    loadMoteData();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position - 1 offset assumes the ListView holds one header row before the
                // data, so a tap at position 1 reads item 0.
                MyEntrus information = (MyEntrus) myEntrusAdapter.getItem(position - 1);
                Intent intent = new Intent(MyEntrustActivity.this, MyEntrustDetailActivity.class);
                intent.putExtra("BookingCode", information.getBookingCode());
                startActivity(intent);
            }
        });
        notwork = findViewById(R.id.not_work);
        btn_notwork = (Button) findViewById(R.id.btn_reload);
        // Runs last, so notwork and loading are already bound when it shows or hides them.
        is_not_work();
    }

    /**
     * Used at start-up and by the reload button. Without network it shows the not_work view and
     * hides the loading layout. With network it hides not_work and loads page 0 with isFirst true,
     * which skips the dialog and swaps the loading layout for the list on success.
     */
    public void is_not_work() {
        if (!WorkUtil.isNetworkAvailable(this)) {
            notwork.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        } else {
            notwork.setVisibility(View.GONE);
            getReceive(0, true);
        }
    }

    /**
     * Asks for currPage, which is 1 right after any page 0 load.
     */
    protected void loadMoteData() {
        getReceive(currPage, false);
    }

    /**
     * Reloads page 0 with isFirst false, so the dialog shows and a toast confirms success.
     */
    protected void refreshData() {
        getReceive(0, false);
    }

    /**
     * Page 0 rebuilds the list from scratch and any other page appends to it. isFirst marks only
     * the initial load from is_not_work and decides between the dialog and the loading layout.
     */
    private void getReceive(final int page, final boolean isFirst) {
        // The query uses RongApp.selfId and RongApp.user's shipping agent id, so RongApp.user must
        // be set before this screen loads.
        String url = "http://api.freight-app.example:9001/app/booking/list?uid=" + RongApp.selfId + "&agentCode=" +
                RongApp.user.getShippingAgentId() + "&selectType=SEND&page=" + page;
        HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET,
                url, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The dialog is only for user-triggered loads; the first load relies on
                        // the loading layout instead.
                        if (!isFirst) {
                            dialog.show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String message) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // On failure the not_work view replaces the list so the reload button can
                        // retry. onRefreshComplete resets the pull header or footer.
                        notwork.setVisibility(View.VISIBLE);
                        my_entruts_list.setVisibility(View.GONE);
                        my_entruts_list.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (isFirst) {
                            loading.setVisibility(View.GONE);
                            // Agents keep the list hidden because their content lives in the
                            // fragments.
                            if (!"SHIPPINGAGENT".equals(RongApp.role)) {
                                my_entruts_list.setVisibility(View.VISIBLE);
                            }
                            listView.setEmptyView(emptyView);
                        }

                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String data = json.getString("data");
                            // The data field is parsed as an array of MyEntrus; a null result
                            // becomes an empty list so the size checks below work.
                            List<MyEntrus> list = new Gson().fromJson(data, new TypeToken<List<MyEntrus>>() {
                            }.getType());
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            if (page == 0) {
                                if (liMyEntrus != null && liMyEntrus.size() > 0) {
                                    liMyEntrus.clear();
                                }
                                // A first page with fewer than 4 rows turns pull-up off: for
                                // example, 3 rows gives PULL_FROM_START, while 4 or more gives
                                // BOTH.
                                if (list.size() < 4) {
                                    my_entruts_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                } else {
                                    my_entruts_list.setMode(PullToRefreshBase.Mode.BOTH);
                                }
                                liMyEntrus.addAll(list);
                                currPage = 1;

                                if (!isFirst) {
                                    ToastUtils.toast("刷新成功");
                                }
                            } else {
                                // A page of 10 or more rows counts as full: it is appended and
                                // currPage moves, e.g. from 1 to 2. A shorter page counts as the
                                // last one, so it is appended with a toast and pull-up is switched
                                // off.
                                if (list != null && list.size() >= 10) {

                                    liMyEntrus.addAll(list);
                                    currPage++;
                                } else {
                                    ToastUtils.toast("已查找到全部委托信息");
                                    liMyEntrus.addAll(list);
                                    myEntrusAdapter = new MyEntrusAdapter(MyEntrustActivity.this, liMyEntrus);
                                    listView.setAdapter(myEntrusAdapter);
                                    myEntrusAdapter.notifyDataSetChanged();
                                    listView.setSelection(liMyEntrus.size() - list.size());
                                    my_entruts_list.onRefreshComplete();
                                    my_entruts_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                            }
                            // The selection scrolls to the first row of the newest batch: for
                            // example, 10 old rows plus 10 new ones gives position 10, and page 0
                            // gives position 0.
                            myEntrusAdapter = new MyEntrusAdapter(MyEntrustActivity.this, liMyEntrus);
                            listView.setAdapter(myEntrusAdapter);
                            myEntrusAdapter.notifyDataSetChanged();
                            listView.setSelection(liMyEntrus.size() - list.size());
                            my_entruts_list.onRefreshComplete();
                        } catch (JSONException e) {
                            // A malformed response only ends the refresh and shows a toast;
                            // liMyEntrus keeps its previous rows.
                            e.printStackTrace();
                            my_entruts_list.onRefreshComplete();
                            ToastUtils.toast("数据加载失败");
                        }
                    }
                });
    }

    private void setOnClickListener() {
        btn_notwork.setOnClickListener(this);
        mTitleLeftRL.setOnClickListener(this);
        radio_i_entrust.setOnClickListener(this);
        radio_entrust_i.setOnClickListener(this);
    }

    /**
     * Back finishes this screen. If the launching intent carried back=1, it also reopens
     * HomeMainActivity with CLEAR_TOP and back=101, then passes the key on to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            int i = getIntent().getIntExtra("back", 0);
            if (1 == i) {
                Intent intent = new Intent(MyEntrustActivity.this, HomeMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("back", 101);
                startActivity(intent);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // A transaction is begun on every click and committed after the switch, whichever branch
        // ran. The radio buttons replace the FrameEntrust content with their fragment unless that
        // fragment is already added.
        fragmentTransaction = fragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.btn_reload:
                is_not_work();
                break;
            case R.id.mTitleLeftRL:
                finish();
                // Same return path as the back key: back=1 from the launcher leads to
                // HomeMainActivity with back=101.
                int i = getIntent().getIntExtra("back", 0);
                if (1 == i) {
                    Intent intent = new Intent(MyEntrustActivity.this, HomeMainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("back", 101);
                    startActivity(intent);
                }
                break;
            case R.id.radio_i_entrust:
                if (!mySelfEntrusFragment.isAdded()) {
                    fragmentTransaction.replace(R.id.FrameEntrust, mySelfEntrusFragment);
                }
                break;
            case R.id.radio_entrust_i:
                if (!entrusMySelfFragment.isAdded()) {
                    fragmentTransaction.replace(R.id.FrameEntrust, entrusMySelfFragment);
                }
                break;
        }
        fragmentTransaction.commit();
    }
}
