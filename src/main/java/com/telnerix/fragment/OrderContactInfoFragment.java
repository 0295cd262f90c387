/*
 * Shows the contact section of one order: once the host activity exists, it binds seven
 * EntrustDetailView rows found in the activity's view tree, reads the order code from the intent's
 * "id" extra, and requests that order's detail through the cached HTTP client. The asynchronous
 * success callback parses the JSON envelope, maps its data object onto Order with Gson, and fills
 * each row with a fixed label and one Order field. The rows must be bound before the request is
 * sent, since the callback writes to them.
 */
package com.telnerix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public class OrderContactInfoFragment extends Fragment {
    /**
     * Label/value rows that stay null until initializeView runs; their values are set only by a
     * successful detail response.
     */
    private EntrustDetailView customerLvView;
    private EntrustDetailView entrustPartyView;
    private EntrustDetailView goodsSenderView;
    private EntrustDetailView goodsReceiverView;
    private EntrustDetailView serviceSpecialistView;
    private EntrustDetailView saleSpecialistView;
    private EntrustDetailView saleOrganizationView;
    private String ordercode;
    /**
     * Most recent parsed order, replaced on each successful response.
     */
    private Order order;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so layout params from the container are not applied to the
        // returned view.
        View view = inflater.inflate(R.layout.fragment_order_contact,null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Binding waits until now because the lookups use getActivity().findViewById, which needs
        // the activity's content view with this fragment's view already attached.
        super.onActivityCreated(savedInstanceState);
        initializeView();
    }

    /**
     * 初始化View
     */
    private void initializeView() {
        customerLvView = (EntrustDetailView) getActivity().findViewById(R.id.customerLvView);
        entrustPartyView = (EntrustDetailView) getActivity().findViewById(R.id.entrustPartyView);
        goodsSenderView = (EntrustDetailView) getActivity().findViewById(R.id.goodsSenderView);
        goodsReceiverView = (EntrustDetailView) getActivity().findViewById(R.id.goodsReceiverView);
        serviceSpecialistView = (EntrustDetailView) getActivity().findViewById(R.id.serviceSpecialistView);
        saleSpecialistView = (EntrustDetailView) getActivity().findViewById(R.id.saleSpecialistView);
        saleOrganizationView = (EntrustDetailView) getActivity().findViewById(R.id.saleOrganizationView);
        // A missing extra gives null, which string concatenation in getDetail turns into the text
        // "null" in the query.
        ordercode = getActivity().getIntent().getStringExtra("id");
        getDetail(ordercode);
    }

    private void getDetail(String code) {
        String url ="http://api.shipping.example:9001/app/saleorder/detail?orderCode="+code;
        HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String status = jsonObject.getString("status");
                    // Only status "0" fills the rows; any other status leaves them as laid out and
                    // shows nothing.
                    if ("0".equals(status)) {
                        order = new Gson().fromJson(jsonObject.getString("data"),Order.class);
                        customerLvView.initializeData("客户服务等级:",order.getServiceLevel());
                        entrustPartyView.initializeData("委托方:",order.getEntrustingParty());
                        goodsSenderView.initializeData("发货方:",order.getShipperParty());
                        goodsReceiverView.initializeData("收货方:",order.getReceivingParty());
                        serviceSpecialistView.initializeData("客服专员:",order.getServiceStaff());
                        saleSpecialistView.initializeData("销售专员:",order.getSalesStaff());
                        saleOrganizationView.initializeData("销售组织:",order.getShippingAgent());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }}
        });
    }
}
