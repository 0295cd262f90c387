/*
 * Lets the user search sea lines by keyword and returns the chosen line's code to the calling
 * screen through setResult with the extra "info", then finishes. search builds a paged GET request
 * for 20 rows, parses the response's "data" array with Gson and rebuilds the list adapter. Page 0
 * replaces the results and any other page adds to them. keywords, currPage and airLines are shared
 * by the search box, the pull-to-refresh listener and the response callback. When the intent extra
 * "history" is 1, the screen first lists lines flagged through AirlineController. Picking a search
 * result flags that line, and the dustbin clears all the flags.
 */
package com.telnerix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.adapter.PrecisionBallAirlineAdapter;
import com.telnerix.db.AirlineController;
import com.telnerix.entities.AirLine;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精准船代-航线查询
 */
public class AriLineListActivity extends BaseActivity implements View.OnClickListener {

  private LinearLayout historyLl;
  private LinearLayout loading;
  private RelativeLayout mTitleLeftRL;
  private TextView titleTv;
  private PullToRefreshListView portLv;
  private EditText clearEt;
  private ImageView searchIv;
  private View emptyView;
  // 历史记录监听事件
  private ListView historyLv;
  private PrecisionBallAirlineAdapter adapter;
  private PrecisionBallAirlineAdapter hisAdapter;
  /**
   * Read from the intent extra "history" with default -1; only the value 1 loads, records or
   * clears history, and for other values history stays null.
   */
  private int historyStatus;
  private List<AirLine> history;
  private ImageView dustbinsIv; // 删除图片
  private ListView listView;

  // 网络中断---开始
  private View notwork; // 网络不好的布局
  private Button btn_notwork; // 网络不好的重新加载按钮
  private LinearLayout frame_content;

  // 网络中断---结束

