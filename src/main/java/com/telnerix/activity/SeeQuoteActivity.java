/*
 * Shows one carrier's quote for a shipment and lets the user accept it. initializeView reads
 * flags, ids and container counts from the launching Intent and sets which rows and bars are
 * visible. It then calls getDetail, whose callback fills in the company contacts, the price for
 * each container type, the optional extra-cost list and a total computed from those prices and the
 * counts parsed earlier. The confirm button calls confirm, which posts the selection. On success
 * it closes this screen and the quote screens above it. Both requests share one loading dialog,
 * shown on start and dismissed on either outcome.
 */
package com.telnerix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.adapter.OtherCostAdapter;
import com.telnerix.entities.OtherCost;
import com.telnerix.utils.GetListHeight;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.ToastUtils;
import com.telnerix.widget.LoadingDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SeeQuoteActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleTv;
    private RelativeLayout mTitleLeftRL, confirmRl;

    private LoadingDialog dialog;

    private TextView companyNameTv;
    private TextView companyEmailTv;
    private TextView companyTelTv;

    private LinearLayout gp20Ll, gp40Ll, hq40Ll, selectLl;
    private TextView gp20Tv, gp40Tv, hq40Tv;
    private TextView gp20PriceTv, gp40PriceTv, hq40PriceTv, countPriceTv;

    private Button confirmBtn;
    private ListView otherCostLv;

    private List<OtherCost> items;
    private OtherCostAdapter adapter;

    private String grabQuotedId, shipmentId;
    /**
     * Container counts arrive as strings from the Intent; an empty string means that container
     * type is not part of the shipment, so its row is hidden and it is left out of the total.
     */
    private String gp20, gp40, hq40, done, select;

    /**
     * Empty until the detail response fills them in; getDetail reads them only after assigning
     * them.
     */
    private String gp20Price = "", gp40Price = "", hq40Price = "";
    private String currency = "";

    private String grab;

    /**
     * Numeric forms of the count strings, used as multipliers for the total; a type that is not
     * present keeps 0.
     */
    private int gp20num = 0, gp40num = 0, hq40num = 0;

    private ImageView selectIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_quote);
        initializeView();
        setOnClickListener();
    }

    private void initializeView() {
        grab = getIntent().getStringExtra("grab");
        done = getIntent().getStringExtra("done");
        select = getIntent().getStringExtra("status");
        dialog = new LoadingDialog(this);
        selectLl = (LinearLayout) findViewById(R.id.selectLl);
        selectIv = (ImageView) findViewById(R.id.selectIv);
        mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("报价详情");
        confirmRl = (RelativeLayout) findViewById(R.id.confirmRl);
        confirmBtn = (Button) findViewById(R.id.confirmBtn);
        // A finished quote has no confirm bar and instead shows one of two badge images, picked by
        // whether the status extra equals "CHOOSED"; an open quote hides the badge row.
        if ("done".equals(done)) {
            confirmRl.setVisibility(View.GONE);
            if ("CHOOSED".equals(select)) {
                selectIv.setImageResource(R.drawable.iv_yizhongbiao);
            } else {
                selectIv.setImageResource(R.drawable.iv_weizhongbiao);
            }
        } else {
            selectLl.setVisibility(View.GONE);
        }

        // The "grab" flag hides the confirm bar whatever the "done" flag says.
        if ("grab".equals(grab)) {
            confirmRl.setVisibility(View.GONE);
        }

        otherCostLv = (ListView) findViewById(R.id.otherCostLv);

        companyNameTv = (TextView) findViewById(R.id.companyNameTv);
        companyEmailTv = (TextView) findViewById(R.id.companyEmailTv);
        companyTelTv = (TextView) findViewById(R.id.companyTelTv);

        gp20Ll = (LinearLayout) findViewById(R.id.gp20Ll);
        gp40Ll = (LinearLayout) findViewById(R.id.gp40Ll);
        hq40Ll = (LinearLayout) findViewById(R.id.hq40Ll);

        gp20Tv = (TextView) findViewById(R.id.gp20Tv);
        gp40Tv = (TextView) findViewById(R.id.gp40Tv);
        hq40Tv = (TextView) findViewById(R.id.hq40Tv);

        gp20PriceTv = (TextView) findViewById(R.id.gp20PriceTv);
        gp40PriceTv = (TextView) findViewById(R.id.gp40PriceTv);
        hq40PriceTv = (TextView) findViewById(R.id.hq40PriceTv);

        countPriceTv = (TextView) findViewById(R.id.countPriceTv);

        grabQuotedId = getIntent().getStringExtra("grabQuotedId");
        shipmentId = getIntent().getStringExtra("shipmentId");
        gp20 = getIntent().getStringExtra("20gp");
        gp40 = getIntent().getStringExtra("40gp");
        hq40 = getIntent().getStringExtra("40hq");

        // Example: an extra of "3" gives the label "20GPx3:" and gp20num = 3, while "" hides the
        // whole row and leaves the count at 0.
        if ("".equals(gp20)) {
            gp20Ll.setVisibility(View.GONE);
        } else {
            gp20Tv.setText("20GPx" + gp20 + ":");
            gp20num = Integer.parseInt(gp20);
        }

        if ("".equals(gp40)) {
            gp40Ll.setVisibility(View.GONE);
        } else {
            gp40num = Integer.parseInt(gp40);
            gp40Tv.setText("40GPx" + gp40 + ":");
        }

        if ("".equals(hq40)) {
            hq40Ll.setVisibility(View.GONE);
        } else {
            hq40num = Integer.parseInt(hq40);
            hq40Tv.setText("40HQx" + hq40 + ":");
        }

        // The request is sent only after the counts above are parsed, because the response
        // callback multiplies prices by them.
        getDetail(grabQuotedId);

    }

    private void setOnClickListener() {
        mTitleLeftRL.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mTitleLeftRL:
                finish();
                break;
            case R.id.confirmBtn:
                confirm();
                break;
            default:
                break;
        }
    }

    /**
     * Posts shipmentId and grabQuotedId as form body parameters and treats a status of "0" in the
     * JSON reply as acceptance; any other status, a network failure or unparseable JSON shows the
     * same failure toast.
     */
    private void confirm() {
        String url = "http://app.freight.example:9001/app/shipment/grabquoted/select";
        RequestParams params = new RequestParams();
        params.addBodyParameter("shipmentId", shipmentId);
        params.addBodyParameter("grabQuotedId", grabQuotedId);
        HttpUtilsTool.getInstance().getHttpUtilsHasCache()
                .send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        dialog.show();
                    }

                    @Override
                    public void onFailure(HttpException error, String message) {
                        dialog.dismiss();
                        ToastUtils.toast("确认委托失败,请重试!");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dialog.dismiss();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(responseInfo.result);
                            String status = jsonObject.getString("status");
                            if ("0".equals(status)) {
                                ToastUtils.toast("确认委托成功!");
                                finish();
                                // Besides this screen, it finishes the quote list through its
                                // static reference and clears the cached HTTP responses so that
                                // screens opened later fetch fresh data. It also finishes the
                                // entrust detail screen when that reference is set.
                                QuoteListActivity.quoteListActivity.finish();
                                HttpUtilsTool.clearCache();
                                if (EntrustDetailActivity.entrustDetailActivity != null) {
                                    EntrustDetailActivity.entrustDetailActivity.finish();
                                }
                            } else {
                                ToastUtils.toast("确认委托失败,请重试!");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.toast("确认委托失败,请重试!");
                        }

                    }
                });
    }

    /**
     * Fetches the quote by id with a GET and fills the screen from the "data" object of the reply;
     * the contact, price and currency keys are all read with getString.
     */
    private void getDetail(String grabQuotedId) {
        String url = "http://app.freight.example:9001/app/grabquoted/detail?grabQuotedId=" + grabQuotedId;
        HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                dialog.show();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed request only closes the dialog, so the price fields keep their layout
                // defaults and no message is shown.
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    // A missing key throws JSONException, which jumps to the catch below; any
                    // views already set before that key stay filled.
                    JSONObject data = jsonObject.getJSONObject("data");
                    companyNameTv.setText(data.getString("grabCompanyName"));
                    companyEmailTv.setText(data.getString("grabEmail"));
                    companyTelTv.setText(data.getString("grabPhone"));
                    gp20Price = data.getString("gp20Price");
                    gp40Price = data.getString("gp40Price");
                    hq40Price = data.getString("hq40Price");
                    currency = data.getString("currency");
                    String otherCost = data.getString("expenseItems");
                    // "expenseItems" arrives as the string form of a JSON array; an empty array or
                    // JSON null leaves the list without an adapter, and otherwise Gson parses it
                    // into OtherCost objects and GetListHeight recomputes the ListView height from
                    // its rows.
                    if (!"[]".equals(otherCost) && !otherCost.equals("null")) {
                        items = new Gson().fromJson(otherCost, new TypeToken<List<OtherCost>>() {
                        }.getType());
                        adapter = new OtherCostAdapter(SeeQuoteActivity.this, items, otherCostLv);
                        otherCostLv.setAdapter(adapter);
                        GetListHeight.setListViewHeightBasedOnChildren(otherCostLv);
                    }
                    // The total is the sum of price times count over the container types that are
                    // present, done in BigDecimal so decimal prices add exactly.
                    BigDecimal total = BigDecimal.ZERO;
                    if (!"".equals(gp20)) {
                        gp20PriceTv.setText(gp20Price + currency);
                        total = total.add(new BigDecimal(gp20Price.trim()).multiply(BigDecimal.valueOf(gp20num)));
                    }
                    if (!"".equals(gp40)) {
                        gp40PriceTv.setText(gp40Price + currency);
                        total = total.add(new BigDecimal(gp40Price.trim()).multiply(BigDecimal.valueOf(gp40num)));
                    }
                    if (!"".equals(hq40)) {
                        hq40PriceTv.setText(hq40Price + currency);
                        total = total.add(new BigDecimal(hq40Price.trim()).multiply(BigDecimal.valueOf(hq40num)));
                    }

                    // Example: a 20GP price of "1500" with 2 containers gives 3000, which
                    // stripTrailingZeros turns into 3E+3 with scale -3. Because the scale is below
                    // 1, setScale(1) makes it 3000.0, and toPlainString prints "3000.0" before the
                    // currency is appended. A total of 4201.5 already has scale 1 and is printed
                    // unchanged.
                    total = total.stripTrailingZeros();
                    countPriceTv.setText((total.scale() < 1 ? total.setScale(1) : total).toPlainString() + currency);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
