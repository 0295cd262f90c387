/*
 * Shows the user's freight vouchers in one of two modes chosen by the "voucher" intent extra. In
 * selection mode (0), it downloads the valid vouchers into a multi-choice list and tracks a
 * remaining allowance, `count`, that starts from the "count" extra. Each check subtracts the
 * voucher's value from `count` and each uncheck adds it back, while `str_list` collects the chosen
 * ids. The confirm button returns the amount spent and the comma-joined ids as the activity
 * result. In any other mode, a fragment container shows `VoucherFragment`, and the radio buttons
 * swap it for `NoVoucherFragment`.
 */
package com.telnerix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.adapter.VoucherAdapter;
import com.telnerix.entities.Voucher;
import com.telnerix.fragment.NoVoucherFragment;
import com.telnerix.fragment.VoucherFragment;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.WorkUtil;
import com.telnerix.widget.LoadingDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyVoucherActivity extends BaseFragmentActivity implements View.OnClickListener {

	private FragmentManager fragmentManager;
	private NoVoucherFragment noVoucherFragment;
	private VoucherFragment voucherFragment;
	private FragmentTransaction fragmentTransaction;
	private TextView tv_diyunquan_sum, titleTv;
	private RadioButton radio_voucher, radio_no_voucher;
	private RelativeLayout mTitleLeftRL;
	private RelativeLayout mTitleRightRL;
	private ImageView mTitleRightImage;
	private Button btn_queren, btn_notwork;
	private LinearLayout linear_entrust;
	private ListView listView;
	private View emptyView, notwork;
	private LoadingDialog dialog;
	private VoucherAdapter myEntrusAdapter;
	private LinearLayout loading, linear_sum;
	private List<Voucher> list;
	/**
	 * Remaining allowance in whole USD, held as a decimal string and parsed again on every click;
	 * the original amount is always re-read from the "count" intent extra.
	 */
	private String count;
	/**
	 * Ids of the currently checked vouchers in check order; `getVoucherIds` joins it and
	 * `onResume` clears it.
	 */
	private List<String> str_list;
	/**
	 * 0 means selection mode; any other value, including the default 1 when the extra is missing,
	 * means fragment browsing mode.
	 */
	private int isvoucher;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_voucher);
		initializeView();
		setOnClickListener();
	}

	@SuppressLint("NewApi")
	private void initializeView() {
		str_list = new ArrayList<String>();
		isvoucher = getIntent().getIntExtra("voucher", 1);
		count = getIntent().getStringExtra("count");
		linear_sum = (LinearLayout) findViewById(R.id.linear_sum);
		linear_entrust = (LinearLayout) findViewById(R.id.linear_entrust);
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		mTitleRightRL = (RelativeLayout) findViewById(R.id.mTitleRightRL);
		mTitleRightImage = (ImageView) findViewById(R.id.mTitleRightImage);
		mTitleRightImage.setImageResource(R.drawable.iv_voucher1);
		titleTv = (TextView) findViewById(R.id.titleTv);
		btn_queren = (Button) findViewById(R.id.btn_queren);
		titleTv.setText("运费券");
		dialog = new LoadingDialog(MyVoucherActivity.this);
		loading = (LinearLayout) findViewById(R.id.loadingLl);
		emptyView = findViewById(R.id.emptyView);

		radio_voucher = (RadioButton) findViewById(R.id.radio_voucher);
		radio_no_voucher = (RadioButton) findViewById(R.id.radio_no_voucher);
		
		tv_diyunquan_sum = (TextView) findViewById(R.id.tv_diyunquan_sum);
		listView = (ListView) findViewById(R.id.me_entruts_list);
		
		btn_notwork = (Button)findViewById(R.id.btn_reload);
		notwork = findViewById(R.id.not_work);
		tv_diyunquan_sum.setText(count+"USD");
		if(isvoucher == 0){
			linear_sum.setVisibility(View.VISIBLE);
			linear_entrust.setVisibility(View.GONE);
			// Multiple-choice mode makes the ListView keep its own checked state, which the item
			// click handler reads to tell a select from a deselect.
			listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
			listView.setDivider(null);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@SuppressLint("NewApi") @Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Voucher voucher = (Voucher) myEntrusAdapter.getItem(position);
					int sum;
					// By the time this callback runs, the ListView has already toggled the row's
					// checked state, so "checked" here means the user just selected it.
					if(listView.isItemChecked(position)){
						
						
						// When nothing is left (count 0 or below), the row is unchecked again at
						// once and a toast shows the original limit.
						if(Integer.parseInt(count) > 0)
						{
							// Example: count "50", voucher "20" gives sum 30 and the row stays
							// checked; a second voucher "40" then gives sum -10, so that row is
							// unchecked and count stays 30.
							sum = Integer.parseInt(count)-Integer.parseInt(((Voucher) listView.getItemAtPosition(position)).getVoucher());
							if(sum<0){
								listView.setItemChecked(position, false);
								ToastUtils.toast("您最多可以使用"+getIntent().getStringExtra("count")+"USD运费卷");
								return;
							}
							
							str_list.add(voucher.getVoucherId());
						}else{
							listView.setItemChecked(position, false);
							ToastUtils.toast("您最多可以使用"+getIntent().getStringExtra("count")+"USD运费卷");
							return;
						}
					}else{
						// Deselecting refunds the voucher's value; with count 30 and voucher "20",
						// sum becomes 50 again.
						sum = Integer.parseInt(count)+Integer.parseInt(((Voucher) listView.getItemAtPosition(position)).getVoucher());
						
						// `List.remove(Object)` drops only the first matching id string.
						str_list.remove(voucher.getVoucherId());
					}
					
					count = String.valueOf(sum);
					myEntrusAdapter.notifyDataSetChanged();
					tv_diyunquan_sum.setText(count+"USD");

				}
			});
			// Starts the first voucher download, or shows the no-network view when offline.
			is_not_work();
		}else
		{
			linear_entrust.setVisibility(View.VISIBLE);
			linear_sum.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			voucherFragment = new VoucherFragment();
			noVoucherFragment = new NoVoucherFragment();
			// Both fragments are new instances here, so this check always passes;
			// `fragmentManager` is assigned only in this branch, which is why `onClick` begins
			// transactions only outside selection mode.
			if (!voucherFragment.isAdded()) {
				fragmentManager = getSupportFragmentManager();
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.add(R.id.FrameEntrust, voucherFragment);
				fragmentTransaction.commit();
			}
		}

	}
	
	/**
	 * Joins `str_list` with commas and no trailing comma, e.g. ["a","b","c"] becomes "a,b,c"; an
	 * empty list gives "".
	 */
	public String getVoucherIds()
	{
		StringBuffer str = new StringBuffer();
		for (int i = 0; i < str_list.size(); i++) {
			if(i!=(str_list.size()-1))
			{
				str.append(str_list.get(i));
				str.append(",");
			}else{
				str.append(str_list.get(i));
			}
			
		}
		return str.toString();
	}

	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
		mTitleRightRL.setOnClickListener(this);
		radio_voucher.setOnClickListener(this);
		radio_no_voucher.setOnClickListener(this);
		btn_queren.setOnClickListener(this);
		btn_notwork.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume in selection mode discards earlier picks, restores the full allowance from
		// the intent and reloads the list.
		if(isvoucher==0){
			count = getIntent().getStringExtra("count");
			str_list.clear();
			tv_diyunquan_sum.setText(count+"USD");
			is_not_work();
			linear_sum.setVisibility(View.VISIBLE);
			linear_entrust.setVisibility(View.GONE);
		}else{
			linear_entrust.setVisibility(View.VISIBLE);
			linear_sum.setVisibility(View.GONE);
		}
	}

	public void is_not_work()
	{
		if(!WorkUtil.isNetworkAvailable(this)){
			notwork.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
		}else{
			notwork.setVisibility(View.GONE);
			getReceive(true);
		}
	}

	private void getReceive(final boolean isFirst) {
		// Fetches up to 10000 valid vouchers for the signed-in user in a single page, through the
		// caching HTTP client.
		String url = "http://app.voucher-service.example:9001/app/voucher/list?uid="+RongApp.selfId+"&isValid=true&page=0&size=10000";
		HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				// On a first load the inline `loading` layout serves as the progress indicator, so
				// the dialog appears only on later loads.
				if (!isFirst) {
					dialog.show();
				}
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				notwork.setVisibility(View.VISIBLE);//无网络时显示无网络界面
				listView.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (isFirst) {
					loading.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					// The list's empty view appears automatically whenever the adapter has no
					// rows.
					listView.setEmptyView(emptyView);
				}
				try {
					JSONObject jsonObj = new JSONObject(arg0.result);
					String result = jsonObj.getString("data");
					Gson gson = new Gson();
					list = gson.fromJson(result,
							new TypeToken<List<Voucher>>() {
							}.getType());
					// When the "data" array is null or empty, no adapter is set and the sum bar is
					// hidden; a malformed body is only logged.
					if(list!=null&&list.size()>0){
						myEntrusAdapter = new VoucherAdapter(MyVoucherActivity.this,list, true, listView, true);
						listView.setAdapter(myEntrusAdapter);
						myEntrusAdapter.notifyDataSetChanged();
					}else{
						linear_sum.setVisibility(View.GONE);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		// A transaction is opened for every click outside selection mode and committed after the
		// switch, even when no case adds a fragment operation.
		if(isvoucher != 0){
			fragmentTransaction = fragmentManager.beginTransaction();
		}
		switch (v.getId()) {
		case R.id.mTitleLeftRL:
			finish();
			break;
		case R.id.mTitleRightRL:
			Intent intent = new Intent(this, ExchangeVoucherActivity.class);
			intent.putExtra("jifen", 0);
			startActivity(intent);
			break;
		case R.id.radio_voucher:
			if (!voucherFragment.isAdded()) {
				fragmentTransaction.replace(R.id.FrameEntrust, voucherFragment);
			}
			break;
		case R.id.radio_no_voucher:
			if (!noVoucherFragment.isAdded()) {
				fragmentTransaction.replace(R.id.FrameEntrust, noVoucherFragment);
			}
			break;
		case R.id.btn_queren:
			Intent data = new Intent();
			// Sends the amount used, original minus remaining, as a decimal string; e.g. "50"
			// minus "30" sends "20".
			data.putExtra("dataintent", Integer.parseInt(getIntent().getStringExtra("count"))-Integer.parseInt(count)+"");
			data.putExtra("voucherIds", getVoucherIds());
			MyVoucherActivity.this.setResult(RESULT_OK, data);
			this.finish();
			break;

		default:
			break;
		}
		if(isvoucher != 0){
			fragmentTransaction.commit();
		}
	}
}
