/*
 * Shows the task center for the current user: a month calendar marking the days signed this month,
 * a task-progress list and a point balance. Creating the screen sends the signed-days request and
 * the task-progress request before it looks up the views, and both callbacks write into those
 * views. Tapping the sign label posts a sign-in. On success it marks today locally, disables the
 * label, clears the HTTP cache and sends a handler message that refreshes points and tasks. Every
 * request takes the user id from the app-wide selfId field.
 */
package com.telnerix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.adapter.TaskAdapter;
import com.telnerix.entities.Task;
import com.telnerix.utils.GetListHeight;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.WorkUtil;
import com.telnerix.widget.calendar.SimpleMonthView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户任务界面
 */
public class UserTaskActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout mTitleLeftRL;
	private TextView titleTv;
	private ListView taskLv;
	
	/**
	 * tv_sign_info is both the sign-in trigger and the status label, and it is disabled once today
	 * is known to be signed; tv_user_cold shows the point count followed by a suffix.
	 */
	private TextView tv_sign_info,tv_user_cold;  //签到
	private SimpleMonthView monthView;
	/**
	 * Read once when the activity is built, so the month asked for in getSignedList is the month
	 * the screen was opened in.
	 */
	private Calendar calendar = Calendar.getInstance();
	private Date date;
	/**
	 * Today as yyyy-MM-dd, set by getSignedList and compared against each returned date to detect
	 * that today is already signed.
	 */
	private String ymd;
	/**
	 * Day-of-month numbers (1 to 31) of signed days, shared by the list callback and sign-in; the
	 * whole list is handed to the calendar each time it grows.
	 */
	private List<Integer> get;
	private int day = 0;
	
	private List<Task> tasks;
	private TaskAdapter adapter;
	
	private View notwork;
	private Button btn_notwork;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_task);
			
		initializeView();
		setOnClickListener();
	}

	/**
	 * 初始化
	 */
	private void initializeView() {
		// Must exist before either the list callback or a sign-in adds days to it; a reload
		// replaces it with an empty list before refetching.
		get = new ArrayList<Integer>();
		// Both requests are sent before the views below are looked up, and their callbacks use
		// tv_sign_info, monthView and taskLv.
		getSignedList(RongApp.selfId);  //用户签到的日期列表回显  
		getTaskDetail(RongApp.selfId); //获取用户任务列表
		titleTv = (TextView) findViewById(R.id.titleTv);
		taskLv = (ListView) findViewById(R.id.taskLv);
		titleTv.setText("任务中心");
		monthView = (SimpleMonthView) findViewById(R.id.pv_month_picker);
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		tv_sign_info = (TextView) findViewById(R.id.tv_sign_info);
		tv_user_cold = (TextView) findViewById(R.id.tv_user_cold);
		// Shows the app-wide cached point count until getGold replaces it after a sign-in.
		tv_user_cold.setText(RongApp.goldCount + "积分");
		
		notwork = findViewById(R.id.not_work);
		btn_notwork = (Button) findViewById(R.id.btn_reload);
		// Only shows or hides the offline overlay; the requests above are sent either way.
		is_not_work();
		
	}
	
	/**
	 * 判断网络
	 */
	public void is_not_work() {
		if (!WorkUtil.isNetworkAvailable(this)) {
			notwork.setVisibility(View.VISIBLE);
		} else {
			notwork.setVisibility(View.GONE);
		}
	}
	private void setOnClickListener() {
		
		btn_notwork.setOnClickListener(this);
		
		mTitleLeftRL.setOnClickListener(this);
		tv_sign_info.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mTitleLeftRL:
				finish();
				break;
			case R.id.tv_sign_info:
				sign(RongApp.selfId);
				break;
			case R.id.btn_reload:
				// Reload reruns the whole setup, which looks the views up again and resends both
				// requests.
				initializeView();
				break;
			default:
				break;
		}

	}
	/**
	 *签到
	 *void
	 */
	private void sign(String id){
		String url = "http://api.freight.example:9001/app/sign/add";
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", id);
		HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject json = new JSONObject(arg0.result);
					String status = json.getString("status");
					if("0".equals(status)){   //签到成功
						ToastUtils.toast("签到成功");
						// Calendar.DATE is the day of the month, so signing on the 17th adds 17
						// and the calendar marks that day without refetching the month.
						day = Calendar.getInstance().get(Calendar.DATE); //获取当前天数  
						get.add(day);
						monthView.addCheckDays(get); //当签到成功后, 直接动态添加
						tv_sign_info.setEnabled(false);
						tv_sign_info.setText("明日签到+");
						// Cleared so that the follow-up GETs made through getHttpUtilsHasCache
						// return fresh points and tasks instead of cached responses.
						HttpUtilsTool.clearCache();
						handler.sendEmptyMessage(0);
					}else if("200304".equals(status)){ //已经签到
						ToastUtils.toast("您今天已经签到了!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}
		});
	}
	/**
	 * Built in a field initializer while the activity is constructed on the main thread, so its
	 * messages run on the main looper and may touch views.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				//签到成功时候, 重新获取积分
					getGold(RongApp.selfId);
					getTaskDetail(RongApp.selfId);
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 *用户签到的日期列表  
	 *void
	 */
	private void getSignedList(String id){
		date = calendar.getTime();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		ymd= df.format(date);
		// substring(0, 8) keeps "yyyy-MM-" and "01" is appended, so any day of the month turns
		// into that month's first day for the request.
		String ym = ymd.substring(0, 8);
		String nymd = ym + "01";
		String url = "http://api.freight.example:9001/app/sign/list?uid=" + id + "&date="+nymd;
		HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject json = new JSONObject(arg0.result);
					String status = json.getString("status");
					if("0".equals(status)){  //请求列表成功
						JSONArray array = json.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							// Each entry is expected as yyyy-MM-dd, and substring(8) gives the
							// day, e.g. "...-05" gives 5; a non-numeric tail would throw
							// NumberFormatException, which this catch block does not cover.
							String date = array.getString(i);
							if(ymd.equals(date)){
								tv_sign_info.setEnabled(false);
								tv_sign_info.setText("明日签到+");
							}
							get.add(Integer.valueOf(date.substring(8)));
						}
						// The calendar gets the full list once, after the loop.
						monthView.addCheckDays(get);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}
		});
	}
	/**
	 *获取用户任务列表  
	 *void
	 */
	private void getTaskDetail(String id){
		String url = "http://api.freight.example:9001/app/task/progress?uid=" + id;
		HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject json = new JSONObject(arg0.result);
					String status = json.getString("status");
					if("0".equals(status)){
						// data holds a JSON array parsed by Gson into Task objects; every refresh
						// builds a new adapter that replaces the previous one.
						String data = json.getString("data");
						Gson gson = new Gson();
						tasks = gson.fromJson(data,
								new TypeToken<List<Task>>() {
								}.getType());
						adapter = new TaskAdapter(UserTaskActivity.this, tasks);
						taskLv.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						// Called after the adapter is set, so the helper works on the new rows.
						GetListHeight.setListViewHeightBasedOnChildren(taskLv);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		});
	}
	
	/**
	 *获取用户积分
	 *void
	 */
	private void getGold(String id){
		String url = "http://api.freight.example:9001/app/userdata/getgold?uid=" + id;
		HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject json = new JSONObject(arg0.result);
					String status = json.getString("status");
					if("0".equals(status)){
						JSONObject data = json.getJSONObject("data");
						String goldCount = data.getString("goldCount");
						// Saved in the app-wide field as well, so a later visit to this screen
						// starts from the new balance.
						RongApp.goldCount = goldCount;
						tv_user_cold.setText(goldCount + "积分");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}

}
