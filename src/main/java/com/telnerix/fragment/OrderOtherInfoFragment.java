/*
 * Shows the transport and audit section of one order: after the host activity exists it binds ten
 * EntrustDetailView rows from the activity's view tree, takes the order code from the intent's
 * "id" extra and requests the order detail through the cached HTTP client. On success with status
 * "0" it maps data onto Order with Gson and writes each field into its labelled row. Network
 * failures and parse failures each produce a short toast instead. The rows must be bound before
 * the request starts, because the asynchronous callback writes to them.
 */
package com.telnerix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.telnerix.R;
import com.telnerix.entities.Order;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.widget.EntrustDetailView;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderOtherInfoFragment extends Fragment {
    /**
     * Rows stay null until initializeView runs; only a successful response sets their values.
     */
    private EntrustDetailView transportCompanyView;
    private EntrustDetailView billingWeightView;
    private EntrustDetailView freightTermView;
    private EntrustDetailView shipmentReleaseWayView;
    private EntrustDetailView departureView;
    private EntrustDetailView destinationView;
    private EntrustDetailView enteringManView;
    private EntrustDetailView enteringDateView;
    private EntrustDetailView updateManView;
    private EntrustDetailView updateDateView;
    private String ordercode;
    /**
     * Holds the most recently parsed order.
     */
    private Order order;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_other,null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Binding waits for this callback because the lookups use getActivity().findViewById,
        // which needs the activity's view tree with this fragment's view attached.
        super.onActivityCreated(savedInstanceState);
        initializeView();
    }

    /**
     * 初始化View
     */
    private void initializeView() {
        transportCompanyView = (EntrustDetailView) getActivity().findViewById(R.id.transportCompanyView);
        billingWeightView = (EntrustDetailView) getActivity().findViewById(R.id.billingWeightView);
        freightTermView = (EntrustDetailView) getActivity().findViewById(R.id.freightTermView);
        shipmentReleaseWayView = (EntrustDetailView) getActivity().findViewById(R.id.shipmentReleaseWayView);
        departureView = (EntrustDetailView) getActivity().findViewById(R.id.departureView);
        destinationView = (EntrustDetailView) getActivity().findViewById(R.id.destinationView);
        enteringManView = (EntrustDetailView) getActivity().findViewById(R.id.enteringManView);
        enteringDateView = (EntrustDetailView) getActivity().findViewById(R.id.enteringDateView);
        updateManView = (EntrustDetailView) getActivity().findViewById(R.id.updateManView);
        updateDateView = (EntrustDetailView) getActivity().findViewById(R.id.updateDateView);
        // A missing extra yields null, which concatenates into the query as the text "null".
        ordercode = getActivity().getIntent().getStringExtra("id");
        getDetail(ordercode);
    }

    private void getDetail(String code) {
        String url ="http://api.shipping.example:9001/app/saleorder/detail?orderCode="+code;
        HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // The callback can arrive after the fragment has left its activity, when
                // getActivity() returns null, so the toast is skipped in that case.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "获取详情失败", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String status = jsonObject.getString("status");
                    // Any status other than "0" leaves the rows unchanged and shows no message.
                    if ("0".equals(status)) {
                        order = new Gson().fromJson(jsonObject.getString("data"),Order.class);
                        transportCompanyView.initializeData("执行运输公司:",order.getCarrier());
                        // The billing weight row is filled from the order's gross weight value.
                        billingWeightView.initializeData("计费重量:",order.getGrossWeight());
                        freightTermView.initializeData("运费条款:",order.getFreightTerms());
                        shipmentReleaseWayView.initializeData("放货方式:",order.getReleaseMode());
                        departureView.initializeData("起运港:",order.getStartPort());
                        destinationView.initializeData("目的港:",order.getEndPort());
                        enteringManView.initializeData("录入人:",order.getCreateUser());
                        enteringDateView.initializeData("录入时间:",order.getCreateDate());
                        updateManView.initializeData("更新人:",order.getUpdateUser());
                        updateDateView.initializeData("更新时间:",order.getUpdateDate());
                    }
                } catch (JSONException e) {
                    // Bad JSON or a missing status or data key ends here; the rows keep their
                    // layout values and a parse-failure toast is shown if still attached.
                    e.printStackTrace();
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "订单数据解析失败", Toast.LENGTH_SHORT).show();
                    }
                }}
        });
    }
}
