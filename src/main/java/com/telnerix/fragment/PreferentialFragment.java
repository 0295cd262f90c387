/*
 * Shows one preferential rate and lets a logged-in user toggle two flags on it, shoucang and
 * guanzhu, against a remote service. The rate arrives as a serialized Preferential under the
 * "Preferential" argument key. onAttach captures the host as FragmentInteraction, onCreateView
 * inflates the layout, and onActivityCreated runs init, which binds the views, fills them from the
 * Preferential, shows the loading dialog, notifies the host and calls isCollect. isCollect's
 * response dismisses the dialog and sets the shoucang01 and guanzhu01 flags; onClick reads those
 * flags to choose between Collect and un_Collect, or between isConcern and un_Concern. Each of
 * those requests sends RongApp.selfId as the user id and changes its flag and icon only when the
 * server replies with status "0".
 */
package com.telnerix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.activity.LoginActivity;
import com.telnerix.activity.TBookingSpaceActivity;
import com.telnerix.entities.Preferential;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.PhoneUtil;
import com.telnerix.utils.ToastUtils;
import com.telnerix.widget.LoadingDialog;
import com.telnerix.widget.RoundProgressBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be attached to an Activity that implements FragmentInteraction; onAttach rejects any other
 * host with IllegalArgumentException.
 */
public class PreferentialFragment extends Fragment implements View.OnClickListener {

    /**
     * Shown at the end of init and dismissed only from isCollect's callbacks, on success or on
     * failure.
     */
    private LoadingDialog dialog;
    /**
     * Root of the inflated layout; init looks up every child view through it, so onCreateView must
     * set it before onActivityCreated runs.
     */
    private View view;
    private TextView tv_th_qiyungang;
    private TextView tv_th_mudigang;
    private TextView tv_th_xbl;
    private TextView tv_th_yd;
    private TextView tv_th_cgs;
    private TextView tv_th_time;
    private TextView tv_th_20gp_price;
    private TextView tv_th_20gp_usd;
    private TextView tv_th_40gp_price;
    private TextView tv_th_40gp_usd;
    private TextView tv_th_40hq_price;
    private TextView tv_th_40hq_usd;
    private TextView tv_th_company_name;//公司名
    private TextView tv_th_customer_service_email;//客服邮箱
    private TextView tv_zzg;//中转港
    private TextView tv_air_line;//airline
    private TextView tv_BookingAgent;//Booking Agent
    private TextView tv_period_of_validity;//period of validity
    private TextView tv_remark;
    private TextView tv_shoucang02;
    private TextView tv_guanzhu02;
    /**
     * Each row holds one container size's price; init hides a row when that price is null or
     * empty.
     */
    private LinearLayout th_linear_40hq, th_linear_40gp, th_linear_20gp;
    private ImageView iv_th_quickConsulationIv;
    private LinearLayout ll_shoucang, ll_guanzhu, ll_dingcang;
    private ImageView iv_shoucang02, iv_guanzhu02;

    /**
     * Host Activity, cast in onAttach and cleared in onDetach; init calls process on it, which
     * needs the fragment to be attached.
     */
    private FragmentInteraction listterner;
    /**
     * Read from the arguments in init; every click handler and every request takes its price id
     * from here.
     */
    private Preferential preferential;

    /**
     * Hold resource templates containing the tokens thyj_bxl, thyj_yd and thyj_cgs; init replaces
     * each token with a value and renders the result as HTML.
     */
    private String str_th_xbl;
    private String str_th_yd;
    private String str_th_cgs;

    /**
     * Company phone copied from the Preferential and dialled when the quick-consultation icon is
     * tapped.
     */
    private String tel;
    /**
     * Last state known from the server, set by isCollect and by the toggle requests; onClick sends
     * the un_ request when a flag is true and the setting request when it is false, so a tap
     * before isCollect answers is treated as false.
     */
    private boolean shoucang01 = false;
    private boolean guanzhu01 = false;


