/*
 * Lists freight owner companies from a server with keyword search, pull-down refresh and pull-up
 * paging, and opens a detail screen for a tapped row. initializeView binds the widgets, registers
 * the editor, refresh and item listeners, and finishes with is_not_work, which either shows the
 * no-network view or sends the first request. search sends every request, and its success callback
 * rebuilds the owners list for page 0 or appends to it for later pages, updating currPage and the
 * pull mode. The keywords and currPage fields let refresh and load-more repeat the last search.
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
import com.telnerix.adapter.FreightOwnerAdapter;
import com.telnerix.entities.FreightOwner;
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
 * 找货主
 */
public class FindFreightOwnerActivity extends BaseActivity implements View.OnClickListener {


    private RelativeLayout              mTitleLeftRL;
    /**
     * Pull-to-refresh container from the shared layout; its mode decides whether pull-up load-more
     * is offered.
     */
    private PullToRefreshListView       freightAgentLv;
    private LoadingDialog dialog ;

    private TextView                    titleTv;
    private View                        searchIv;
    private ClearEditText               clearEt;
    /**
     * Data behind the adapter: cleared and refilled on page 0 responses, and extended on later
     * pages.
     */
    private List<FreightOwner>          owners;
    private FreightOwnerAdapter         adapter;
    private LinearLayout                loading ;       //正在加载数据的提示
    private View                        notwork ;       //没有可用网络的提示图
    private Button                      btn_notwork;
    private ListView                    listView;
    private View                        emptyView;
    /**
     * Last submitted search term, reused by refresh and load-more; it starts empty.
     */
    private String                      keywords = "";
    /**
     * Next page requested by load-more: set to 1 after a page 0 response and incremented after
     * each page of at least 10 owners.
     */
    private int currPage = 1;
    private SlidingMenu slideMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout as the agent screen; the title set in initializeView tells the two
        // apart.
        setContentView(R.layout.activity_find_freight_agent);
        initializeView();
        setOnClickListener();
    }

    private void initializeView() {
        slideMenu = (SlidingMenu) findViewById(R.id.slideMenu);
        dialog = new LoadingDialog(this);
        owners = new ArrayList<>();
        mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("找货主");

        loading = (LinearLayout) findViewById(R.id.loadingLl);

        searchIv = findViewById(R.id.searchIv);
        clearEt = (ClearEditText) findViewById(R.id.clearEt);

        //搜索框输入文字监听事件
        clearEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the IME search action or an Enter key event triggers a search; the event
                // may be null for IME actions, so it is checked first.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    keywords = v.getText().toString().trim();
                    search(0,keywords,true);
                    return true;
                }
                return false;
            }
        });

        emptyView = findViewById(R.id.emptyView);
        freightAgentLv = (PullToRefreshListView) findViewById(R.id.freightAgentLv);

        // Both pull directions start enabled; responses may later limit this to pull-down only.
        freightAgentLv.setMode(PullToRefreshBase.Mode.BOTH);
        freightAgentLv.initSet();
        listView = freightAgentLv.getRefreshableView();

        //设置下拉刷新和上拉加载时触发的函数
        freightAgentLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads page 0 and pull-up requests currPage, both with the loading
                // dialog.
                if (freightAgentLv.isHeaderShown()){
                    refreshData();
                }
                if(freightAgentLv.isFooterShown()){
                    loadMoteData();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // One is subtracted because list positions run one ahead of adapter indexes, e.g.
                // position 3 opens owners element 2; the owner's code goes to the detail screen.
                FreightOwner owner = (FreightOwner) adapter.getItem(position - 1);
                Intent intent = new Intent(FindFreightOwnerActivity.this,FreightOwnerDetailActivity.class);
                intent.putExtra("code",owner.getCode());
                startActivity(intent);
            }

        });

        //网络错误的提示
        notwork = findViewById(R.id.not_work);
        btn_notwork = (Button)findViewById(R.id.btn_reload);
        // Sends the first request, or shows the no-network view, as the last step of setup.
        is_not_work();

    }

    /**
     * 设置非网络状态下的提示页面
     */
    public void is_not_work() {
        // Without a connection no request is made and the loading hint is replaced by the
        // no-network view.
        boolean isNetworkAvailable = WorkUtil.isNetworkAvailable(this);
        if(!isNetworkAvailable){
            //检测没有网络
            notwork.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        }else{
            //2.页面起步
            notwork.setVisibility(View.GONE);
            // Page 0 with isFirst true: no dialog, and on success the list is shown and bound to
            // its empty view.
            search(0, keywords, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-requests layout of the sliding menu whenever the screen is resumed.
        slideMenu.requestLayout();
    }

    /**
     * Its View parameter matches what a layout's onClick attribute calls; it toggles the sliding
     * menu.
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
                // Reload runs initializeView again: a new dialog and an empty owners list are
                // created, the listeners are registered again, and is_not_work decides whether to
                // request page 0.
                initializeView();
                break;
        }
    }

    protected void loadMoteData() {
        // Pull-up asks for currPage, which only grows after a full page.
        search(currPage,keywords,false);
    }

    protected void refreshData() {
        // Pull-down restarts at page 0 with the same keywords.
        search(0,keywords,false);
    }

    private void search(final int page, String keywords, final boolean isFirst) {

        // str stays empty if encoding throws, so the name parameter is sent blank.
        String str = "";
        try {
            str = URLEncoder.encode(keywords, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // GET query with the encoded term as name and the page number; page 0 is handled as the
        // first page.
        String URL = "http://app.freight-host.example:9001/app/directorshipper/list?name=" + str + "&page=" + page;
        HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET,
                URL, new RequestCallBack<String>() {
                    /**
                     * 在请求开始时自定义操作
                     */
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Pull gestures show the dialog; the first load and explicit searches use
                        // the inline loading hint.
                        if (!isFirst) {
                            dialog.show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // A failed request hides the list and shows the no-network view with its
                        // reload button.
                        notwork.setVisibility(View.VISIBLE);
                        freightAgentLv.setVisibility(View.GONE);

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Only first loads and explicit searches hide the loading hint and reveal
                        // the list.
                        if(isFirst){
                            loading.setVisibility(View.GONE);
                            freightAgentLv.setVisibility(View.VISIBLE);
                            listView.setEmptyView(emptyView);
                        }

                        try {
                            JSONObject object = new JSONObject(responseInfo.result);
                            // A missing data field throws JSONException before owners is changed.
                            String data = object.getString("data");

                            //使用Gson--》Json转为列表传递
                            List<FreightOwner> list = new Gson().fromJson(data,
                                    new TypeToken<List<FreightOwner>>(){}.getType());
                            // A JSON null in data makes Gson return null, so an empty list takes
                            // its place for the size checks.
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            if(page == 0){
                                //设置模式
                                if (owners != null && owners.size() > 0) {
                                    owners.clear();
                                }
                                // Fewer than 4 owners on the first page leaves only pull-down,
                                // e.g. 2 owners give PULL_FROM_START and 8 keep BOTH.
                                if(list.size() < 4){
                                    freightAgentLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }else{
                                    freightAgentLv.setMode(PullToRefreshBase.Mode.BOTH);
                                }

                                owners.addAll(list);
                                currPage = 1;
                                if(!isFirst){
                                    ToastUtils.toast("刷新成功");
                                }
                            }else{
                                // Paging continues only on a page of 10 or more: 10 owners with
                                // currPage 2 make it 3, while 4 owners are appended, the all-found
                                // toast shows and pull-up is switched off.
                                if(list != null && list.size() >= 10){
                                    owners.addAll(list);
                                    currPage++;
                                }else{
                                    ToastUtils.toast("已查找到全部货主公司");
                                    owners.addAll(list);

                                    adapter = new FreightOwnerAdapter(FindFreightOwnerActivity.this,owners);
                                    listView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                    listView.setSelection(owners.size() - list.size());

                                    freightAgentLv.onRefreshComplete();
                                    freightAgentLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                            }

                            //适配器
                            adapter = new FreightOwnerAdapter(FindFreightOwnerActivity.this, owners);
                            listView.setAdapter(adapter);

                            adapter.notifyDataSetChanged();

                            //设置ListView的当前选项
                            listView.setSelection(owners.size() - list.size());

                            //下拉刷新停止
                            freightAgentLv.onRefreshComplete();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure still stops the pull indicator and leaves the shown
                            // owners unchanged.
                            freightAgentLv.onRefreshComplete();
                            ToastUtils.toast("加载失败");
                        }
                    }
                });
    }
}
