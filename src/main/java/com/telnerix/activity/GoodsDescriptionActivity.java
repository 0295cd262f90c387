/*
 * Collects cargo details for a shipment order and posts it. The shipper, ports, contact and date
 * come as intent extras from the previous step. On creation the screen fetches cargo types, fills
 * the type popup and preselects the first entry, and the user can pick another entry. On "next"
 * the cargo fields and three container counts are read, and at least one count plus a type are
 * required before the form is posted. A "0" status clears the HTTP cache, opens the waiting-orders
 * screen, and finishes both this screen and the delivery screen through its static handle.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.sortlist.ClearEditText;
import com.telnerix.widget.ActionItem;
import com.telnerix.widget.GoodsNum;
import com.telnerix.widget.LoadingDialog;
import com.telnerix.widget.RowPopup;
import com.telnerix.widget.SlidingMenu;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 货物描述
 */
public class GoodsDescriptionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static handle to the running instance, set in onCreate.
     */
    public static GoodsDescriptionActivity goodsDescriptionActivity;
    private RelativeLayout mTitleLeftRL;

    /**
     * These order fields come from intent extras in initializeView. cargoDesc, count, grossWeight
     * and volume below are filled from the inputs only when "next" is tapped.
     */
    private String consigner;
    private String startPort;
    private String endPort;
    private String contactName;
    private String contactTel;
    private String cargoDesc;
    private String count;
    private String grossWeight;
    private String volume;

    /**
     * The three container-count widgets, whose getNum values are posted as gp20Count, gp40Count
     * and hq40Count.
     */
    private GoodsNum gp20;
    private GoodsNum gp40;
    private GoodsNum hq40;

    private String gp20Count;
    private String gp40Count;
    private String hq40Count;

    private String date;
    /**
     * Code of the chosen cargo type, which is what gets posted. It is null until getTypes succeeds
     * or an item is picked, and submission is refused while it is null.
     */
    private String cargoType;

    private TextView titleTv;
    private ClearEditText countEt;
    private ClearEditText grossWeightEt;
    private ClearEditText volumeEt;
    private TextView goodsTypeTv;
    private EditText descriptionEt;
    private LinearLayout goodsTypeLl;

    /**
     * Popup listing the cargo types. It is filled by getTypes, and picking an item sets both the
     * label and cargoType.
     */
    private RowPopup popup;

    private Button nextStepBtn;

    /**
     * One loading dialog is shared by both requests. It is shown when a request starts and
     * dismissed on success or failure.
     */
    private LoadingDialog dialog;

    private SlidingMenu slideMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_description);
        initializeView();
        setOnClickListener();

        goodsDescriptionActivity = this;

    }

    private void initializeView() {
        slideMenu = (SlidingMenu) findViewById(R.id.slideMenu);
        dialog = new LoadingDialog(this);
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("我要发货");
        consigner = getIntent().getStringExtra("consigner");
        startPort = getIntent().getStringExtra("startPort");
        endPort = getIntent().getStringExtra("endPort");
        contactName = getIntent().getStringExtra("contactName");
        contactTel = getIntent().getStringExtra("contactTel");
        date = getIntent().getStringExtra("date");
        mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
        goodsTypeTv = (TextView) findViewById(R.id.goodsTypeTv);
        countEt = (ClearEditText) findViewById(R.id.countEt);
        grossWeightEt = (ClearEditText) findViewById(R.id.grossWeightEt);
        volumeEt = (ClearEditText) findViewById(R.id.volumeEt);
        gp20 = (GoodsNum) findViewById(R.id.gp20);
        gp40 = (GoodsNum) findViewById(R.id.gp40);
        hq40 = (GoodsNum) findViewById(R.id.hq40);
        descriptionEt = (EditText) findViewById(R.id.descriptionEt);
        nextStepBtn = (Button) findViewById(R.id.nextStepBtn);
        goodsTypeLl = (LinearLayout) findViewById(R.id.goodsTypeLl);
        popup = new RowPopup(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popup.setAnimationStyle(R.style.popup_animation);
        popup.setItemOnClickListener(new RowPopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem actionItem, int position) {
                // The name is only for display, and the code is kept for the order.
                goodsTypeTv.setText(actionItem.name);
                cargoType = actionItem.code;
            }
        });

        // The type request starts during setup, so the popup stays empty until its response
        // arrives.
        getTypes();
    }

    private void setOnClickListener() {
        mTitleLeftRL.setOnClickListener(this);
        nextStepBtn.setOnClickListener(this);
        goodsTypeLl.setOnClickListener(this);
    }

    public void toggle(View view) {
        slideMenu.toggle();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mTitleLeftRL:
                finish();
                break;
            case R.id.goodsTypeLl:
                //显示货物类型列表
                popup.show(goodsTypeLl);
                break;
            case R.id.nextStepBtn:
                //下一步
                cargoDesc = descriptionEt.getText().toString().trim();
                count = countEt.getText().toString().trim();
                grossWeight = grossWeightEt.getText().toString().trim();
                volume = volumeEt.getText().toString().trim();

                gp20Count = gp20.getNum();
                gp40Count = gp40.getNum();
                hq40Count = hq40.getNum();

                // Refuses only when all three counts are null or empty. For example, gp20 "", gp40
                // "2" and hq40 "" passes.
                if (((gp20Count == null || "".equals(gp20Count))
                        && (gp40Count == null || "".equals(gp40Count))
                        && (hq40Count == null || "".equals(hq40Count)))) {
                    ToastUtils.toast("请填写货物数量");
                    return;
                }

                if (cargoType == null) {
                    ToastUtils.toast("请选择货物类型");
                    return;
                }

                //自己用户ID,委托人,起运地,目的地,联系人,联系人电话,日期,validDates,货物类型,货物描述,数量,毛重,体积,20GP,40GP,40HQ
                createOrder(RongApp.selfId, consigner, startPort, endPort, contactName, contactTel, date, "2",cargoType, cargoDesc, count, grossWeight, volume, gp20Count, gp40Count, hq40Count);
                break;


        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        slideMenu.requestLayout();
    }

    /**
     * Posts every value as a form body field named like its parameter. The uid field is read from
     * RongApp.selfId.
     */
    private void createOrder(String uid, String consigner, String startPort, String endPort, String contactName, String contactTel, String date,
                             String validDates, String cargoType, String cargoDesc, String count, String grossWeight, String volume,
                             String gp20Count, String gp40Count, String hq40Count) {
        String url = "http://api.shipping-host.example:9001/app/shipment/save";

        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", RongApp.selfId);
        params.addBodyParameter("consigner", consigner);
        params.addBodyParameter("startPort", startPort);
        params.addBodyParameter("endPort", endPort);
        params.addBodyParameter("contactName", contactName);
        params.addBodyParameter("contactTel", contactTel);
        params.addBodyParameter("date", date);
        params.addBodyParameter("validDates", validDates);
        params.addBodyParameter("cargoType", cargoType);
        params.addBodyParameter("cargoDesc", cargoDesc);
        params.addBodyParameter("count", count);
        params.addBodyParameter("grossWeight", grossWeight);
        params.addBodyParameter("volume", volume);
        params.addBodyParameter("gp20Count", gp20Count);
        params.addBodyParameter("gp40Count", gp40Count);
        params.addBodyParameter("hq40Count", hq40Count);

        HttpUtilsTool.getInstance().getHttpUtils()
                .send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The dialog is shown as the request starts, and both outcomes dismiss it
                        // only if it is still showing.
                        dialog.show();
                    }


                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        ToastUtils.toast("网络连接失败，请检查网络。");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            String status = jsonObject.getString("status");

                            // Status "0" means the order was accepted. The HTTP cache is cleared
                            // before the waiting-orders screen opens.
                            if ("0".equals(status)) {
                                ToastUtils.toast("订单发布成功,请等候货代抢单");
                                HttpUtilsTool.clearCache();
                                Intent intent = new Intent(GoodsDescriptionActivity.this, WaitingOrdersActivity.class);
                                startActivity(intent);
                                GoodsDescriptionActivity.this.finish();
                                // Also finishes the delivery screen through its static handle, so
                                // going back from waiting orders skips both order steps.
                                DeliverGoodsActivity.deliverGoodsActivity.finish();
                            } else {
                                // Any other status shows a failure toast. A body without "status"
                                // throws JSONException, which is only printed.
                                ToastUtils.toast("订单发布失败，请稍后重试");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }


    //获取货物类型
    private void getTypes() {
        String url = "http://api.shipping-host.example:9001/app/property/cargotype";

        HttpUtilsTool.getInstance().getHttpUtils()
                .send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        dialog.show();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        ToastUtils.toast("货物类型获取失败，请检查网络。");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            String status = jsonObject.getString("status");
                            // "data" is read before the status check, so a body lacking it throws
                            // even when the status is not "0".
                            String data = jsonObject.getString("data");

                            if ("0".equals(status)) {
                                Gson gson = new Gson();
                                // Each ActionItem carries a display name and a code. The first
                                // entry becomes the initial selection, so a type is chosen without
                                // opening the popup.
                                ArrayList<ActionItem> types = gson.fromJson(data, new TypeToken<List<ActionItem>>() {
                                }.getType());
                                popup.addActions(types);
                                goodsTypeTv.setText(types.get(0).name);
                                cargoType = types.get(0).code;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }
}
