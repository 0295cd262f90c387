/*
 * Shows the details of one shipment request whose id arrives as the "code" intent extra. onCreate
 * binds the views, then is_not_work either shows the no-network panel or calls getDetail.
 * getDetail GETs the detail JSON with the cached HTTP client, parses its "data" object into an
 * Entrust with Gson and fills the detail rows. The parsed entrust is shared with onClick: the
 * quote button forwards code, done and the three container counts to QuoteListActivity, but only
 * after a successful load. The reload button reruns initializeView, which repeats the network
 * check and the request.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.entities.Entrust;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.PhoneUtil;
import com.telnerix.utils.WorkUtil;
import com.telnerix.widget.EntrustDetailView;
import com.telnerix.widget.LoadingDialog;
import com.telnerix.widget.SlidingMenu;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 委托详情
 */
public class EntrustDetailActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mTitleLeftRL;
    private TextView titleTv;
    private Button seeQuoteBtn;
    private SlidingMenu slideMenu;
    private EntrustDetailView basicInfoView;// 基本信息
    private EntrustDetailView departureView;// 起运港
    private EntrustDetailView destinationView;// 目的港
    private EntrustDetailView countView;// 件数
    private EntrustDetailView grossWeightView;// 毛重
    private EntrustDetailView volumeView;// 体积
    private TextView gp20CountTv;// 20gp数量
    private TextView gp40CountTv;// 40gp数量
    private TextView hq40CountTv;// 40hq数量
    private EntrustDetailView senderView;// 发货人
    private EntrustDetailView contactView;// 联系人
    private EntrustDetailView mobileView;// 联系电话
    private EntrustDetailView goodsTypeView;// 货物类型
    private EntrustDetailView sendDateView;// 发货日期
    private EntrustDetailView goodsDescriptionView;// 货物描述
    private TextView goodsDescriptionTv;// 货物描述详情
    /**
     * Shipment id read from the intent. getDetail sends it as the shipmentId query parameter, and
     * onClick forwards it to the quote list.
     */
    private String code;
    /**
     * Read from the intent and handed unchanged to QuoteListActivity; nothing else in this class
     * reads it.
     */
    private String done;
    private LoadingDialog dialog;
    /**
     * Stays null until a response with status "0" arrives. onClick checks it before reading the
     * container counts.
     */
    private Entrust entrust;
    /**
     * Public static handle that onCreate points at the most recently created instance.
     */
    public static EntrustDetailActivity entrustDetailActivity;

    /**
     * Intent extra that defaults to 0 when absent. Only the value 1 hides the quote button.
     */
    private int not;
    private View notwork;
    private Button btn_notwork;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entrust_detail);
        // Must run before setOnClickListener, because the listeners are attached to the views this
        // call looks up.
        initializeView();
        setOnClickListener();
        entrustDetailActivity = this;
    }


    private void initializeView() {
        dialog = new LoadingDialog(this);
        slideMenu = (SlidingMenu) findViewById(R.id.slideMenu);
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("委托详情");
        // Extras are read again on every call, so a reload uses the same id as the first load.
        code = getIntent().getStringExtra("code");
        done = getIntent().getStringExtra("done");

        basicInfoView = (EntrustDetailView) findViewById(R.id.basicInfoView);
        departureView = (EntrustDetailView) findViewById(R.id.departureView);
        destinationView = (EntrustDetailView) findViewById(R.id.destinationView);
        countView = (EntrustDetailView) findViewById(R.id.countView);
        grossWeightView = (EntrustDetailView) findViewById(R.id.grossWeightView);
        volumeView = (EntrustDetailView) findViewById(R.id.volumeView);
        gp20CountTv = (TextView) findViewById(R.id.gp20CountTv);
        gp40CountTv = (TextView) findViewById(R.id.gp40CountTv);
        hq40CountTv = (TextView) findViewById(R.id.hq40CountTv);
        senderView = (EntrustDetailView) findViewById(R.id.senderView);
        contactView = (EntrustDetailView) findViewById(R.id.contactView);
        mobileView = (EntrustDetailView) findViewById(R.id.mobileView);
        goodsTypeView = (EntrustDetailView) findViewById(R.id.goodsTypeView);
        sendDateView = (EntrustDetailView) findViewById(R.id.sendDateView);
        goodsDescriptionView = (EntrustDetailView) findViewById(R.id.goodsDescriptionView);
        goodsDescriptionTv = (TextView) findViewById(R.id.goodsDescriptionTv);
        not = getIntent().getIntExtra("not", 0);

        seeQuoteBtn = (Button) findViewById(R.id.seeQuoteBtn);
        // For example, not = 1 sets the button to GONE. Any other value, including a missing extra
        // (0), leaves it as the layout defines it.
        if (1 == not) {
            seeQuoteBtn.setVisibility(View.GONE);
        }
        mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);

        // Only these two header rows are filled at setup, with empty values. Every other row stays
        // blank until the detail response arrives.
        basicInfoView.initializeData(R.drawable.iv_basic_info, "基本信息", "");
        goodsDescriptionView.initializeData(R.drawable.iv_entrust_box_type_01, "货物描述:", "");

        notwork = findViewById(R.id.not_work);
        btn_notwork = (Button) findViewById(R.id.btn_reload);
        // Runs last so that every view the response callback writes to has already been looked up.
        is_not_work();
    }

    public void is_not_work() {
        // When offline, only the panel is shown and no request is made until the reload button is
        // tapped.
        if (!WorkUtil.isNetworkAvailable(this)) {

            notwork.setVisibility(View.VISIBLE);

        } else {
            notwork.setVisibility(View.GONE);
            getDetail(code);
        }
    }

    private void setOnClickListener() {
        mTitleLeftRL.setOnClickListener(this);
        seeQuoteBtn.setOnClickListener(this);
        btn_notwork.setOnClickListener(this);
    }

    /**
     * 切换
     *
     * @param view
     */
    public void toggle(View view) {
        slideMenu.toggle();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mTitleLeftRL:
                finish();
                break;
            case R.id.seeQuoteBtn:
                // A tap before the detail has loaded is ignored, so the counts are never read from
                // a null entrust.
                if (entrust == null) {
                    break;
                }
                Intent intent = new Intent(EntrustDetailActivity.this, QuoteListActivity.class);
                intent.putExtra("code", code);
                intent.putExtra("done", done);
                intent.putExtra("20gp", entrust.getGp20Count());
                intent.putExtra("40gp", entrust.getGp40Count());
                intent.putExtra("40hq", entrust.getHq40Count());
                startActivity(intent);
                break;
            case R.id.quickConsulationIv:
                PhoneUtil.Dial(this, entrust.getGrabPhone());
                break;
            case R.id.btn_reload:
                // Rereads the extras, creates a new LoadingDialog, looks up the views again and
                // repeats the network check. Click listeners are not registered again.
                initializeView();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes the sliding menu measure and lay out again each time the activity comes back to
        // the foreground.
        slideMenu.requestLayout();
    }

    /**
     * 获取委托单详情
     *
     * @param code 委托单id
     */
    private void getDetail(String code) {
        // The id is joined into the query as plain text, so a null code becomes the text "null".
        String url = "http://api.freight.example:9001/app/shipment/detail?shipmentId=" + code;
        HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // The dialog stays up until one of the two callbacks below dismisses it.
                dialog.show();

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failure shows no message. The rows keep whatever they held before.
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();

                try {
                    final JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String status = jsonObject.getString("status");
                    // Only status "0" fills the views. Any other status leaves both entrust and
                    // the rows as they were.
                    if ("0".equals(status)) {
                        entrust = new Gson().fromJson(jsonObject.getString("data"), Entrust.class);
                        departureView.initializeData("起运港:", entrust.getStartPort());
                        destinationView.initializeData("目的港:", entrust.getEndPort());
                        countView.initializeData("件数:", entrust.getCount());
                        grossWeightView.initializeData("毛重(kg):", entrust.getGrossWeight());
                        volumeView.initializeData("体积(m³):", entrust.getVolume());
                        gp20CountTv.setText(entrust.getGp20Count());
                        gp40CountTv.setText(entrust.getGp40Count());
                        hq40CountTv.setText(entrust.getHq40Count());
                        senderView.initializeData("发货人:", entrust.getConsigner());
                        contactView.initializeData("联系人:", entrust.getContactName());
                        mobileView.initializeData("联系电话:", entrust.getContactTel());
                        goodsTypeView.initializeData("货物类型:", entrust.getCargoType());
                        sendDateView.initializeData("发货日期:", entrust.getDate());
                        goodsDescriptionTv.setText(entrust.getCargoDesc());
                    }
                } catch (JSONException e) {
                    // A malformed body, or a missing "status" or "data" key, throws JSONException
                    // and ends up here with the views unchanged.
                    e.printStackTrace();
                }

            }
        });
    }


}
