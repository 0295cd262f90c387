/*
 * Shows the details of one booking. onCreate binds the title and 23 detail text views and reads
 * BookingCode from the launching intent, which MyEntrustActivity sets when a row is tapped. It
 * then calls getBooking. On a response with status "0", the data object is parsed into a MyEntrus
 * and its fields are copied into the text views; failures and other statuses leave the views as
 * the layout defines them.
 */
package com.telnerix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.entities.MyEntrus;
import com.telnerix.utils.HttpUtilsTool;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MyEntrustDetailActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mTitleLeftRL;
    private TextView titleTv;
    /**
     * Each of these is filled from exactly one MyEntrus getter in getBooking; their names match
     * the layout ids.
     */
    private TextView tv_entrust_detail_id, tv_entrust_detail_date, tv_entrust_detail_order_id, tv_entrust_detail_qiyungang, tv_entrust_detail_mudigang,
            tv_entrust_detail_company_name, tv_entrust_detail_lianxiren, tv_entrust_detail_tel, tv_entrust_detail_fax,
            tv_entrust_detail_address, tv_entrust_detail_fahuoren, tv_entrust_detail_shouhuoren, tv_entrust_detail_tongzhiren, tv_entrust_detail_hwmc,
            tv_entrust_detail_bzlx, tv_entrust_detail_jianshu, tv_entrust_detail_maozhong, tv_entrust_detail_tiji, tv_entrust_detail_zwpm, tv_entrust_detail_hwms,
            tv_entrust_detail_maitou, tv_entrust_detail_20gp, tv_entrust_detail_40gp, tv_entrust_detail_40hq;
    /**
     * Taken from the "BookingCode" intent extra; if the extra is absent this is null, and string
     * concatenation puts the text null into the query.
     */
    private String BookingCode;
    /**
     * Holds the last parsed detail; it is set only when the response status is "0".
     */
    private MyEntrus myEntrus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_entrust_detail);
        initializeView();
        setOnClickListener();
    }

    private void initializeView() {
        mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("委托单详情");

        // Must be read before the getBooking call at the end of this method, which sends it in the
        // URL.
        BookingCode = getIntent().getStringExtra("BookingCode");

        tv_entrust_detail_id = (TextView) findViewById(R.id.tv_entrust_detail_id);
        tv_entrust_detail_date = (TextView) findViewById(R.id.tv_entrust_detail_date);
        tv_entrust_detail_order_id = (TextView) findViewById(R.id.tv_entrust_detail_order_id);
        tv_entrust_detail_qiyungang = (TextView) findViewById(R.id.tv_entrust_detail_qiyungang);
        tv_entrust_detail_mudigang = (TextView) findViewById(R.id.tv_entrust_detail_mudigang);
        tv_entrust_detail_company_name = (TextView) findViewById(R.id.tv_entrust_detail_company_name);
        tv_entrust_detail_lianxiren = (TextView) findViewById(R.id.tv_entrust_detail_lianxiren);
        tv_entrust_detail_tel = (TextView) findViewById(R.id.tv_entrust_detail_tel);
        tv_entrust_detail_fax = (TextView) findViewById(R.id.tv_entrust_detail_fax);
        tv_entrust_detail_address = (TextView) findViewById(R.id.tv_entrust_detail_address);

        tv_entrust_detail_fahuoren = (TextView) findViewById(R.id.tv_entrust_detail_fahuoren);
        tv_entrust_detail_shouhuoren = (TextView) findViewById(R.id.tv_entrust_detail_shouhuoren);
        tv_entrust_detail_tongzhiren = (TextView) findViewById(R.id.tv_entrust_detail_tongzhiren);

        tv_entrust_detail_hwmc = (TextView) findViewById(R.id.tv_entrust_detail_hwmc);
        tv_entrust_detail_bzlx = (TextView) findViewById(R.id.tv_entrust_detail_bzlx);
        tv_entrust_detail_jianshu = (TextView) findViewById(R.id.tv_entrust_detail_jianshu);
        tv_entrust_detail_maozhong = (TextView) findViewById(R.id.tv_entrust_detail_maozhong);
        tv_entrust_detail_tiji = (TextView) findViewById(R.id.tv_entrust_detail_tiji);
        tv_entrust_detail_zwpm = (TextView) findViewById(R.id.tv_entrust_detail_zwpm);
        tv_entrust_detail_hwms = (TextView) findViewById(R.id.tv_entrust_detail_hwms);
        tv_entrust_detail_maitou = (TextView) findViewById(R.id.tv_entrust_detail_maitou);
        tv_entrust_detail_20gp = (TextView) findViewById(R.id.tv_entrust_detail_20gp);
        tv_entrust_detail_40gp = (TextView) findViewById(R.id.tv_entrust_detail_40gp);
        tv_entrust_detail_40hq = (TextView) findViewById(R.id.tv_entrust_detail_40hq);

        // The request comes after every findViewById, so all views exist when the callback fills
        // them.
        getBooking(BookingCode);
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

    /**
     * Sends a GET through the cached HttpUtils instance; the response is a JSON object with a
     * status and a data object.
     */
    public void getBooking(String BookingCode) {
        String url = "http://api.freight-app.example:9001/app/booking/detail?bookingCode=" + BookingCode;
        HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            // Failures are ignored, so the screen keeps its empty fields.
            @Override
            public void onFailure(HttpException error, String msg) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject jsonObject;

                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    // getString also turns a numeric 0 into "0", so the comparison matches whether
                    // the status arrives as text or as a number.
                    String status = jsonObject.getString("status");
                    if ("0".equals(status)) {
                        // Unlike the list screen, data is parsed here as a single object, not an
                        // array.
                        myEntrus = new Gson().fromJson(jsonObject.getString("data"), MyEntrus.class);
                        tv_entrust_detail_date.setText(myEntrus.getBookingDate());
                        tv_entrust_detail_id.setText(myEntrus.getBookingCode());
                        tv_entrust_detail_order_id.setText(myEntrus.getOrderCode());
                        tv_entrust_detail_qiyungang.setText(myEntrus.getStartPortName());
                        tv_entrust_detail_mudigang.setText(myEntrus.getEndPortName());
                        tv_entrust_detail_company_name.setText(myEntrus.getCusCompany());
                        tv_entrust_detail_lianxiren.setText(myEntrus.getCusContactName());
                        tv_entrust_detail_tel.setText(myEntrus.getCusPhone());
                        tv_entrust_detail_fax.setText(myEntrus.getCusFax());
                        tv_entrust_detail_address.setText(myEntrus.getCusAddr());

                        tv_entrust_detail_fahuoren.setText(myEntrus.getShipperParty());
                        tv_entrust_detail_shouhuoren.setText(myEntrus.getReceivingParty());
                        tv_entrust_detail_tongzhiren.setText(myEntrus.getNotifyParty());

                        tv_entrust_detail_hwmc.setText(myEntrus.getGoodsName());
                        tv_entrust_detail_bzlx.setText(myEntrus.getPackingType());
                        tv_entrust_detail_jianshu.setText(myEntrus.getPackingNum());
                        tv_entrust_detail_maozhong.setText(myEntrus.getGrossWeight());
                        tv_entrust_detail_tiji.setText(myEntrus.getVolume());
                        tv_entrust_detail_zwpm.setText(myEntrus.getGoodsCName());
                        tv_entrust_detail_hwms.setText(myEntrus.getGoodsDesc());
                        tv_entrust_detail_maitou.setText(myEntrus.getShippingMark());
                        tv_entrust_detail_20gp.setText(myEntrus.getGp20Count());
                        tv_entrust_detail_40gp.setText(myEntrus.getGp40Count());
                        tv_entrust_detail_40hq.setText(myEntrus.getHq40Count());
                    }
                } catch (JSONException e) {
                    // JSON errors are only logged, and the fields stay as they were.
                    e.printStackTrace();
                }
            }
        });
    }
}