  // 关键字
  private String keywords = "";
  // 页数从0开始
  private int currPage = 1;
  /**
   * Holds every page loaded so far; list position minus the pull header row gives the index into
   * it.
   */
  private List<AirLine> airLines;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_port_list);
    initializeView();
    setOnClickListener();
  }

  private void initializeView() {
    notwork = findViewById(R.id.not_work);
    btn_notwork = (Button) findViewById(R.id.btn_reload);
    frame_content = (LinearLayout) findViewById(R.id.frame_content);
    airLines = new ArrayList<AirLine>();
    historyStatus = getIntent().getIntExtra("history", -1);
    loading = (LinearLayout) findViewById(R.id.loadingLl);
    portLv = (PullToRefreshListView) findViewById(R.id.portLv);
    searchIv = (ImageView) findViewById(R.id.searchIv);
    clearEt = (EditText) findViewById(R.id.clearEt);
    clearEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // With && binding tighter than ||, this fires on the keyboard's search action, or on any
        // event whose key code is Enter when an event is present.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
          keywords = v.getText().toString().trim();
          // Page 0 with isFirst true starts a fresh search without the "refresh succeeded" toast.
          search(keywords, 0, true);
          handled = true;
        }
        return handled;
      }
    });
    mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
    titleTv = (TextView) findViewById(R.id.titleTv);
    titleTv.setText("航线查询");
    emptyView = findViewById(R.id.emptyView);
    // BOTH allows a pull from the top to refresh and a pull from the bottom to load more;
    // onSuccess later narrows it to PULL_FROM_START when a page comes back short.
    portLv.setMode(PullToRefreshBase.Mode.BOTH);
    portLv.initSet();
    listView = portLv.getRefreshableView();
    portLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

      @Override
      public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // One listener serves both directions, so which of header or footer is showing decides
        // between reloading page 0 and fetching currPage.
        if (portLv.isHeaderShown()) {
          refreshData();
        }
        if (portLv.isFooterShown()) {
          loadMoteData();
        }
      }
    });

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // position counts the pull header row, so position 1 maps to airLines index 0.
        AirLine airLine = airLines.get(position - 1);
        switch (historyStatus) {

          // Flagging the picked line and saving it makes it appear in history the next time this
          // screen opens with history 1.
          case 1:
            airLine.setPrecisionballairline(true);
            AirlineController.addOrUpdate(airLine);
            break;
          default:
            break;
        }
        intent.putExtra("info", airLine.getCode());
        // 标记动作成功;
        setResult(Activity.RESULT_OK, intent);
        finish();
      }
    });
    loading.setVisibility(View.GONE);
    historyLl = (LinearLayout) findViewById(R.id.historyLl);
    historyEmp = (LinearLayout) findViewById(R.id.historyEmp);
    historyLl.setVisibility(View.VISIBLE);
    historyLv = (ListView) findViewById(R.id.historyLv);
    historyLv.setEmptyView(historyEmp);
    // Only history mode 1 queries stored lines; otherwise the history adapter is built with a null
    // list.
    switch (historyStatus) {
      case 1:
        history = AirlineController.query("precisionballairline");
        break;
    }
    dustbinsIv = (ImageView) findViewById(R.id.dustbinsIv);
    hisAdapter = new PrecisionBallAirlineAdapter(this, history);
    historyLv.setAdapter(hisAdapter);
    historyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The history list has no pull header, so position indexes history directly.
        AirLine airLine = history.get(position);
        intent.putExtra("info", airLine.getCode());
        // 标记动作成功;
        setResult(Activity.RESULT_OK, intent);
        finish();
      }
    });
    // Decides once, at startup, whether the content or the network-error layout is visible; the
    // reload button only repeats this check and does not search.
    is_not_work();
  }

  public void is_not_work() {
    if (!WorkUtil.isNetworkAvailable(this)) {        //网络不好
      notwork.setVisibility(View.VISIBLE);
      frame_content.setVisibility(View.GONE);
    } else {                                                        //网络好
      notwork.setVisibility(View.GONE);
      frame_content.setVisibility(View.VISIBLE);
    }

  }

  private void setOnClickListener() {
    mTitleLeftRL.setOnClickListener(this);
    searchIv.setOnClickListener(this);
    dustbinsIv.setOnClickListener(this);
    btn_notwork.setOnClickListener(this);

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.mTitleLeftRL:
        finish();
        break;

      case R.id.searchIv:
        // 搜索航线
        keywords = clearEt.getText().toString().trim();
        search(keywords, 0, true);
        break;

      case R.id.dustbinsIv:
        // 清除航线
        if (null != history && history.size() > 0) {
          switch (historyStatus) {
            case 1:
              for (AirLine airLine : history) {
                airLine.setPrecisionballairline(false);
              }
              // The unflagged rows are saved together and history is then read back from the
              // controller, so the list reflects what is stored.
              AirlineController.addOrUpdateAll(history);
              history = AirlineController.query("precisionballairline");
              break;
          }
        }
        hisAdapter = new PrecisionBallAirlineAdapter(this, history);
        historyLv.setAdapter(hisAdapter);
        break;
      case R.id.btn_reload:
        // 重新加载
        is_not_work();
        break;

    }

  }

  private LinearLayout historyEmp;

  // 加载更多数据
  protected void loadMoteData() {
    // currPage is the next page not yet fetched; isFirst false only affects the toast on page 0.
    search(keywords, currPage, false);

  }

  // 刷新最新数据
  protected void refreshData() {
    // Page 0 replaces the accumulated list and resets currPage to 1 in onSuccess.
    search(keywords, 0, false);

  }

  /**
   * 搜索关键字
   * 
   * @param keywords
   *          关键字
   * @param page
   *          页数
   * @param isFirst
   *          是否第一次查询
   */
  private void search(final String keywords, final int page, final boolean isFirst) {
    // 关键字需编码后再拼入URL
    String encodedKeywords;
    try {
      // Keywords are percent-encoded so spaces, '&' or Chinese text cannot break the query string;
      // since Java always supports UTF-8, the raw fallback is not reached in practice.
      encodedKeywords = URLEncoder.encode(keywords, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      encodedKeywords = keywords;
    }
    // The size of 20 here matches the 20-row threshold onSuccess uses to decide whether more pages
    // exist.
    String url = "http://api.shipping.example:9001/app/sealine/list?text=" + encodedKeywords + "&page=" + page + "&size=20";

    HttpUtilsTool.getInstance().getHttpUtilsHasCache()
            .send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
              public void onStart() {
                super.onStart();
                // The history panel is hidden when a search starts and nothing shows it again, so
                // it is visible only until the first search.
                loading.setVisibility(View.VISIBLE);
                portLv.setVisibility(View.GONE);
                historyLl.setVisibility(View.GONE);

              }

              @Override
              public void onFailure(HttpException error, String msg) {
                loading.setVisibility(View.GONE);
                portLv.setVisibility(View.VISIBLE);
                portLv.onRefreshComplete();
                ToastUtils.toast("网络连接异常，请检查网络");
              }

              @Override
              public void onSuccess(ResponseInfo<String> responseInfo) {
                loading.setVisibility(View.GONE);
                portLv.setVisibility(View.VISIBLE);
                // The empty view is attached only after a successful response, so it never shows
                // before the first search.
                portLv.setEmptyView(emptyView);
                JSONObject obj;
                try {
                  obj = new JSONObject(responseInfo.result);
                  // getString throws JSONException when "data" is missing, which lands in the
                  // catch below.
                  String data = obj.getString("data");
                  Gson gson = new Gson();
                  List<AirLine> currentPage=gson.fromJson(data, new TypeToken<List<AirLine>>() {
                  }.getType());
                  // Page 0 comes from a new search or a pull-down refresh. Example: 7 rows arrive,
                  // fewer than 20, so pull-up is disabled and currPage is reset to 1.
                  if (page == 0) {
                    if (null != airLines && airLines.size() > 0) {
                      airLines.clear();
                    }
                    if (currentPage.size() < 20) { // 没有更多数据
                      portLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else { // 有更多数据
                      portLv.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    airLines.addAll(currentPage);
                    currPage = 1;
                    if (!isFirst) {
                      ToastUtils.toast("刷新成功");
                    }
                  } else {
                    // 加载更多
                    if (null != currentPage && currentPage.size() >= 20) {

                      airLines.addAll(currentPage);
                      currPage++;
                    } else {
                      ToastUtils.toast("已查找到全部航线");
                      airLines.addAll(currentPage);
                      adapter = new PrecisionBallAirlineAdapter(AriLineListActivity.this, airLines);
                      listView.setAdapter(adapter);
                      adapter.notifyDataSetChanged();
                      // 定位到新加载数据的第一行
                      int y = airLines.size() - currentPage.size();
                      listView.setSelection(y);
                      portLv.onRefreshComplete(); 
                      // 暂时，没有更多数据
                      portLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                  }
                  // The adapter is rebuilt over the whole accumulated list after every successful
                  // page rather than being notified of the appended rows.
                  adapter = new PrecisionBallAirlineAdapter(AriLineListActivity.this, airLines);
                  listView.setAdapter(adapter);
                  adapter.notifyDataSetChanged();
                  // Example: after page 0 and page 1 of 20 rows each, airLines holds 40 rows and y
                  // = 40 - 20 = 20; on page 0 airLines equals currentPage, so y = 0.
                  int y = airLines.size() - currentPage.size();
                  listView.setSelection(y);
                  portLv.onRefreshComplete();
                } catch (JSONException e) {
                  // A malformed response is logged and the pull animation ended; the loading view
                  // was already hidden above.
                  e.printStackTrace();
                  portLv.onRefreshComplete();
                  ToastUtils.toast("数据解析异常");
                }

              }

            });
  }
}
