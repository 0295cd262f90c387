/*
 * Shows the logistics tracking events for the number passed in the "blno" intent extra. initview
 * reads the extras, sets the title and list background, inflates a list header and calls
 * is_not_work. is_not_work then shows the offline view or the empty view, or starts search, which
 * fetches JSON over HTTP, turns its "data" field into LogisticsTrack objects, drops entries with
 * no event and binds the rest to the list. The reload button reruns initview, and the share button
 * shares a link built from the same number. When the "isPush" extra is true, both the title back
 * area and the back key open HomeMainActivity before finishing.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.adapter.PrimeOrderTrackAdaoter;
import com.telnerix.entities.LogisticsTrack;
import com.telnerix.utils.BitmapUtil;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.Share;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.WorkUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PrimeOrderTrackActivity extends BaseActivity {

    /**
     * Number read from the "blno" extra: shown as the title, sent as the query parameter and
     * appended to the share link; null or empty leads to the empty view instead of a request.
     */
    private String mbl;
    // 标题栏赋值
    @ViewInject(R.id.titleTv)
    private TextView titleTv;
    @ViewInject(R.id.prime_order_track_listview)
    private ListView prime_order_track_listview;
    // 没有网络
    @ViewInject(R.id.not_work)
    private View notwork;
    @ViewInject(R.id.btn_reload)
    private Button btn_notwork;
    @ViewInject(R.id.emptyView)
    private LinearLayout emptyView;

    /**
     * Parsed tracking entries after filtering; also handed to the adapter, and set to null in
     * onDestroy.
     */
    private List<LogisticsTrack> list_lt;
    private PrimeOrderTrackAdaoter primeOrderTrackAdaoter;
    @ViewInject(R.id.mTitleRightImage)
    private ImageView mTitleRightImage;

    /**
     * Background bitmap kept as a field so onDestroy can recycle it.
     */
    private Bitmap bgbm;
    private Drawable bgdraw;
    /**
     * Header view inflated in initview and attached to the list only when a request succeeds.
     */
    private View addview;

    @ViewInject(R.id.mTitleLeftRL)
    private RelativeLayout mTitleLeftRL;
    @ViewInject(R.id.mTitleRightRL)
    private RelativeLayout mTitleRightRL;
    /**
     * True when the caller set the "isPush" extra; leaving then goes to HomeMainActivity instead
     * of only finishing.
     */
    private boolean isPush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prime_order_track);
        // Injection must follow setContentView so the @ViewInject fields resolve against the
        // inflated layout and the @OnClick handler is bound; initview uses these fields right
        // away.
        ViewUtils.inject(this);

        initview();

    }

    @SuppressWarnings("deprecation")
    private void initview() {
        mbl = getIntent().getStringExtra("blno");
        isPush = getIntent().getBooleanExtra("isPush", false);

        titleTv.setText(mbl);

        // 背景
        bgbm = BitmapUtil.readBitMap(this, R.drawable.mhome_application_bg, true);
        // This BitmapDrawable constructor takes no Resources and is deprecated, which is why the
        // method suppresses deprecation warnings.
        bgdraw = new BitmapDrawable(bgbm);
        prime_order_track_listview.setBackground(bgdraw);

        mTitleRightImage.setImageResource(R.drawable.iv_share);

        // Inflated with no parent, so it stays detached until search's success path adds it as a
        // header.
        addview = LayoutInflater.from(this).inflate(R.layout.prime_item_addview, null);
        is_not_work();
    }

    /**
     * Three outcomes: without network the offline view is shown; with network but an empty number
     * emptyView is shown; otherwise the list is shown and search runs.
     */
    public void is_not_work() {
        if (!WorkUtil.isNetworkAvailable(this)) {
            notwork.setVisibility(View.VISIBLE);
            prime_order_track_listview.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(mbl)) {
                notwork.setVisibility(View.GONE);
                prime_order_track_listview.setVisibility(View.VISIBLE);
                search(mbl);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                notwork.setVisibility(View.GONE);
                prime_order_track_listview.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asynchronous GET through the shared caching client; the callbacks below update the views.
     */
    private void search(String mbl) {

        String url = "http://app.freightapp.example:9001/app/ordertrack/blno?blno=" + mbl;

        HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // A failed request is shown like a missing network, which makes the reload button
                // reachable.
                notwork.setVisibility(View.VISIBLE);
                prime_order_track_listview.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseinfo) {
                // Stays null if the body is not JSON or has no "data" key, and a null result skips
                // binding below.
                String result = null;
                try {
                    JSONObject jsonobject = new JSONObject(responseinfo.result);
                    result = jsonobject.getString("data");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if ((null != result && !"".equals(result))) {
                    Gson gson = new Gson();
                    // 实体灌装
                    list_lt = gson.fromJson(result, new TypeToken<List<LogisticsTrack>>() {
                    }.getType());
                    // Gson gives null when "data" holds JSON null, so nothing is bound then.
                    if (null == list_lt) return;
                    // Entries are collected here and removed after the loop, because removing from
                    // list_lt while iterating it would throw ConcurrentModificationException.
                    List<LogisticsTrack> list = new ArrayList<LogisticsTrack>();
                    // 过滤掉Event为空的数据
                    for (LogisticsTrack logisticstrack : list_lt) {
                        // Entries whose event is null or "" are marked for removal: for events
                        // "A", "" and null only the "A" entry is kept.
                        if (null == logisticstrack.getEvent() || "".equals(logisticstrack.getEvent())) list.add(logisticstrack);
                    }

                    list_lt.removeAll(list);

                    primeOrderTrackAdaoter = new PrimeOrderTrackAdaoter(PrimeOrderTrackActivity.this, list_lt);
                    // The header is added before setAdapter, which ListView required for header
                    // views before KitKat.
                    prime_order_track_listview.addHeaderView(addview);
                    prime_order_track_listview.setAdapter(primeOrderTrackAdaoter);
                }

            }
        });
    }

    @OnClick({R.id.mTitleLeftRL, R.id.btn_reload, R.id.mTitleRightRL})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.mTitleLeftRL:
                // Opens the home screen first when launched from a push, then closes this screen
                // in both cases.
                if (isPush) startActivity(new Intent(PrimeOrderTrackActivity.this, HomeMainActivity.class));
                finish();
                break;
            case R.id.mTitleRightRL:
                // Sharing needs a number because the shared link ends with it; without one a toast
                // is shown instead.
                if (TextUtils.isEmpty(mbl)) {
                    ToastUtils.toast("没有数据不能分享哦");
                } else Share.getInstance(this, "速运宝", "你竟然没有用速运宝国际物流平台？！有货运全球就上“速运宝”。快来使用查看最新最快的国际物流信息吧～", "http://wap.freightapp.example/html/order/neworder-follow.html?blno="
                        + mbl).share(this).open(this, false);
                break;
            case R.id.btn_reload:
                initview();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean return_value;
        // Only the back key on a push launch is consumed here; every other key goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isPush) {
            startActivity(new Intent(PrimeOrderTrackActivity.this, HomeMainActivity.class));
            finish();
            return_value = true;
        } else return_value = super.onKeyDown(keyCode, event);
        return return_value;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Recycling frees the bitmap's pixel memory; the list background still uses it, so this
        // happens only when the activity is torn down.
        if (!bgbm.isRecycled()) {
            bgbm.recycle();
            bgbm = null;
        }
        prime_order_track_listview.destroyDrawingCache();
        list_lt = null;

    }

}
