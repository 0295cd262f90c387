/*
 * Shows the personal-center screen: the avatar, name and company from RongApp.user, a gold count
 * fetched from the server, and option rows that each open another activity. The session fields on
 * RongApp are written in onSaveInstanceState and read back in onCreate, so they survive when the
 * fragment is recreated with saved state. In onResume the avatar is taken from the local copy that
 * PhotoUtil finds. If there is none, the user's picture URL is downloaded by DownImage, which
 * shows the loading dialog and saves the result locally. The employee row is shown or hidden by
 * role on every resume.
 */
package com.telnerix.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.activity.EmployeeEnterActivity;
import com.telnerix.activity.ExchangeVoucherActivity;
import com.telnerix.activity.FeedbackActivity;
import com.telnerix.activity.InvitationCodeActivity;
import com.telnerix.activity.MessageCenterActivity;
import com.telnerix.activity.MyCollectionActivity;
import com.telnerix.activity.MyEntrustActivity;
import com.telnerix.activity.NewsShowActivity;
import com.telnerix.activity.SettingActivity;
import com.telnerix.activity.UserIncomeActivity;
import com.telnerix.activity.UserInfoActivity;
import com.telnerix.activity.UserTaskActivity;
import com.telnerix.entities.User;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.PhotoUtil;
import com.telnerix.widget.CircleImageView;
import com.telnerix.widget.LoadingDialog;
import com.telnerix.widget.TextOptionWidget;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class IndividualCenterFragment extends Fragment implements View.OnClickListener {
	/** 个人信息 */
	private RelativeLayout rl_login_layout;
	/** 保存用户头像 */
	private Bitmap bitmap;
	/** 设置 */
	private TextOptionWidget tw_user_setting;
	/** 客服收藏 */
	private TextOptionWidget tw_user_collect;
	/** 我的委托 */
	private TextOptionWidget tw_user_entrust;
	/** 问题反馈 */
	private TextOptionWidget tw_user_feedback;
	/** 金币 */
	private TextOptionWidget tw_user_exchange;
	private TextOptionWidget tw_user_income;
	/** 我的推广 */
	private TextOptionWidget tw_user_invite;
	/** 用户任务 */
	private TextOptionWidget tw_user_task;
	/** 消息中心 */
	private TextOptionWidget tw_user_notice;
	/** 员工入驻 */
	private TextOptionWidget tw_user_employee;
	/** 五星好评 */
	private TextOptionWidget tw_user_review;
	/** 名字 */
	private TextView nameInfoTv;
	/** 公司 */
	private TextView companyInfoTv;
	/** 存储提示框 */
	private LoadingDialog dialog;
	private CircleImageView userInfoHeader;
	/** 金币数量 */
	private String goldCount;
	private String icon;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Restoring happens only when the "user" key is present, and the keys match those written
		// in onSaveInstanceState.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("user")) {
				RongApp.user = (User) savedInstanceState.getSerializable("user");

				// selfId is taken from the restored user's uid rather than saved separately.
				RongApp.selfId = RongApp.user.getUid();
				RongApp.role = savedInstanceState.getString("role");
				RongApp.shippingAgentId = savedInstanceState.getString("shippingAgentId");
			}
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_individual_center, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		dialog = new LoadingDialog(getActivity());
		rl_login_layout = (RelativeLayout) getView().findViewById(R.id.rl_login_layout);
		tw_user_setting = (TextOptionWidget) getView().findViewById(R.id.tw_user_setting);
		tw_user_employee = (TextOptionWidget) getView().findViewById(R.id.tw_user_employee);
		tw_user_task = (TextOptionWidget) getView().findViewById(R.id.tw_user_task);
		tw_user_collect = (TextOptionWidget) getView().findViewById(R.id.tw_user_collect);
		tw_user_entrust = (TextOptionWidget) getView().findViewById(R.id.tw_user_entrust);
		tw_user_invite = (TextOptionWidget) getView().findViewById(R.id.tw_user_invite);
		tw_user_feedback = (TextOptionWidget) getView().findViewById(R.id.tw_user_feedback);
		tw_user_exchange = (TextOptionWidget) getView().findViewById(R.id.tw_user_exchange);
		tw_user_income = (TextOptionWidget) getView().findViewById(R.id.tw_user_income);
		tw_user_review = (TextOptionWidget) getView().findViewById(R.id.tw_user_review);
		tw_user_notice = (TextOptionWidget) getView().findViewById(R.id.tw_user_notice);
		nameInfoTv = (TextView) getView().findViewById(R.id.nameInfoTv);
		companyInfoTv = (TextView) getView().findViewById(R.id.companyInfoTv);
		userInfoHeader = (CircleImageView) getView().findViewById(R.id.userInfoHeader);
		// The yaoqingma02 string resource is parsed as HTML so that any markup in it shows as
		// styled indicator text.
		String yaoqing = getResources().getString(R.string.yaoqingma02);
		tw_user_invite.setIndicatorText((Html.fromHtml(yaoqing)));
		rl_login_layout.setOnClickListener(this);
		tw_user_feedback.setOnClickListener(this);
		tw_user_setting.setOnClickListener(this);
		tw_user_task.setOnClickListener(this);
		tw_user_collect.setOnClickListener(this);
		tw_user_entrust.setOnClickListener(this);
		tw_user_invite.setOnClickListener(this);
		tw_user_exchange.setOnClickListener(this);
		tw_user_income.setOnClickListener(this);
		tw_user_review.setOnClickListener(this);
		tw_user_employee.setOnClickListener(this);
		tw_user_notice.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		
		// Each listed id opens exactly one activity. Ids without a case fall through to default
		// and do nothing.
		switch (v.getId()) {
		case R.id.rl_login_layout:
			Intent userInfoIntent = new Intent(getActivity(), UserInfoActivity.class);
			startActivity(userInfoIntent);
			break;
		case R.id.tw_user_invite:
			Intent invitationCodeIntent = new Intent(getActivity(), InvitationCodeActivity.class);
			startActivity(invitationCodeIntent);
			break;
		case R.id.tw_user_employee:
			Intent employeeIntent = new Intent(getActivity(), EmployeeEnterActivity.class);
			startActivity(employeeIntent);
			break;
		case R.id.tw_user_collect:
			Intent collectionsIntent = new Intent(getActivity(), MyCollectionActivity.class);
			startActivity(collectionsIntent);
			break;
		case R.id.tw_user_entrust:
			Intent entrustIntent = new Intent(getActivity(), MyEntrustActivity.class);
			startActivity(entrustIntent);
			break;
		case R.id.tw_user_notice:
			Intent messageIntent = new Intent(getActivity(), MessageCenterActivity.class);
			startActivity(messageIntent);
			break;
		case R.id.tw_user_task:
			Intent usertaskIntent = new Intent(getActivity(), UserTaskActivity.class);
			startActivity(usertaskIntent);
			break;
		case R.id.tw_user_exchange:
			Intent intent = new Intent(getActivity(), ExchangeVoucherActivity.class);
			// A fixed int extra named jifen with value 0 is passed to the exchange screen.
			intent.putExtra("jifen",0);
			startActivity(intent);
			break;
		case R.id.tw_user_income:
			Intent incomeIntent = new Intent(getActivity(), UserIncomeActivity.class);
			startActivity(incomeIntent);
			break;
		case R.id.tw_user_feedback:
			Intent feedbackIntent = new Intent(getActivity(), FeedbackActivity.class);
			startActivity(feedbackIntent);
			break;
		case R.id.tw_user_review:
			// The review row reuses the page-display activity, passing a fixed url and a title as
			// extras.
			Intent webviewIntent = new Intent(getActivity(),NewsShowActivity.class);
			webviewIntent.putExtra("url", "https://www.baidu.com/");
			webviewIntent.putExtra("title", "五星好评");
			startActivity(webviewIntent);
			break;
		case R.id.tw_user_setting:
			Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
			startActivity(settingIntent);
			break;
	    default:
	      break;
		}
	}
	
	/**
	 * Failures are ignored, so the indicator keeps its previous text. The count is read only when
	 * status is the string "0", and it is shown in red via #ff0000.
	 */
	private void getGold(String uid) {
		String url = "http://app.freight.example:9001/app/userdata/getgold?uid="+uid;
		HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>(){

         @Override
         public void onFailure(HttpException exception, String message) {

         }
         	@Override
         	public void onSuccess(ResponseInfo<String> response) {
         		try {
                    JSONObject jsonObject = new JSONObject(response.result);
                    String status = jsonObject.getString("status");
                    if ("0".equals(status)) {
                       JSONObject data = jsonObject.getJSONObject("data");
                       goldCount = data.getString("goldCount");
                       RongApp.goldCount = goldCount;
                     //给金币的展示赋值
                       tw_user_exchange.setIndicatorText(goldCount);
                       tw_user_exchange.setIndicatorTextColor(Color.parseColor("#ff0000"));
                    }
                 } catch (JSONException e) {
                    e.printStackTrace();
                 }
         	}
      });       
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// 加载用户头像
		if (PhotoUtil.HeaderIsExists(getActivity())) {
			bitmap = PhotoUtil.getHeader(getActivity());
			if (bitmap != null) {
				userInfoHeader.setImageBitmap(bitmap);
			}
		} else {
			// A download starts only when there is no local file and the picture URL is neither
			// null nor empty. RongApp.user must be set at this point.
			if (RongApp.user.getPic()!=null&&!"".equals(RongApp.user.getPic())) {
				new DownImage(userInfoHeader).execute(RongApp.user.getPic());
			}
		}
		if (RongApp.user.getName() != null && !"".equals(RongApp.user.getName())) {
			nameInfoTv.setText(RongApp.user.getName());
		}
		if (RongApp.user.getCompany() != null && !"".equals(RongApp.user.getCompany())) {
			companyInfoTv.setText(RongApp.user.getCompany());
		}
		// SHIPPER hides the employee row and SHIPPINGAGENT shows it. Any other role leaves its
		// current visibility untouched.
		if ("SHIPPER".equals(RongApp.role)) {
			tw_user_employee.setVisibility(View.GONE);
		} else if("SHIPPINGAGENT".equals(RongApp.role)) {
			tw_user_employee.setVisibility(View.VISIBLE);
		}
		// The gold count is fetched again on every resume, so it stays current after returning
		// from other screens.
		getGold(RongApp.selfId);
	}

	@Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // The session state held in RongApp is stored under the same keys that onCreate reads back.
      outState.putSerializable("user", RongApp.user);
      outState.putString("role", RongApp.role);
      outState.putString("shippingAgentId", RongApp.shippingAgentId);
   }

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// 回收内存资源
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// The view and state references are dropped here.
		rl_login_layout = null;
		tw_user_task = null;
		tw_user_setting = null;
		tw_user_collect = null;
		tw_user_invite = null;
		tw_user_feedback = null;
		tw_user_income = null;
		tw_user_review = null;
		nameInfoTv = null;
		companyInfoTv = null;
		userInfoHeader = null;
		bitmap = null;
		goldCount = null;
		dialog = null;
	}
	
	/**
	 * Downloads and decodes an image from a URL on a background thread, then shows it in the given
	 * image view and stores it through PhotoUtil.
	 */
	class DownImage extends AsyncTask<String,Void,Bitmap> {
		// 可在内部引用Activity相应的对象.但是当生命周期结束时，AsyncTask却还没有结束  
		private CircleImageView mImageView;
		 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the download starts. The matching dismiss happens in
			// onPostExecute.
			dialog.show();
		}
		
		public DownImage(CircleImageView imageView) {
			mImageView = imageView;  
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			URL url;  
			Bitmap bitmap = null;  
			InputStream is = null;    
			try {  
				// Only the first parameter is used as the URL.
				url = new URL(params[0]);  
				URLConnection connection = url.openConnection();  
				is = connection.getInputStream();  
				BufferedInputStream bis = new BufferedInputStream(is);  
				// decodeStream returns null for data it cannot decode. URL and I/O exceptions are
				// logged, and null is returned as well.
				bitmap = BitmapFactory.decodeStream(bis);  
				bis.close();  
				is.close();  
			} catch (MalformedURLException e) {  
				e.printStackTrace();  
			} catch (IOException e) {  
				e.printStackTrace();  
			}  
			return bitmap;  
		}  
		@Override  
		protected void onPostExecute(Bitmap result) {  
			super.onPostExecute(result);  
			// The dialog is dismissed even when no bitmap was produced.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				// 保存用户头像
				PhotoUtil.setPicToView(getActivity(), result);
				mImageView.setImageBitmap(result);
			}
		}
	
	}

}
