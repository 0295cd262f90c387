/*
 * Shows the quotes for one shipment in a pull-to-refresh list, fetched page by page from the
 * server as JSON. The shipment code, the completion flag and three container values arrive as
 * intent extras and are passed on unchanged when a row is tapped. Pulling down or returning to the
 * screen requests page 0 and replaces the list, while pulling up requests currPage and appends to
 * it. A page shorter than 20 items counts as the last one and switches the list to pull-down only.
 * Each successful response rebuilds the adapter over the shared quotes list.
 */
package com.telnerix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.adapter.QuoteAdapter;
import com.telnerix.entities.Quote;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.ToastUtils;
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

/**
 * 报价列表
 */
public class QuoteListActivity extends BaseActivity implements OnClickListener {

  /**
   * Set to the instance in onCreate, so it refers to the most recently created screen.
   */
  public static QuoteListActivity quoteListActivity;
  private LinearLayout loading;
  private PullToRefreshListView portLv;
  private ListView listView;
  private LinearLayout searchLl;
  private TextView titleTv;
  private QuoteAdapter adapter;
  private List<Quote> quotes;
  /**
   * Next page to request when loading more. Pages start at 0 on the wire, so after page 0 loads
   * this is reset to 1, and it grows by one for each full page appended.
   */
  private int currPage = 1;
  private String shipmentId;
  /**
   * Compared with the literal "done" to choose the adapter's boolean flag.
   */
  private String done;// 为 "done" 时表示订单已完成
  private String gp20;//20GP
  private String gp40;//40GP
  private String hq40;//40HQ
  private RelativeLayout mTitleLeftRL;
  private View emptyView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_port_list);
    initializeView();
    setOnClickListener();
    quoteListActivity = this;
  }

  @SuppressLint("NewApi")
  private void initializeView() {
    quotes = new ArrayList<Quote>();
    shipmentId = getIntent().getStringExtra("code");
    done = getIntent().getStringExtra("done");
    gp20 = getIntent().getStringExtra("20gp");
    gp40 = getIntent().getStringExtra("40gp");
    hq40 = getIntent().getStringExtra("40hq");
    searchLl = (LinearLayout) findViewById(R.id.searchLl);
    searchLl.setVisibility(View.GONE);
    loading = (LinearLayout) findViewById(R.id.loadingLl);
    portLv = (PullToRefreshListView) findViewById(R.id.portLv);
    mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
    titleTv = (TextView) findViewById(R.id.titleTv);
    titleTv.setText("查看报价");
    emptyView = findViewById(R.id.emptyView);
    // Both pull directions start enabled; the first response narrows this to pull-down only when
    // page 0 holds fewer than 20 quotes.
    portLv.setMode(Mode.BOTH);
    portLv.initSet();
    listView = portLv.getRefreshableView();
    portLv.setOnRefreshListener(new OnRefreshListener<ListView>() {

      @Override
      public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The header and footer checks are separate ifs, so the direction the user pulled decides
        // between replacing and appending.
        if (portLv.isHeaderShown()) {
          refreshData();
        }

        if (portLv.isFooterShown()) {
          loadMoteData();
        }
      }

    });
    listView.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(QuoteListActivity.this, SeeQuoteActivity.class);
        // List positions are one ahead of quotes indexes, so tapping position 1 opens
        // quotes.get(0).
        intent.putExtra("grabQuotedId", quotes.get(position - 1).getGrabQuotedId());
        intent.putExtra("shipmentId", shipmentId);
        intent.putExtra("status", quotes.get(position - 1).getStatus());
        intent.putExtra("done", done);
        intent.putExtra("20gp", gp20);
        intent.putExtra("40gp", gp40);
        intent.putExtra("40hq", hq40);
        startActivity(intent);
      }
    });
  }

  @SuppressLint("NewApi")
  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every return to the foreground and reloads page 0; isFirst true suppresses the
    // refresh toast.
    search(0, true);
  }

  private void setOnClickListener() {
    mTitleLeftRL.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.mTitleLeftRL:
        finish();
        break;
    }
  }

  protected void loadMoteData() {
    search(currPage, false);
  }

  protected void refreshData() {
    search(0, false);
  }

  @SuppressLint("NewApi")
  private void search(final int page, final boolean isFirst) {
    // page is sent as given: refreshData and onResume send 0, and loadMoteData sends currPage.
    String url = "http://app.freightapp.example:9001/app/shipment/grabquoted/list?shipmentId=" + shipmentId
        + "&page=" + page;
    HttpUtilsTool.getInstance().getHttpUtilsHasCache()
        .send(HttpMethod.GET, url, new RequestCallBack<String>() {

          @Override
          public void onStart() {
            super.onStart();
          }

          @Override
          public void onSuccess(ResponseInfo<String> responseInfo) {
            loading.setVisibility(View.GONE);
            portLv.setVisibility(View.VISIBLE);
            // Attached only after a response arrives, so the empty view does not show while the
            // first request is pending.
            portLv.setEmptyView(emptyView);
            try {
              JSONObject jsonObject = new JSONObject(responseInfo.result);
              String data = jsonObject.getString("data");
              List<Quote> list = new Gson().fromJson(data, new TypeToken<List<Quote>>() {
              }.getType());
              // Gson yields null when data is a JSON null, so an empty list keeps the size checks
              // and addAll below working.
              if (list == null) {
                list = new ArrayList<Quote>();
              }
              if (page == 0) {
                if (quotes != null && quotes.size() > 0) {
                  quotes.clear();
                }
                // 20 is the page size the code assumes: 12 quotes on page 0 leave only pull-down,
                // while exactly 20 keeps pull-up enabled for page 1.
                if (list.size() < 20) {
                  portLv.setMode(Mode.PULL_FROM_START);
                } else {
                  portLv.setMode(Mode.BOTH);
                }
                quotes.addAll(list);
                currPage = 1;
                if (!isFirst)
                  ToastUtils.toast("刷新成功");
              } else {
                // A short page ends paging: its quotes are appended, pull-up is turned off and
                // currPage stays as it was.
                if (list == null || list.size() < 20) {
                  ToastUtils.toast("已查找到全部报价");
                  quotes.addAll(list);
                  if ("done".equals(done)) {
                    adapter = new QuoteAdapter(QuoteListActivity.this, quotes, true);
                  } else {
                    adapter = new QuoteAdapter(QuoteListActivity.this, quotes, false);
                  }
                  listView.setAdapter(adapter);
                  adapter.notifyDataSetChanged();
                  listView.setSelection(quotes.size() - list.size());
                  portLv.onRefreshComplete();
                  portLv.setMode(Mode.PULL_FROM_START);
                } else {
                  quotes.addAll(list);
                  // Only a full page advances the counter; loading page 1 with 20 quotes makes the
                  // next pull-up request page 2.
                  currPage++;
                }
              }
              // The adapter is rebuilt over the same quotes list after every successful response,
              // with the flag true only for a completed order.
              if ("done".equals(done)) {
                adapter = new QuoteAdapter(QuoteListActivity.this, quotes, true);
              } else {
                adapter = new QuoteAdapter(QuoteListActivity.this, quotes, false);
              }
              listView.setAdapter(adapter);
              adapter.notifyDataSetChanged();
              // Scrolls to the first newly added row: 20 existing quotes plus 7 loaded gives 27,
              // so the selection is 20.
              listView.setSelection(quotes.size() - list.size());
              portLv.onRefreshComplete();
            } catch (JSONException e) {
              e.printStackTrace();
              portLv.onRefreshComplete();
            }

          }

          @Override
          public void onFailure(HttpException error, String msg) {
            // Clears the loading overlay and the refresh indicator so the user can pull again.
            loading.setVisibility(View.GONE);
            portLv.setVisibility(View.VISIBLE);
            portLv.onRefreshComplete();
            ToastUtils.toast("加载失败");
          }
        });
  }
}
