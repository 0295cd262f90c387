/*
 * Shows the user's earnings summary: three rows each hold a label filled from one income request,
 * and tapping a row opens a detail screen. onCreateView inflates and keeps the layout, then
 * onActivityCreated runs init to look up the rows and labels and only afterwards wires the clicks.
 * onResume sends the request on every resume, and the response callback writes straight into the
 * labels init found. Because onResume follows onActivityCreated, the labels exist before any
 * response arrives.
 */
package com.telnerix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.activity.DistributionDetailActivity;
import com.telnerix.activity.MyVoucherActivity;
import com.telnerix.activity.UserIncomeActivity;
import com.telnerix.utils.HttpUtilsTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MyEarningsFragment extends Fragment implements View.OnClickListener {
    private View view;
    private LinearLayout linear_yfxcw;
    private LinearLayout linear_yhdjf;
    private LinearLayout linear_yhddzyf;
    private TextView tv_yfxcw;
    private TextView tv_yhdjf;
    private TextView tv_yhddzyf;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params declared on the root tag are not applied
        // against a container; the view is kept so init can search it.
        view = inflater.inflate(R.layout.fagment_my_earnings, null);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init must come first because setOnClickListener uses the row fields it assigns.
        init();
        setOnClickListener();
    }

    private void init() {
        linear_yfxcw= ((LinearLayout) view.findViewById(R.id.linear_yfxcw));
        linear_yhdjf= ((LinearLayout) view.findViewById(R.id.linear_yhdjf));
        linear_yhddzyf= ((LinearLayout) view.findViewById(R.id.linear_yhddzyf));
        tv_yfxcw= ((TextView) view.findViewById(R.id.tv_yfxcw));
        tv_yhdjf= ((TextView) view.findViewById(R.id.tv_yhdjf));
        tv_yhddzyf= ((TextView) view.findViewById(R.id.tv_yhddzyf));

    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, not just the first, so coming back from any detail screen reloads
        // the totals.
        getUserdata();
    }

    private void setOnClickListener() {
        linear_yfxcw.setOnClickListener(this);
        linear_yhdjf.setOnClickListener(this);
        linear_yhddzyf.setOnClickListener(this);
    }
   /*
    *用户收益请求
    */
    private void getUserdata() {
        // The uid is read from RongApp.selfId when the URL is built, so it has to be set before
        // the fragment resumes.
        String url = "http://api.freight.example:9001/app/userdata/income?uid="+ RongApp.selfId;
        HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET,
                url, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String message) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            String status=jsonObject.getString("status");
                            // Only a status of "0" fills the labels; any other status leaves the
                            // previous text, and a missing key throws JSONException into the catch
                            // below.
                            if("0".equals(status)){
                                jsonObject=jsonObject.getJSONObject("data");
                                String  goldCount=jsonObject.getString("goldCount");
                                String  shippingsSpace=jsonObject.getString("shippingsSpace");
                                // getString turns a JSON null into the text "null", which is why
                                // the checks below compare against that word.
                                String  voucher=jsonObject.getString("voucher");
                                //判断运费券数据
                                if(voucher.equals("null")){
                                   tv_yhddzyf.setText("已获得电子运费券：0");
                                }else{
                                    tv_yhddzyf.setText("已获得电子运费券："+voucher);
                                }
                                // Null, empty or "null" leaves the label with no number; for
                                // example "120" shows the label followed by 120.
                                if((goldCount!=null)&&!("".equals(goldCount))&&!("null".equals(goldCount))) {
                                    //判断积分数据
                                    tv_yhdjf.setText("已获得积分："+goldCount);
                                }else {
                                    tv_yhdjf.setText("已获得积分：");
                                }
                                // Here a null reference or empty text counts as missing; every
                                // other value is appended after the label.
                                if((shippingsSpace!=null)&&!("".equals(shippingsSpace))){
                                    //判断分销舱位数据
                                    tv_yfxcw.setText("已分销舱位："+shippingsSpace);
                                }else {
                                    tv_yfxcw.setText("已分销舱位：");
                                }


                            }
                        } catch (JSONException e) {
                            // A malformed body or missing key is only logged, and the labels keep
                            // whatever they showed before.
                            e.printStackTrace();
                        }
                    }
                });
    }


    @Override
    public void onClick(View view) {
        Intent   intent ;
        // Only the three rows have this fragment as listener, so each id maps to one activity and
        // nothing else reaches this switch.
        switch (view.getId()){
            case R.id.linear_yfxcw:
                Intent yfxcwintent =new Intent(getActivity(), DistributionDetailActivity.class);
                startActivity(yfxcwintent);
                break;
            case R.id.linear_yhdjf:
                Intent yhdjfintent =new Intent(getActivity(), UserIncomeActivity.class);
                startActivity(yhdjfintent);
                break;
            case R.id.linear_yhddzyf:
                intent=new Intent(getActivity(), MyVoucherActivity.class);
                startActivity(intent);
                break;
        }
    }
}
