/*
 * Fetches one sales order's detail and fills thirteen labelled rows with its fields. The order
 * code is read from the hosting activity's intent extra "id" once the activity exists. The rows
 * are filled only when the response status is "0", and a failed request or bad JSON shows a short
 * toast.
 */
package com.telnerix.fragment;

import android.annotation.SuppressLint;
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

public class OrderBasicInfoFragment extends Fragment {
    /**
     * The order parsed from the last successful response; it stays null until then.
     */
    private Order order;
    private EntrustDetailView orderNumView, orderMainNumView, orderSecondNumView, orderTypeView, loadTypeView,
            goodsTypeView, hangmingView, hangciView, departureView, destinationView, pickUpGoodsDateView,
            deliveryGoodsDateView, orderDateView;
    private String ordercode;

    /**
     * Inflates with no parent, and the annotation silences the lint warning about that.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_order_basic, null);

        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initializeView();
    }

    private void initializeView() {
        // Rows are found through the activity, which works because onActivityCreated runs after
        // this fragment's layout is attached to the activity's view tree.
        orderNumView = (EntrustDetailView) getActivity().findViewById(R.id.orderNumView);
        orderMainNumView = (EntrustDetailView) getActivity().findViewById(R.id.orderMainNumView);
        orderSecondNumView = (EntrustDetailView) getActivity().findViewById(R.id.orderSecondNumView);
        orderTypeView = (EntrustDetailView) getActivity().findViewById(R.id.orderTypeView);
        loadTypeView = (EntrustDetailView) getActivity().findViewById(R.id.loadTypeView);
        goodsTypeView = (EntrustDetailView) getActivity().findViewById(R.id.goodsTypeView);
        hangmingView = (EntrustDetailView) getActivity().findViewById(R.id.hangmingView);
        hangciView = (EntrustDetailView) getActivity().findViewById(R.id.hangciView);
        departureView = (EntrustDetailView) getActivity().findViewById(R.id.departureView);
        destinationView = (EntrustDetailView) getActivity().findViewById(R.id.destinationView);
        pickUpGoodsDateView = (EntrustDetailView) getActivity().findViewById(R.id.pickUpGoodsDateView);
        deliveryGoodsDateView = (EntrustDetailView) getActivity().findViewById(R.id.deliveryGoodsDateView);
        orderDateView = (EntrustDetailView) getActivity().findViewById(R.id.orderDateView);

        // The order code comes from the hosting activity's intent, not from fragment arguments.
        ordercode = getActivity().getIntent().getStringExtra("id");
        getDetail(ordercode);
    }

    private void getDetail(String ordercode) {
        String url = "http://api.example:9001/app/saleorder/detail?orderCode=" + ordercode;
        HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // A fragment detached before the response arrives has no activity, so the toast is
                // skipped.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "获取详情失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    JSONObject jsonObject = new JSONObject(arg0.result);
                    String status = jsonObject.getString("status");  // 0 return success
                    // Any status other than "0" leaves the rows untouched and shows no message.
                    if ("0".equals(status)) {
                        // Gson maps the data field onto Order, and each row then gets a fixed
                        // label with one order field.
                        order = new Gson().fromJson(jsonObject.getString("data"), Order.class);
                        orderNumView.initializeData("客户订单号:", order.getOrderCode());
                        orderMainNumView.initializeData("主单号:", order.getMbl());
                        orderSecondNumView.initializeData("分单号:", order.getHbl());
                        orderTypeView.initializeData("订单类型:", order.getOrderType());
                        loadTypeView.initializeData("装运类型:", order.getShipmentType());
                        goodsTypeView.initializeData("货物类型:", order.getGoodsType());
                        hangmingView.initializeData("航名:", order.getVessel());
                        hangciView.initializeData("航次:", order.getVoyage());
                        departureView.initializeData("起运港:", order.getStartPort());
                        destinationView.initializeData("卸货港:", order.getEndPort());
                        pickUpGoodsDateView.initializeData("提货日期:", order.getLadingDate());
                        deliveryGoodsDateView.initializeData("交货日期:", order.getDeliveryDate());
                        orderDateView.initializeData("订单日期:", order.getOrderDate());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The same detached-fragment check applies before the parse-failure toast.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "订单数据解析失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
