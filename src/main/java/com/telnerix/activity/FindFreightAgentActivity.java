/*
 * Shows a searchable, paged list of freight agent companies loaded from a server, and opens a
 * detail screen for the row the user taps. onCreate binds the views, and initializeView ends in
 * is_not_work, which either shows the no-network view or sends the first request. Every request
 * goes through search, which sends a GET with the current keywords and a page number. A page 0
 * response replaces the shared companies list, and any later page is appended to it. The keywords
 * and currPage fields carry state between the search box, pull-down refresh and pull-up load-more,
 * and the pull mode is narrowed to stop load-more once a short page arrives.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.adapter.FreightAgentAdapter;
import com.telnerix.entities.FreightAgent;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.WorkUtil;
import com.telnerix.utils.sortlist.ClearEditText;
import com.telnerix.widget.LoadingDialog;
import com.telnerix.widget.SlidingMenu;
import com.telnerix.widget.pull.PullToRefreshBase;
import com.telnerix.widget.pull.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找货代
 */
public class FindFreightAgentActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout      mTitleLeftRL;
    private PullToRefreshListView       freightAgentLv;
    private LoadingDialog dialog ;

    private TextView                    titleTv;
    private View                        searchIv;
    private ClearEditText               clearEt;
    /**
     * Backs the adapter: page 0 responses clear and refill it, and later pages are appended to it.
     */
    private List<FreightAgent>          companies;     //货代公司集合
    private FreightAgentAdapter         adapter;
    private LinearLayout                loading ;       //正在加载数据的提示
    private View                        notwork ;       //没有可用网络的提示图
    private Button btn_notwork;
    private ListView                    listView;
    private View                        emptyView;
    /**
     * Holds the last submitted term, so refresh and load-more reuse the same filter; on first
     * entry it is empty and the request carries an empty name.
     */
    private String                      keywords = "";     //输入框搜索词汇
    /**
     * Page number the next load-more asks for; it is reset to 1 after any page 0 load and raised
     * by one after each page of 10 or more results, e.g. 1 to 2 to 3.
     */
    private int currPage = 1;
    private SlidingMenu slideMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_freight_agent);
        // initializeView ends by calling is_not_work, so the first request is already sent before
        // the button listeners below are registered.
        initializeView();//初始化控件
        setOnClickListener();//设置按钮点击监听
    }

    private void initializeView() {
        slideMenu = (SlidingMenu) findViewById(R.id.slideMenu);
        dialog = new LoadingDialog(this);
        companies = new ArrayList<>();
        mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("找货代");

        loading = (LinearLayout) findViewById(R.id.loadingLl);

        searchIv = findViewById(R.id.searchIv);
        clearEt = (ClearEditText) findViewById(R.id.clearEt);

        //搜索框输入文字监听事件
        clearEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Matches the keyboard's search action or a hardware Enter key; event can be null
                // for IME actions, hence the null check, and returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    keywords = v.getText().toString().trim();
                    // isFirst true means no loading dialog, and on success the list is made
                    // visible again and bound to the empty view.
                    search(0, keywords, true);
                    return true;
                }
                return false;
            }
        });
        emptyView = findViewById(R.id.emptyView);
        freightAgentLv = (PullToRefreshListView) findViewById(R.id.freightAgentLv);

        // BOTH allows pull-down refresh and pull-up load-more until a response narrows it to
        // PULL_FROM_START.
        freightAgentLv.setMode(PullToRefreshBase.Mode.BOTH);//设置ListView为下拉刷新和上拉加载模式
        freightAgentLv.initSet();
        listView = freightAgentLv.getRefreshableView();//得到 ListView

        //设置下拉刷新和上拉加载时触发的函数
        freightAgentLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The header branch restarts from page 0 and the footer branch asks for currPage;
                // both pass isFirst false, so the loading dialog is shown.
                if (freightAgentLv.isHeaderShown()){
                    refreshData();
                }
                if(freightAgentLv.isFooterShown()){
                    loadMoteData();
                }
            }
        });

        //ListView每一项的监听的点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The list position runs one ahead of the adapter index, so tapping position 1
                // opens the agent at index 0; only its code is passed to the detail screen.
                FreightAgent agent = (FreightAgent) adapter.getItem(position - 1);
                Intent intent = new Intent(FindFreightAgentActivity.this,FreightAgentDetailActivity.class);
                intent.putExtra("code",agent.getCode());
                startActivity(intent);
            }

        });

        //网络错误的提示
        notwork = findViewById(R.id.not_work);
        btn_notwork = (Button)findViewById(R.id.btn_reload);
        // Sends the initial load, or shows the no-network view, before onCreate returns.
        is_not_work();

    }

    /**
     * 设置非网络状态下的提示页面
     */
    public void is_not_work() {
        // When offline the loading hint is hidden as well, so only the no-network view is left on
        // screen.
        boolean isNetworkAvailable = WorkUtil.isNetworkAvailable(this);
        if(!isNetworkAvailable){
            //检测没有网络
            notwork.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        }else{
            //2.页面起步
            notwork.setVisibility(View.GONE);
            // Starts a page 0 load with the current keywords, which are empty on first entry and
            // hold the last submitted term after a reload.
            search(0,keywords,true);

        }
    }

    /**
     * Public with a View parameter, the signature a layout's onClick attribute expects; it opens
     * or closes the sliding menu.
     */
    public void toggle(View v){
        slideMenu.toggle();
    }

    /**
     * 所有按钮设置点击监听
     */
    private void setOnClickListener() {
        mTitleLeftRL.setOnClickListener(this);
        searchIv.setOnClickListener(this);
        btn_notwork.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the sliding menu to measure and lay out again each time the screen returns to the
        // foreground.
        slideMenu.requestLayout();;
    }

    /**
     * 按钮点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mTitleLeftRL:
                finish();
                break;
            case R.id.searchIv:
                //执行搜索
                keywords = clearEt.getText().toString().trim();
                search(0,keywords,true);
                break;
            case R.id.btn_reload:
                // Re-checks connectivity; if a request follows and succeeds, the isFirst path
                // makes the list visible again after onFailure hid it.
                is_not_work();
                break;
        }
    }

    /**
     * 上拉加载时调用的方法
     */
    protected void loadMoteData() {
        // Requests currPage, which the success handler raises only after a full page.
        search(currPage,keywords,false);
    }

    /**
     * 下拉刷新时调用的方法
     */
    protected void refreshData() {
        // Reloads page 0 with the current keywords and replaces the whole list.
        search(0,keywords,false);
    }

    /**
     * 获取数据
     * @param page
     * @param keywords
     * @param isFirst
     */
    private void search(final int page, String keywords, final boolean isFirst) {

        // If encoding fails, str stays empty and the request carries an empty name.
        String str = "";
        try {
            str = URLEncoder.encode(keywords, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Carries the encoded term as name plus the page number; the success handler treats page 0
        // as the first page.
        String URL = "http://app.freight-host.example:9001/app/directorshipagent/list?name=" + str + "&page=" + page;

        HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET,
                URL, new RequestCallBack<String>() {
                    /**
                     * 在请求开始时自定义操作
                     */
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The first load and explicit searches rely on the inline loading hint
                        // instead of the dialog.
                        if (!isFirst) {
                            dialog.show();
                        }
                    }

                    /**
                     * 请求失败时调用此方法
                     * @param e
                     * @param s
                     */
                    @Override
                    public void onFailure(HttpException e, String s) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Any failed request swaps the list for the no-network view, whose reload
                        // button retries.
                        notwork.setVisibility(View.VISIBLE);
                        freightAgentLv.setVisibility(View.GONE);

                    }

                    /**
                     * 请求成功调用此方法
                     * @param responseInfo
                     */
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if(isFirst){
                            loading.setVisibility(View.GONE);
                            freightAgentLv.setVisibility(View.VISIBLE);
                            listView.setEmptyView(emptyView);//绑定空页面
                        }

                        try {
                            JSONObject object = new JSONObject(responseInfo.result);
                            // getString throws JSONException when data is absent, which lands in
                            // the catch below before any list is touched.
                            String data = object.getString("data");//得到data里面的json格式数据


                            //使用Gson--》Json转为列表传递
                            List<FreightAgent> list = new Gson().fromJson(data,
                                    new TypeToken<List<FreightAgent>>(){}.getType());
                            // Gson yields null for a JSON null, so an empty list is used to keep
                            // the size checks below valid.
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            if(page == 0){
                                //设置模式
                                if (companies != null && companies.size() > 0) {
                                    companies.clear();
                                }
                                // A first page with fewer than 4 items turns off pull-up: 3
                                // results give PULL_FROM_START, while 12 keep BOTH.
                                if(list.size() < 4){
                                    freightAgentLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }else{
                                    freightAgentLv.setMode(PullToRefreshBase.Mode.BOTH);
                                }

                                companies.addAll(list);
                                // The next load-more then asks for page 1.
                                currPage = 1;
                                if(!isFirst){
                                    ToastUtils.toast("刷新成功");
                                }
                            }else{
                                // 10 or more results count as a full page, so paging continues:
                                // with currPage 1, 10 results are appended and currPage becomes 2,
                                // while 7 results are appended, the all-found toast shows and
                                // pull-up is turned off.
                                if(list != null && list.size() >= 10){
                                    companies.addAll(list);
                                    currPage++;
                                }else{
                                    ToastUtils.toast("已查找到全部货代公司");
                                    companies.addAll(list);

                                    adapter = new FreightAgentAdapter(FindFreightAgentActivity.this,companies);
                                    listView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                    listView.setSelection(companies.size() - list.size());

                                    freightAgentLv.onRefreshComplete();
                                    freightAgentLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                                }

                            }

                            //适配器
                            adapter = new FreightAgentAdapter(FindFreightAgentActivity.this, companies);
                            listView.setAdapter(adapter);

                            adapter.notifyDataSetChanged();

                            //设置ListView的当前选项
                            listView.setSelection(companies.size() - list.size());
                            // Ends the header or footer animation so that another pull can start.
                            freightAgentLv.onRefreshComplete();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The indicator is still stopped on a malformed body, and the list
                            // keeps its previous contents.
                            freightAgentLv.onRefreshComplete();
                            ToastUtils.toast("数据加载失败");
                        }


                    }
                });
    }

}
