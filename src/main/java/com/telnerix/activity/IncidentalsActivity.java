/*
 * Lets the user price an incidental charge for a shipment and hand it back to the calling screen.
 * Container counts, package count, gross weight and volume arrive as intent extras. Two cached GET
 * requests fill the currency and unit spinners, and the selected unit decides whether
 * per-container price fields or a single price field is shown. Each price field carries a Listener
 * that writes price times quantity into a companion view, and confirming sums those shown totals
 * into a result with code 3 for containers or 4 otherwise.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.adapter.CurrencyAdapter;
import com.telnerix.entities.Currency;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IncidentalsActivity extends BaseActivity implements View.OnClickListener
{

	private RelativeLayout mTitleLeftRL;
	private TextView titleTv,tv_box_20gp,tv_box_40gp,tv_box_40hq;
	private TextView tv_money_20gp,tv_money_40gp,tv_money_40hq;
	private TextView tv_number_money,tv_cost;
	private EditText et_price_20gp,et_price_40gp,et_price_40hq;
	/**
	 * countC holds the quantity string for the selected unit and is returned as "count" in the
	 * single-price result. unitCode and costCode stay null until the unit spinner and the
	 * cost-type pick set them.
	 */
	private String gp20Count,gp40Count,hq40Count,count,grossWeight,volume,unitCode,costCode,countC;
	private String currCode;
	private Button confirmBtn;
	private EditText et_number_price;
	private LinearLayout linear_1,linear_2,Linear_Cost;
	private Spinner spi_currency, spi_unit;
	private List<Currency> currencies,units;
	private CurrencyAdapter adapter;
	/**
	 * Watcher currently attached to et_number_price. It is kept so that a new unit selection can
	 * detach it before attaching one with a different multiplier; otherwise several watchers would
	 * write the same total view.
	 */
	private Listener numberListener;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_incidentals);
		initializeView();
		setOnClickListener();
	}

	private void initializeView()
	{
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("杂费");
		tv_box_20gp = (TextView) findViewById(R.id.tv_box_20gp);
		tv_box_40gp = (TextView) findViewById(R.id.tv_box_40gp);
		tv_box_40hq = (TextView) findViewById(R.id.tv_box_40hq);
		tv_money_20gp = (TextView) findViewById(R.id.tv_money_20gp);
		tv_money_40gp = (TextView) findViewById(R.id.tv_money_40gp);
		tv_money_40hq = (TextView) findViewById(R.id.tv_money_40hq);
		et_price_20gp = (EditText) findViewById(R.id.et_price_20gp);
		et_price_40gp = (EditText) findViewById(R.id.et_price_40gp);
		et_price_40hq = (EditText) findViewById(R.id.et_price_40hq);
		confirmBtn = (Button) findViewById(R.id.confirmBtn);
		linear_1 = (LinearLayout) findViewById(R.id.linear_1);
		linear_2 = (LinearLayout) findViewById(R.id.linear_2);
		Linear_Cost = (LinearLayout) findViewById(R.id.Linear_Cost);
		tv_cost = (TextView) findViewById(R.id.tv_cost);
		spi_currency = (Spinner) findViewById(R.id.spi_currency);
		spi_unit = (Spinner) findViewById(R.id.spi_unit);
		tv_number_money = (TextView) findViewById(R.id.tv_number_money);
		et_number_price = (EditText) findViewById(R.id.et_number_price);
		
		// Extras are read as strings. An absent or empty container count hides that whole row,
		// while a present one goes through Integer.parseInt.
		gp20Count = getIntent().getStringExtra("gp20");
		gp40Count = getIntent().getStringExtra("gp40");
		hq40Count = getIntent().getStringExtra("hq40");
		count = getIntent().getStringExtra("count");
		grossWeight = getIntent().getStringExtra("grossWeight");
		volume = getIntent().getStringExtra("volume");
		
		if (gp20Count!=null && !"".equals(gp20Count))
		{
			tv_box_20gp.setText("20GPx" + gp20Count);
			// With gp20 "3", typing 100 into the price field shows 300.0 in tv_money_20gp.
			et_price_20gp.addTextChangedListener(new Listener(Integer.parseInt(gp20Count), tv_money_20gp));
		}
		else
		{
			tv_box_20gp.setVisibility(View.GONE);
			et_price_20gp.setVisibility(View.GONE);
			tv_money_20gp.setVisibility(View.GONE);
		}
		
		if (gp40Count!=null && !"".equals(gp40Count))
		{
			tv_box_40gp.setText("40GPx" + gp40Count);
			et_price_40gp.addTextChangedListener(new Listener(Integer.parseInt(gp40Count), tv_money_40gp));
		}
		else
		{
			tv_box_40gp.setVisibility(View.GONE);
			et_price_40gp.setVisibility(View.GONE);
			tv_money_40gp.setVisibility(View.GONE);
		}
		
		if (hq40Count!=null && !"".equals(hq40Count))
		{
			tv_box_40hq.setText("40HQx" + hq40Count);
			et_price_40hq.addTextChangedListener(new Listener(Integer.parseInt(hq40Count), tv_money_40hq));
		}
		else
		{
			tv_box_40hq.setVisibility(View.GONE);
			et_price_40hq.setVisibility(View.GONE);
			tv_money_40hq.setVisibility(View.GONE);
		}
		
		// Both requests are asynchronous, so units stays null until searchUnit's response sets the
		// adapter. The spinner reports its first selection only after it has items.
		searchCurrency();
		searchUnit();
		
		spi_unit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Detach the previous watcher and clear the field and total before choosing the
				// new multiplier, so the old quantity never prices the new unit.
				if (numberListener != null)
				{
					et_number_price.removeTextChangedListener(numberListener);
					numberListener = null;
				}
				et_number_price.setText("");
				tv_number_money.setText("");
				unitCode = units.get(position).getCode();
				// CONTAINER shows the per-container rows in linear_1; any other unit shows the
				// single price row in linear_2.
				if ("CONTAINER".equals(unitCode))
				{
					linear_1.setVisibility(View.VISIBLE);
					linear_2.setVisibility(View.GONE);
				}
				else
				{
					linear_1.setVisibility(View.GONE);
					linear_2.setVisibility(View.VISIBLE);
					
					if ("BK_PACKAGE".equals(unitCode))
					{
						// If no package count was passed, the multiplier is 0 and countC is "0",
						// so any price totals 0.0.
						if (count!=null && !"".equals(count))
						{
							countC = count;
							et_number_price.addTextChangedListener(numberListener = new Listener(Integer.parseInt(count), tv_number_money));
						}
						else
						{
							et_number_price.addTextChangedListener(numberListener = new Listener(0, tv_number_money));
							countC = "0";
						}
					}
					
					if ("BK_WEIGHT".equals(unitCode))
					{
						if (grossWeight!=null && !"".equals(grossWeight))
						{
							countC = grossWeight;
							// Weight may be fractional, so it is parsed as a float; grossWeight
							// "12.5" with price 4 gives 50.0.
							et_number_price.addTextChangedListener(numberListener = new Listener(Float.parseFloat(grossWeight), tv_number_money));
						}
						else
						{
							et_number_price.addTextChangedListener(numberListener = new Listener(0, tv_number_money));
							countC = "0";
						}
					}
					
					// A code other than BK_PACKAGE, BK_WEIGHT or BILL attaches no watcher and
					// leaves countC as the previous selection set it.
					if ("BILL".equals(unitCode))
					{
						et_number_price.addTextChangedListener(numberListener = new Listener(1, tv_number_money));
						countC = "1";
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
	}

	private void setOnClickListener()
	{
		mTitleLeftRL.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		Linear_Cost.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.mTitleLeftRL:
			finish();
			break;
			
		case R.id.confirmBtn:
			// Totals are later read back from the money views the watchers filled, not recomputed
			// from these prices.
			String costName = tv_cost.getText().toString();
			String price = et_number_price.getText().toString();
			String price_20gp = et_price_20gp.getText().toString();
			String price_40gp = et_price_40gp.getText().toString();
			String price_40hq = et_price_40hq.getText().toString();
			// Spinner items exist only after the network responses arrive, so a null selection
			// means a list never loaded. A toast is shown and no result is set.
			if (spi_unit.getSelectedItem() == null || spi_currency.getSelectedItem() == null)
			{
				ToastUtils.toast("数据加载失败");
				break;
			}
			String unit = ((Currency) spi_unit.getSelectedItem()).getName();
			String currency = ((Currency) spi_currency.getSelectedItem()).getName();
			currCode = ((Currency) spi_currency.getSelectedItem()).getCode();
			if ("CONTAINER".equals(unitCode))
			{
				Intent intent = new Intent();
				float sum = 0;
				// Each container size that was passed in needs a price. A break on a missing price
				// leaves the switch, so the activity stays open without a result.
				if (gp20Count!=null && !"".equals(gp20Count))
				{
					if (price_20gp!=null && !"".equals(price_20gp))
					{
						// With 20GPx2 at 100 and 40HQx1 at 250, sum becomes 200.0 + 250.0 = 450.0.
						sum+=Float.parseFloat(tv_money_20gp.getText().toString());
						intent.putExtra("price20gp", price_20gp);
					}
					else
					{
						ToastUtils.toast("请填写单价");
						break;
					}
				}
				if (gp40Count!=null && !"".equals(gp40Count))
				{
					if (price_40gp!=null && !"".equals(price_40gp))
					{
						sum+=Float.parseFloat(tv_money_40gp.getText().toString());
						intent.putExtra("price40gp", price_40gp);
					}
					else
					{
						ToastUtils.toast("请填写单价");
						break;
					}
				}
				if (hq40Count!=null && !"".equals(hq40Count))
				{
					if (price_40hq!=null && !"".equals(price_40hq))
					{
						intent.putExtra("price40hq", price_40hq);
						sum+=Float.parseFloat(tv_money_40hq.getText().toString());
					}
					else
					{
						ToastUtils.toast("请填写单价");
						break;
					}
				}
				intent.putExtra("sum", sum);
				intent.putExtra("unit", unit);
				intent.putExtra("name", costName);
				intent.putExtra("costCode", costCode);
				intent.putExtra("unitCode", unitCode);
				intent.putExtra("currency", currency);
				intent.putExtra("currCode", currCode);
				// Container results always report count "0". Per-size prices are put only for the
				// sizes that were shown.
				intent.putExtra("count", "0");
				setResult(3, intent);
				finish();
			}
			else
			{
				if (price!=null && !"".equals(price))
				{
					Intent intent = new Intent();
					float sum = 0;
					// The total is read from tv_number_money, which the active watcher set to
					// price times the unit's quantity.
					sum += Float.parseFloat(tv_number_money.getText().toString());
					intent.putExtra("sum", sum);
					intent.putExtra("name", costName);
					intent.putExtra("unit", unit);
					intent.putExtra("price", price);
					intent.putExtra("costCode", costCode);
					intent.putExtra("unitCode", unitCode);
					intent.putExtra("currency", currency);
					intent.putExtra("currCode", currCode);
					intent.putExtra("count", countC);
					// Result code 4 marks a single-price charge and carries the entered price and
					// the countC quantity.
					setResult(4, intent);
					finish();
				}
				else
				{
					ToastUtils.toast("请填写单价");
				}
			}
			
			
			break;
			
		case R.id.Linear_Cost:
			Intent cost_intent = new Intent(IncidentalsActivity.this, CostTypeListActivity.class);
			// Request code 100 is matched in onActivityResult to read back the chosen fee type.
			startActivityForResult(cost_intent, 100);
			break;

		default:
			break;
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are read, so a cancelled pick keeps the previous cost name and
		// costCode.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case 100:
				tv_cost.setText(data.getStringExtra("info"));
				costCode = data.getStringExtra("costCode");
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Fetches currencies through the cached HttpUtils instance and binds them to spi_currency. The
	 * response's "data" field is parsed as a JSON array of Currency. Failures are ignored and
	 * leave the spinner empty, which the confirm handler reports with a toast.
	 */
	private void searchCurrency()
	{
		String url = "http://api.freight.example:9001/app/currency/list";
		HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>()
		{

			@Override
			public void onStart()
			{
				super.onStart();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1)
			{
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo)
			{
				String result = null;
				try
				{
					// A response without a "data" field throws JSONException here, leaving result
					// null so the spinner is left untouched.
					result = new JSONObject(responseinfo.result).getString("data");
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				if (result!=null && !"".equals(result))
				{
					Gson gson = new Gson();
					currencies = gson.fromJson(result, new TypeToken<List<Currency>>(){}.getType());
					adapter = new CurrencyAdapter(IncidentalsActivity.this, currencies);
					spi_currency.setAdapter(adapter);
				}
			}
		});
	}
	
	/**
	 * Fetches the unit options in the same way and reuses the Currency type for them. Each entry's
	 * code (CONTAINER, BK_PACKAGE, BK_WEIGHT, BILL) selects the pricing mode in the unit spinner
	 * callback.
	 */
	private void searchUnit()
	{
		String url = "http://api.freight.example:9001/app/platformcombo/valuelist?typeCode=P007";
		HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>()
		{

			@Override
			public void onStart()
			{
				super.onStart();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1)
			{
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo)
			{
				String result = null;
				try
				{
					result = new JSONObject(responseinfo.result).getString("data");
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				if (result!=null && !"".equals(result))
				{
					Gson gson = new Gson();
					units = gson.fromJson(result, new TypeToken<List<Currency>>(){}.getType());
					// The shared adapter field is overwritten here, but each spinner keeps the
					// adapter instance it was given.
					adapter = new CurrencyAdapter(IncidentalsActivity.this, units);
					spi_unit.setAdapter(adapter);
				}
			}
		});
	}

	// Shows the entered unit price multiplied by a fixed quantity in the given text view.
	class Listener implements TextWatcher
	{

		/**
		 * Quantity that each entered price is multiplied by: a container count, package count,
		 * gross weight, or 1 for a bill.
		 */
		private float sum;
		private TextView textView;

		public Listener(float sum, TextView textView)
		{
			this.sum = sum;
			this.textView = textView;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// An emptied field clears the total. Otherwise the text is parsed as an integer and
			// the product is written as a float string, so "40" with multiplier 2.5 shows "100.0".
			if (!"".equals(s.toString()))
			{
				float fee = Integer.parseInt(s.toString()) * sum;
				textView.setText(fee + "");
			}
			else
			{
				textView.setText("");
			}
		}
	}
}