    /**
     * Its max is the TEU capacity and its progress the booked TEU, both parsed from the
     * Preferential in init.
     */
    private RoundProgressBar my_progress;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Checked before the cast so that a wrong host fails at attach time with a clear message
        // instead of a ClassCastException.
        if (!(activity instanceof FragmentInteraction)) {
            throw new IllegalArgumentException("activity must implements FragmentInteraction");
        }
        listterner = (FragmentInteraction) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the Activity reference so the detached fragment no longer holds it.
        listterner = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's layout parameters are not resolved against
        // the container.
        view = inflater.inflate(R.layout.item_preferential_tariff, null);
        view.setDrawingCacheEnabled(false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // init must run first: it assigns the views that onListener registers clicks on.
        init();
        onListener();
    }

    private void init() {
        // Created before the views are bound, so init can show it once the views are filled.
        dialog = new LoadingDialog(getActivity());
        //箱 量
        tv_th_xbl = (TextView) view.findViewById(R.id.tv_th_xbl);
        //已订
        tv_th_yd = (TextView) view.findViewById(R.id.tv_th_yd);
        //起运港
        tv_th_qiyungang = (TextView) view.findViewById(R.id.tv_th_qiyungang);
        //目的港
        tv_th_mudigang = (TextView) view.findViewById(R.id.tv_th_mudigang);
        tv_th_cgs = (TextView) view.findViewById(R.id.tv_th_cgs);
        tv_th_time = (TextView) view.findViewById(R.id.tv_th_time);
        tv_th_20gp_price = (TextView) view.findViewById(R.id.tv_th_20gp_price);
        tv_th_20gp_usd = (TextView) view.findViewById(R.id.tv_th_20gp_usd);
        tv_th_40gp_price = (TextView) view.findViewById(R.id.tv_th_40gp_price);
        tv_th_40gp_usd = (TextView) view.findViewById(R.id.tv_th_40gp_usd);
        tv_th_40hq_price = (TextView) view.findViewById(R.id.tv_th_40hq_price);
        tv_th_40hq_usd = (TextView) view.findViewById(R.id.tv_th_40hq_usd);

        tv_zzg = (TextView) view.findViewById(R.id.tv_zzg);
        tv_air_line = (TextView) view.findViewById(R.id.tv_air_line);
        tv_BookingAgent = (TextView) view.findViewById(R.id.tv_BookingAgent);
        tv_period_of_validity = (TextView) view.findViewById(R.id.tv_period_of_validity);
        tv_remark = (TextView) view.findViewById(R.id.tv_remark);

        tv_th_company_name = (TextView) view.findViewById(R.id.tv_th_company_name);
        tv_th_customer_service_email = (TextView) view.findViewById(R.id.tv_th_customer_service_email);

        iv_th_quickConsulationIv = (ImageView) view.findViewById(R.id.iv_th_quickConsulationIv);

        th_linear_40hq = (LinearLayout) view.findViewById(R.id.th_linear_40hq);
        th_linear_40gp = (LinearLayout) view.findViewById(R.id.th_linear_40gp);
        th_linear_20gp = (LinearLayout) view.findViewById(R.id.th_linear_20gp);

        my_progress = (RoundProgressBar) view.findViewById(R.id.my_progress);

        // Loaded fresh on each init, so the replace calls below always start from the raw
        // template.
        str_th_xbl = getResources().getString(R.string.thyj_bxl);
        str_th_yd = getResources().getString(R.string.thyj_yd);
        str_th_cgs = getResources().getString(R.string.thyj_cgs);


        ll_shoucang = (LinearLayout) view.findViewById(R.id.ll_shoucang);
        ll_guanzhu = (LinearLayout) view.findViewById(R.id.ll_guanzhu);
        ll_dingcang = (LinearLayout) view.findViewById(R.id.ll_dingcang);
        tv_shoucang02 = (TextView) view.findViewById(R.id.tv_shoucang02);
        tv_guanzhu02 = (TextView) view.findViewById(R.id.tv_guanzhu02);
        iv_shoucang02 = (ImageView) view.findViewById(R.id.iv_shoucang02);
        iv_guanzhu02 = (ImageView) view.findViewById(R.id.iv_guanzhu02);

        // Without arguments the views keep their layout defaults and preferential stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            preferential = (Preferential) bundle.getSerializable("Preferential");

            // Capacity: a non-empty getTeu fills the template and becomes the progress max, so teu
            // "10" gives max 10. Otherwise a fixed text replaces the token and the max is left as
            // it was.
            if (!"".equals(preferential.getTeu()) && preferential.getTeu() != null) {
                str_th_xbl = str_th_xbl.replace("thyj_bxl", preferential.getTeu());
                my_progress.setMax(Integer.parseInt(preferential.getTeu()));
            } else {
                str_th_xbl = str_th_xbl.replace("thyj_bxl", "无限制");
            }

            // Booked: a non-empty getBookingTeu fills the template, and it becomes the progress
            // only when a capacity exists too. For example, teu "10" and bookingTeu "4" give a bar
            // at 4 of 10, while an empty teu sets the progress to 0. An empty bookingTeu shows "0"
            // and leaves the bar untouched.
            if (!"".equals(preferential.getBookingTeu()) && preferential.getBookingTeu() != null) {
                str_th_yd = str_th_yd.replace("thyj_yd", preferential.getBookingTeu());
                if (!"".equals(preferential.getTeu()) && preferential.getTeu() != null) {
                    my_progress.setProgress(Integer.parseInt(preferential.getBookingTeu()));
                } else {
                    my_progress.setProgress(0);
                }
            } else {
                str_th_yd = str_th_yd.replace("thyj_yd", "0");
            }


            // An empty carrier code only removes the token, leaving the rest of the template's
            // text.
            if (!"".equals(preferential.getCarrierCode()) && preferential.getCarrierCode() != null) {
                str_th_cgs = str_th_cgs.replace("thyj_cgs", preferential.getCarrierCode());
            } else {
                str_th_cgs = str_th_cgs.replace("thyj_cgs", "");
            }

            // Html.fromHtml renders any markup in the resource templates, so the filled text is
            // styled rather than shown literally.
            tv_th_xbl.setText(Html.fromHtml(str_th_xbl));
            tv_th_yd.setText(Html.fromHtml(str_th_yd));
            tv_th_cgs.setText(Html.fromHtml(str_th_cgs));

            tv_th_time.setText("预计开航日:" + preferential.getEtd());
            tv_th_qiyungang.setText(preferential.getStartPortCode());
            tv_th_mudigang.setText(preferential.getEndPortCode());


            // Each price row shows its price with the shared currency, or is removed from the
            // layout with GONE when the price is missing; a rate with only getGp20Price set shows
            // a single row.
            if (preferential.getGp20Price() != null && !"".equals(preferential.getGp20Price())) {
                tv_th_20gp_price.setText(preferential.getGp20Price());
                tv_th_20gp_usd.setText(preferential.getCurrency());
            } else {
                th_linear_20gp.setVisibility(View.GONE);
            }
            if (preferential.getGp40Price() != null && !"".equals(preferential.getGp40Price())) {
                tv_th_40gp_price.setText(preferential.getGp40Price());
                tv_th_40gp_usd.setText(preferential.getCurrency());
            } else {
                th_linear_40gp.setVisibility(View.GONE);
            }
            if (preferential.getHq40Price() != null && !"".equals(preferential.getHq40Price())) {
                tv_th_40hq_price.setText(preferential.getHq40Price());
                tv_th_40hq_usd.setText(preferential.getCurrency());
            } else {
                th_linear_40hq.setVisibility(View.GONE);
            }

            tv_zzg.setText(preferential.getHubPortCode());
            tv_air_line.setText(preferential.getVoyageLine());
            tv_BookingAgent.setText(preferential.getCompanyName());

            tv_period_of_validity.setText(preferential.getEndDate());
            tv_remark.setText(preferential.getDescription());

            tv_th_company_name.setText(preferential.getCompanyName());
            tv_th_customer_service_email.setText(preferential.getCompanyEmail());

            tel = preferential.getCompanyPhone();
        }

