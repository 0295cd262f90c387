/*
 * Lets a user enter a freight quote for one shipment and send it to the server. The shipment code,
 * container counts, unit, weight and volume arrive as Intent extras. Only container types with a
 * non-empty count are shown, and those counts drive both the local freight total and the price
 * checks. Company fields are prefilled from the current user, and the currency spinner is filled
 * by an asynchronous GET. Extra cost items come back one at a time from IncidentalsActivity into
 * the shared costs list shown by the adapter. The calculate button totals freight and extra costs
 * on screen, while the confirm button validates the form and calls commit, which POSTs everything
 * and closes this screen on the two handled statuses.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.adapter.CurrencyAdapter;
import com.telnerix.adapter.OtherCostAdapter;
import com.telnerix.entities.Currency;
import com.telnerix.entities.OtherCost;
import com.telnerix.utils.CheckUtil;
import com.telnerix.utils.GetListHeight;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.sortlist.ClearEditText;
import com.telnerix.widget.LoadingDialog;
import com.telnerix.widget.SlidingMenu;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FillMyCompanyInfoActivity extends BaseActivity implements
		View.OnClickListener {
	//定义滑动菜单
	private SlidingMenu slideMenu;
	//定义加载框
	private LoadingDialog dialog;
	// 定义返回按钮
	private RelativeLayout mTitleLeftRL;
	//定义标题
	private TextView titleTv;
	//定义确认按钮
	private Button confirmBtn;
	//定义货币
	private Spinner spi_currency;
	//定义公司名称
	private ClearEditText companyNameEt;
	//定义公司邮箱
	private ClearEditText companyEmailEt;
	//定义公司电话
	private ClearEditText companyTelEt;
	//定义计算费用LL
	private LinearLayout calculateLl;
	//定义运费合计
	private TextView freightCostTv;
	//定义20GP货箱LL
	private LinearLayout gp20Ll;
	//定义20GP货箱数量
	private TextView gp20Tv;
	//定义40GP货箱LL
	private LinearLayout gp40Ll;
	//定义40GP货箱数量
	private TextView gp40Tv;
	//定义40HQ货箱LL
	private LinearLayout hq40Ll;
	//定义40HQ货箱数量
	private TextView hq40Tv;
	//定义otherCostLv
	private ListView otherCostLv;
	//定义杂费合计LL
	private LinearLayout otherCostLL;
	//定义20GP单价ET
	private ClearEditText gp20PriceEt;
	//定义40GP单价ET
	private ClearEditText gp40PriceEt;
	//定义40HQ单价ET
	private ClearEditText hq40PriceEt;
	//定义杂费list
	private List<OtherCost> costs;
	//定义OtherCostLV的适配器
	private OtherCostAdapter adapter;
	//定义20GP数量
	private int igp20 = 0;
	//定义40GP数量
	private int igp40 = 0;
	//定义40HQ数量
	private int ihq40 = 0;
	//定义待办单号
	private String consignmentId;
	//定义20GP的count
	private String gp20Count;
	//定义40GP的count
	private String gp40Count;
	//定义40HQ的count
	private String hq40Count;
	//定义单位
	private String count;
	//定义20GP的单价
	private String gp20 = "";
	//定义40GP的单价
	private String gp40 = "";
	//定义40HQ的单价
	private String hq40 = "";
	// 上传的参数
	private String shippingAgent, shippingAgentEmail, shippingAgentTel;
	//毛重
	private String grossWeight;
	//体积
	private String volume;
	private List<Currency> currencies;// 货币的数据源
	/**
	 * Created on each successful currency load and set on the spinner. Until then the spinner has
	 * no items, so getSelectedItem returns null, which both the calculate path and commit check
	 * for.
	 */
	private CurrencyAdapter cAdapter;
	//定义计算与增加费用按钮
	private ImageView calculateCostIv,//计算杂费
	costIncreaseIv;//增加费用
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fill_my_company_info);
		
		// Must run before setOnClickListener, because the listeners are attached to views that are
		// only looked up here.
		initializeView();
		setOnClickListener();
	}
	/**
	 * 初始化控件
	 */
	private void initializeView() {
		slideMenu = (SlidingMenu) findViewById(R.id.slideMenu);
		// Shown when the commit request starts and dismissed on both success and failure.
		dialog = new LoadingDialog(this);
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("我要报价");
		spi_currency=(Spinner)findViewById(R.id.spi_currency);

		otherCostLL = (LinearLayout) findViewById(R.id.otherCostLL);
		calculateLl = (LinearLayout) findViewById(R.id.calculateLl);
		freightCostTv = (TextView) findViewById(R.id.freightCostTv);
		gp20Ll = (LinearLayout) findViewById(R.id.gp20Ll);
		gp40Ll = (LinearLayout) findViewById(R.id.gp40Ll);
		hq40Ll = (LinearLayout) findViewById(R.id.hq40Ll);

		gp20Tv = (TextView) findViewById(R.id.gp20Tv);
		gp40Tv = (TextView) findViewById(R.id.gp40Tv);
		hq40Tv = (TextView) findViewById(R.id.hq40Tv);
		gp20PriceEt = (ClearEditText) findViewById(R.id.gp20PriceEt);
		gp40PriceEt = (ClearEditText) findViewById(R.id.gp40PriceEt);
		hq40PriceEt = (ClearEditText) findViewById(R.id.hq40PriceEt);
		// Any of these extras may be null if the caller leaves it out. The count strings are kept
		// for the emptiness checks and JSON below, and numeric copies go into igp20, igp40 and
		// ihq40.
		consignmentId = getIntent().getStringExtra("code");
		gp20Count = getIntent().getStringExtra("gp20");
		gp40Count = getIntent().getStringExtra("gp40");
		hq40Count = getIntent().getStringExtra("hq40");
		count = getIntent().getStringExtra("count");
		grossWeight = getIntent().getStringExtra("grossWeight");
		volume = getIntent().getStringExtra("volume");

		// A container row is made visible only for a non-empty count, and its label reads like
		// "20GPx3:". Otherwise its int count stays 0, so the calculate path skips it. A count that
		// is not a plain integer makes parseInt throw here.
		if (gp20Count != null && !"".equals(gp20Count)) {
			gp20Ll.setVisibility(View.VISIBLE);
			gp20Tv.setText("20GPx" + gp20Count + ":");
			igp20 = Integer.parseInt(gp20Count);
		}

		if (gp40Count != null && !"".equals(gp40Count)) {
			gp40Ll.setVisibility(View.VISIBLE);
			gp40Tv.setText("40GPx" + gp40Count + ":");
			igp40 = Integer.parseInt(gp40Count);
		}

		if (hq40Count != null && !"".equals(hq40Count)) {
			hq40Ll.setVisibility(View.VISIBLE);
			hq40Tv.setText("40HQx" + hq40Count + ":");
			ihq40 = Integer.parseInt(hq40Count);

		}
		otherCostLv = (ListView) findViewById(R.id.otherCostLv);
		costs = new ArrayList<OtherCost>();
		costIncreaseIv = (ImageView) findViewById(R.id.costIncreaseIv);
		calculateCostIv = (ImageView) findViewById(R.id.calculateCostIv);
		confirmBtn = (Button) findViewById(R.id.confirmBtn);
		companyNameEt = (ClearEditText) findViewById(R.id.companyNameEt);
		companyEmailEt = (ClearEditText) findViewById(R.id.companyEmailEt);
		companyTelEt = (ClearEditText) findViewById(R.id.companyTelEt);
		// 用当前用户的资料预填公司信息
		if (RongApp.user.getCompany() != null
				&& !"".equals(RongApp.user.getCompany())) {
			// Each field is set only when the user value is non-empty, so the layout's own text
			// stays otherwise.
			companyNameEt.setText(RongApp.user.getCompany());
		}
		if (RongApp.user.getEmail() != null
				&& !"".equals(RongApp.user.getEmail())) {
			companyEmailEt.setText(RongApp.user.getEmail() + "");
		}
		if (RongApp.user.getMobile() != null
				&& !"".equals(RongApp.user.getMobile())) {
			companyTelEt.setText(RongApp.user.getMobile() + "");
		}

		// The adapter holds the same costs list, so onActivityResult only has to add to costs and
		// notify the adapter.
		adapter = new OtherCostAdapter(this, costs,otherCostLv,otherCostLL);
		otherCostLv.setAdapter(adapter);
		// Started last, after all views exist, because its callback sets the spinner's adapter.
		searchCurrency();
	}
	/**
	 * 给控件设置点击事件
	 */
	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		costIncreaseIv.setOnClickListener(this);
		calculateCostIv.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		slideMenu.requestLayout();//重新布局滑动菜单
		//为了每次进去不要一直显示清除按钮
		companyNameEt.setClearIconVisible(false);
		companyEmailEt.setClearIconVisible(false);
		companyTelEt.setClearIconVisible(false);
	 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mTitleLeftRL://返回按钮
			finish();
			break;
		case R.id.calculateCostIv://计算费用
			// Freight is the sum of count times unit price for each shown container type. For
			// example, 2x20GP at 100 plus 1x40GP at 150 gives 350. Prices are parsed as int, so
			// decimal text throws.
			int sum = 0;
			freightCostTv.setText("运费合计: ");
			// The label and extra-cost area are reset first, so a validation stop below leaves
			// them blank rather than showing old totals.
			otherCostLL.removeAllViews();
			if (igp20 != 0) {
				if (!("").equals(gp20PriceEt.getText().toString())) {
					sum = sum
							+ igp20
							* Integer.parseInt(gp20PriceEt.getText().toString());
				} else {
					ToastUtils.toast("请填写单价");
					// This break leaves the whole switch, not just the if, so no total is shown
					// after the toast.
					break;
				}
			}
			if (igp40 != 0) {
				if (!("").equals(gp40PriceEt.getText().toString())) {
					sum = sum
							+ igp40
							* Integer.parseInt(gp40PriceEt.getText().toString());
				} else {
					ToastUtils.toast("请填写单价");
					break;
				}
			}
			if (ihq40 != 0) {
				if (!("").equals(hq40PriceEt.getText().toString())) {
					sum = sum
							+ ihq40
							* Integer.parseInt(hq40PriceEt.getText().toString());
				} else {
					ToastUtils.toast("请填写单价");
					break;
				}
			}
			// Null until the currency list has loaded, or when the server returned no currencies.
			if (spi_currency.getSelectedItem() == null) {
				ToastUtils.toast("请选择货币");
				break;
			}
			// The code is appended with no space, e.g. 350 followed directly by the selected
			// currency code.
			freightCostTv.setText("运费合计: " + sum
					+ ((Currency)spi_currency.getSelectedItem()).getCode());

			// costs is created in initializeView. When it is empty, the area shows a single "0"
			// line instead.
			if (costs != null && costs.size() > 0) {
				// 按币种汇总杂费
				Map<String, Float> mapData = new HashMap<String, Float>();
				for (int i = 0; i < costs.size(); i++) {
					String strKey = costs.get(i).getCurrency();
					if (mapData.containsKey(strKey)) {
						Float temp = mapData.get(strKey);
						mapData.remove(strKey);
						mapData.put(strKey, costs.get(i).getTotalMoney() + temp);
					} else {
						mapData.put(strKey, costs.get(i).getTotalMoney());
					}
				}

				for (String key : mapData.keySet()) {
					TextView child = new TextView(this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					child.setLayoutParams(params);
					child.setTextColor(getResources().getColor(
							R.color.cargo_red));
					child.setTextSize(13);
					// String.valueOf on a Float always shows a decimal part, e.g. "15.0".
					child.setText(String.valueOf(mapData.get(key)) + key);
					otherCostLL.addView(child);
				}
			
			} else {
				TextView child = new TextView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				child.setLayoutParams(params);
				child.setTextColor(getResources().getColor(
						R.color.cargo_red));
				child.setTextSize(13);
				child.setText("0");
				otherCostLL.addView(child);
			}
			break;
		case R.id.costIncreaseIv://增加费用
			// Passes on the same container counts, unit, weight and volume for use by the cost
			// screen. Request code 1 matches the check in onActivityResult.
			Intent intent = new Intent(this, IncidentalsActivity.class);
			intent.putExtra("gp20", gp20Count);
			intent.putExtra("gp40", gp40Count);
			intent.putExtra("hq40", hq40Count);
			intent.putExtra("count", count);
			intent.putExtra("grossWeight", grossWeight);
			intent.putExtra("volume", volume);
			startActivityForResult(intent, 1);
			break;

		case R.id.confirmBtn://确认按钮
			// Checks run in order: name, email (non-empty and passing CheckUtil.isEmail), then
			// phone. The first failure toasts and stops.
			shippingAgent = companyNameEt.getText().toString().trim();
			if ("".equals(shippingAgent)) {
				ToastUtils.toast("请填写公司名");
				break;
			}
			shippingAgentEmail = companyEmailEt.getText().toString().trim();
			if ("".equals(shippingAgentEmail)) {
				ToastUtils.toast("请填写公司邮箱");
				break;
			}else if(!CheckUtil.isEmail(shippingAgentEmail)){
				ToastUtils.toast("请填写正确的邮箱");
				break;
			}
			shippingAgentTel = companyTelEt.getText().toString().trim();
			if ("".equals(shippingAgentTel)) {
				ToastUtils.toast("请填写公司电话");
				break;
			}
			// 判空
			if (!"".equals(gp20Count) && null != gp20Count) {
				gp20 = gp20PriceEt.getText().toString();
				if ("".equals(gp20)) {
					ToastUtils.toast("请填写单价");
					break;
				}
			}
			if (!"".equals(gp40Count) && null != gp40Count) {
				gp40 = gp40PriceEt.getText().toString();
				if ("".equals(gp40)) {
					ToastUtils.toast("请填写单价");
					break;
				}
			}
			if (!"".equals(hq40Count) && null != hq40Count) {
				hq40 = hq40PriceEt.getText().toString();
				if ("".equals(hq40)) {
					ToastUtils.toast("请填写单价");
					break;
				}
			}
			// The currency is not checked on this path, so commit checks it first.
			commit();
			break;
		default:
			break;
		}
	}

	/**
	 * @方法名 commit
	 * @param 无
	 * @reurn 无
	 * @方法作用 提交信息到服务器
	 */
	private void commit() {
		if (spi_currency.getSelectedItem() == null) {
			ToastUtils.toast("请选择货币");
			return;
		}
		String url = "http://app.freight.example:9001/app/grabquoted/save";
		RequestParams params = new RequestParams();
		// The user and agent ids come from static fields on RongApp, not from this form.
		params.addBodyParameter("uid", RongApp.selfId);
		params.addBodyParameter("shipmentId", consignmentId);
		params.addBodyParameter("agentCode", RongApp.shippingAgentId);
		params.addBodyParameter("companyName", shippingAgent);
		params.addBodyParameter("email", shippingAgentEmail);
		params.addBodyParameter("phone", shippingAgentTel);
		params.addBodyParameter("currency", ((Currency)spi_currency.getSelectedItem()).getCode());

		// Only non-empty prices are sent, so container types without a count send no price
		// parameter.
		if (!"".equals(gp20)) {
			params.addBodyParameter("gp20Price", gp20);
		}
		if (!"".equals(gp40)) {
			params.addBodyParameter("gp40Price", gp40);
		}
		if (!"".equals(hq40)) {
			params.addBodyParameter("hq40Price", hq40);
		}
		// Each extra cost becomes one JSON object, and the array is sent as a string under
		// expenseItemString. Container counts come from this screen's extras, not from the item.
		// In org.json, putting a null value removes the key, so a missing count leaves that key
		// out.
		if (costs.size() > 0) {
			JSONArray json = new JSONArray();
			for (OtherCost item : costs) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("expenseItemType",
							item.getExpenseItemType());
					jsonObject.put("computeMethod", item.getComputeMethod());
					jsonObject.put("currency", item.getCurrency());
					jsonObject.put("price", item.getPrice());
					jsonObject.put("count", item.getCount());
					jsonObject.put("gp20Price", item.getGp20Price());
					jsonObject.put("gp20Count", gp20Count);
					jsonObject.put("gp40Price", item.getGp40Price());
					jsonObject.put("gp40Count", gp40Count);
					jsonObject.put("hq40Price", item.getHq40Price());
					jsonObject.put("hq40Count", hq40Count);
					jsonObject.put("totalMoney", item.getTotalMoney());
					json.put(jsonObject);
				} catch (JSONException e) {
					// A JSONException skips only the item it happened on. The remaining items are
					// still added.
					e.printStackTrace();
				}

			}
			String expenseItems = json.toString();
			params.addBodyParameter("expenseItemString", expenseItems);
		}

		// Sent through the shared cached HttpUtils instance. The loading dialog covers the request
		// from start to end.
		HttpUtilsTool
				.getInstance()
				.getHttpUtilsHasCache()
				.send(HttpRequest.HttpMethod.POST, url, params,
						new RequestCallBack<String>() {
							@Override
							public void onStart() {
								super.onStart();
								dialog.show();
							}

							@Override
							public void onFailure(
									HttpException arg0,
									String arg1) {
								dialog.dismiss();
								ToastUtils.toast("网络连接异常，请检查网络");
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> arg0) {
								dialog.dismiss();
								try {
									// Only the status field is read. "200501" shows a taken
									// message and closes both screens, and "0" clears the HTTP
									// cache and closes them with a success message. Any other
									// status just leaves the form open.
									String status = new JSONObject(arg0.result)
											.getString("status");
									if ("200501".equals(status)) {
										ToastUtils.toast("您下手晚了,该单已被人抢走啦");
										finish();
										// Static reference to the detail screen; it is checked for
										// null because that screen may not be open.
										if (GrabGoodsDetailActivity.grabgoodsdetailactivity != null) {
											GrabGoodsDetailActivity.grabgoodsdetailactivity
													.finish();
										}
									} else if ("0".equals(status)) {
										// The shared HTTP cache is cleared before leaving, only in
										// the success case.
										HttpUtilsTool.clearCache();
										ToastUtils.toast("恭喜您,抢单成功");
										finish();
										if (GrabGoodsDetailActivity.grabgoodsdetailactivity != null) {
											GrabGoodsDetailActivity.grabgoodsdetailactivity
													.finish();
										}
									}
								} catch (JSONException e) {
									// Non-JSON bodies, or bodies with no status field, end up here
									// and the form stays open.
									e.printStackTrace();
								}
							}
						});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the cost screen, started with request code 1, are handled.
		if (requestCode == 1) {
			OtherCost cost = new OtherCost();
			// A resultCode of 0 (RESULT_CANCELED) adds nothing; the same check guards the add
			// below. A missing sum extra counts as 0f.
			if (resultCode != 0) {
				cost.setExpenseItemTypeName(data.getStringExtra("name"));
				cost.setExpenseItemType(data.getStringExtra("costCode"));
				cost.setCostUnit(data.getStringExtra("unit"));
				cost.setComputeMethod(data.getStringExtra("unitCode"));
				cost.setCurrName(data.getStringExtra("currency"));
				cost.setCurrency(data.getStringExtra("currCode"));
				cost.setCount(data.getStringExtra("count"));
				cost.setTotalMoney(data.getFloatExtra("sum", 0f));
			}
			switch (resultCode) {
			case 3:// 按箱型计价
				// Code 3 stores per-container prices only for container types that have a count.
				// The shown text looks like "20GP/80 40GP/120 ", with a space after each part
				// except the 40HQ one. The single price is set to "".
				StringBuffer price = new StringBuffer("");
				if (!"".equals(gp20Count) && null != gp20Count) {
					price.append("20GP/");
					price.append(data.getStringExtra("price20gp"));
					price.append(" ");
					cost.setGp20Price(data.getStringExtra("price20gp"));
				}
				if (!"".equals(gp40Count) && null != gp40Count) {
					price.append("40GP/");
					price.append(data.getStringExtra("price40gp"));
					price.append(" ");
					cost.setGp40Price(data.getStringExtra("price40gp"));
				}
				if (!"".equals(hq40Count) && null != hq40Count) {
					price.append("40HQ/");
					price.append(data.getStringExtra("price40hq"));
					cost.setHq40Price(data.getStringExtra("price40hq"));
				}
				cost.setPrice("");
				cost.setPriceShow(price.toString());
				break;
			case 4:// 每单价
				// Code 4 stores one price for display and upload, and clears the three container
				// prices to "".
				cost.setPrice(data.getStringExtra("price"));
				cost.setPriceShow(data.getStringExtra("price"));
				cost.setGp20Price("");
				cost.setGp40Price("");
				cost.setHq40Price("");
				break;
			}

			if (resultCode != 0) {
				// Any non-zero code is added, so codes other than 3 and 4 keep only the common
				// fields set above.
				costs.add(cost);
				adapter.notifyDataSetChanged();
				// Resizes the list view to the total height of its rows after the new item is
				// added.
				GetListHeight.setListViewHeightBasedOnChildren(otherCostLv);
			}

		}
	}

	/**
	 * 滑动
	 */
	public void toggle(View v) {
		// Opens or closes the sliding menu found in initializeView.
		slideMenu.toggle();
	}

	/**
	 * 获取货币类型数据源 方法名 ：searchCurrency 无参数 无返回 方法作用：在后台获取各种货币的数据源
	 */
	private void searchCurrency() {
		// Failures are ignored, so the spinner stays empty and both currency checks keep blocking
		// calculate and submit.
		String url = "http://app.freight.example:9001/app/currency/list";
		HttpUtilsTool.getInstance().getHttpUtilsHasCache()
				.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onFailure(
							HttpException arg0,
							String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						String result = null;
						try {
							// The list is read from the data field. A parse error leaves result
							// null, so no adapter is set.
							result = new JSONObject(responseinfo.result)
									.getString("data");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (result != null && !"".equals(result)) {

							Gson gson = new Gson();
							// Gson needs the TypeToken to build a List of Currency rather than raw
							// maps. The spinner then shows these items through CurrencyAdapter.
							currencies = gson.fromJson(result,
									new TypeToken<List<Currency>>() {
									}.getType());
							cAdapter=new CurrencyAdapter(FillMyCompanyInfoActivity.this, currencies);
							spi_currency.setAdapter(cAdapter);
						}
					}
				});
	}
}