        // Stays up until isCollect's request finishes, covering the time in which the two flags
        // are still unknown.
        if (dialog != null) {
            dialog.show();
        }

        // Hands the price id to the host, then asks the server for this user's two flags on that
        // rate.
        listterner.process(preferential.getPriceId());
        isCollect(preferential.getPriceId());
    }


    /**
     * All four targets share this fragment's onClick, which dispatches on view id.
     */
    private void onListener() {
        iv_th_quickConsulationIv.setOnClickListener(this);
        ll_shoucang.setOnClickListener(this);
        ll_guanzhu.setOnClickListener(this);
        ll_dingcang.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The shoucang and guanzhu taps pick their request from the cached flags; all three
        // actions open LoginActivity instead when RongApp.isLogin is false.
        switch (v.getId()) {
            case R.id.iv_th_quickConsulationIv:
                PhoneUtil.Dial(getActivity(), tel);
                break;
            case R.id.ll_shoucang:
                if (RongApp.isLogin) {
                    if (shoucang01) {
                        un_Collect(preferential.getPriceId());
                    } else {
                        Collect(preferential.getPriceId());
                    }
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    // Started for a result with request code 10; the booking branch below starts
                    // LoginActivity without a request code.
                    startActivityForResult(intent, 10);
                }
                break;
            case R.id.ll_guanzhu:
                if (RongApp.isLogin) {
                    if (guanzhu01) {
                        un_Concern(preferential.getPriceId());
                    } else {
                        isConcern(preferential.getPriceId());
                    }
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 10);
                }
                break;
            case R.id.ll_dingcang:
                if (RongApp.isLogin) {
                    Intent booking_space_intent = new Intent(getActivity(), TBookingSpaceActivity.class);
                    // The booking screen receives the price id under the extra key "code".
                    booking_space_intent.putExtra("code", preferential.getPriceId());
                    startActivity(booking_space_intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
        }

    }

    /*是否收藏*/
    public void isCollect(String priceId) {
        // A GET with uid and priceId in the query string, sent through getHttpUtilsHasCache, the
        // same client whose cache the toggle methods clear after each change.
        String url = "http://app.freightdesk.example:9001/app/groupprice/iscollected?uid=" + RongApp.selfId + "&priceId=" + priceId;
        HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException exception, String result) {
                // Dismissing here as well as on success means a network error also closes the
                // dialog; both flags then stay false.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String status = jsonObject.getString("status");
                    // Any status other than "0" leaves the icons and flags as they were, and the
                    // flags default to false.
                    if ("0".equals(status)) {
                        jsonObject = jsonObject.getJSONObject("data");
                        // getString turns a JSON boolean into its text, so comparing with "true"
                        // works whether the server sends a boolean or a string. A missing key
                        // throws JSONException, which skips both updates.
                        String iscollected = jsonObject.getString("iscollected");
                        String isconcerned = jsonObject.getString("isconcerned");
                        // The active state uses the *01 drawable and the highlight colour, and the
                        // inactive state uses the *02 drawable and the muted colour; the toggle
                        // methods use the same drawables.
                        if (iscollected.equals("true")) {
                            iv_shoucang02.setImageResource(R.drawable.iv_shoucang01);
                            tv_shoucang02.setTextColor(Color.parseColor("#ffae00"));
                            shoucang01 = true;
                        } else {
                            iv_shoucang02.setImageResource(R.drawable.iv_shoucang02);
                            tv_shoucang02.setTextColor(Color.parseColor("#999999"));
                            shoucang01 = false;
                        }
                        if (isconcerned.equals("true")) {
                            iv_guanzhu02.setImageResource(R.drawable.iv_guanzhu01);
                            tv_guanzhu02.setTextColor(Color.parseColor("#ffae00"));
                            guanzhu01 = true;
                        } else {
                            iv_guanzhu02.setImageResource(R.drawable.iv_guanzhu02);
                            tv_guanzhu02.setTextColor(Color.parseColor("#999999"));
                            guanzhu01 = false;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }
    /*收藏*/

    public void Collect(final String priceId) {
        // Posts uid and priceId as form body parameters; the icon, text colour and shoucang01
        // change only after the server answers status "0", so a rejected request leaves the old
        // state.
        String url = "http://app.freightdesk.example:9001/app/groupprice/collect";
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", RongApp.selfId);
        params.addBodyParameter("priceId", priceId);
        HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String result) {
                // A network failure only shows a toast; the flag and the icon keep their previous
                // values.
                ToastUtils.toast("失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String status = jsonObject.getString("status");
                    if ("0".equals(status)) {
                        ToastUtils.toast("已成功收藏");
                        iv_shoucang02.setImageResource(R.drawable.iv_shoucang01);
                        tv_shoucang02.setTextColor(tv_shoucang02.getResources().getColor(R.color.text_yellow));
                        shoucang01 = true;
                        //清除缓存
                        HttpUtilsTool.clearCache();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /*取消收藏*/
    public void un_Collect(String priceId) {
        // Mirrors Collect with the same parameters; on status "0" it restores the inactive
        // drawable and the line_top_color text and sets shoucang01 to false.
        String url = "http://app.freightdesk.example:9001/app/groupprice/uncollect";
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", RongApp.selfId);
        params.addBodyParameter("priceId", priceId);
        HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String result) {
                ToastUtils.toast("失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String status = jsonObject.getString("status");
                    if ("0".equals(status)) {
                        ToastUtils.toast("已取消收藏");
                        iv_shoucang02.setImageResource(R.drawable.iv_shoucang02);
                        tv_shoucang02.setTextColor(tv_shoucang02.getResources().getColor(R.color.line_top_color));
                        shoucang01 = false;
                        HttpUtilsTool.clearCache();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /*关注*/
    public void isConcern(String priceId) {
        // Sets the guanzhu flag. Besides success on "0", status "200309" shows its own toast and
        // leaves guanzhu01 and the icon unchanged; any other status changes nothing.
        String url = "http://app.freightdesk.example:9001/app/groupprice/concern";
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", RongApp.selfId);
        params.addBodyParameter("priceId", priceId);
        HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String result) {
                ToastUtils.toast("失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String status = jsonObject.getString("status");
                    if ("0".equals(status)) {
                        ToastUtils.toast("关注成功");
                        iv_guanzhu02.setImageResource(R.drawable.iv_guanzhu01);
                        tv_guanzhu02.setTextColor(tv_guanzhu02.getResources().getColor(R.color.text_yellow));
                        guanzhu01 = true;
                        HttpUtilsTool.clearCache();
                    } else if ("200309".equals(status)) {
                        ToastUtils.toast("该信息已被收藏");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /*取消关注*/
    public void un_Concern(String priceId) {
        // Mirrors isConcern without the extra status case; on "0" it restores the inactive guanzhu
        // icon and colour and sets guanzhu01 to false.
        String url = "http://app.freightdesk.example:9001/app/groupprice/unconcern";
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", RongApp.selfId);
        params.addBodyParameter("priceId", priceId);
        HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String result) {
                ToastUtils.toast("失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String status = jsonObject.getString("status");
                    if ("0".equals(status)) {
                        ToastUtils.toast("已取消关注");
                        iv_guanzhu02.setImageResource(R.drawable.iv_guanzhu02);
                        tv_guanzhu02.setTextColor(tv_guanzhu02.getResources().getColor(R.color.line_top_color));
                        guanzhu01 = false;
                        HttpUtilsTool.clearCache();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Implemented by the host Activity; process is called once per init with the price id of the
     * displayed rate.
     */
    public interface FragmentInteraction {
        void process(String priceId);
    }


}
