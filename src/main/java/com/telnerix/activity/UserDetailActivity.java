/*
 * Shows one user's profile. userId, userType and Relation come from the launching Intent. The
 * user's name and avatar are fetched over HTTP, and three tab fragments take turns in one
 * container. Relation decides whether the follow button or the panel with message and unfollow
 * shows. The follow and unfollow requests flip these views on success and clear HttpUtilsTool's
 * cache. Every click opens a new fragment transaction, which is committed at the end of onClick.
 */
package com.telnerix.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.entities.User;
import com.telnerix.fragment.EssentialInformationFragment;
import com.telnerix.fragment.FansFragment;
import com.telnerix.fragment.PreferentialTariffFragment;
import com.telnerix.utils.Constants;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.xUtilsImageLoader;
import com.telnerix.widget.CircleImageView;
import com.telnerix.widget.LoadingDialog;
import com.telnerix.widget.SlidingMenu;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import io.rong.imkit.RongIM;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
	private RadioButton rad_Preferential_tariff,rad_essential_information,rad_fans;
	/**
	 * Reassigned at each onClick, because a transaction that has been committed cannot be
	 * committed again.
	 */
	private FragmentTransaction fragmentTransaction;
	private PreferentialTariffFragment preferentialTariffFragment;	//	会员优惠
	private EssentialInformationFragment essentialInformationFragment;	//	基本信息
	private FansFragment fansFragment;	//	粉丝
	private FragmentManager fragmentManager;
	private LoadingDialog dialog;
	private ImageView iv_add_attentions, iv_send_message, iv_cancel_attentions;	//	添加关注,发送消息,取消关注
	private LinearLayout linear_attention;
	private CircleImageView userHeader;  //用户头像
	private SlidingMenu slideMenu;
	private RelativeLayout mTitleLeftRL;
	private xUtilsImageLoader imageLoader;  //头像
	private String userName;
	private String userId;
	private String userType;
	/**
	 * "YGZ" or "SXGZ" counts as already following. Any other value, including null, shows the add
	 * button.
	 */
	private String Relation; //用户之间的关注关系
	private TextView titleTv; //标题
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_detail);
		initializeView();
		setOnClickListener();
	}

	private void initializeView() {
		titleTv = (TextView) findViewById(R.id.titleTv);
		// Each extra may be null. A null userType takes the non-SHIPPER branch, and a null
		// Relation shows the add button.
		userId = getIntent().getStringExtra("userId");
		userType = getIntent().getStringExtra("userType");
		Relation = getIntent().getStringExtra("Relation");
		rad_Preferential_tariff = (RadioButton) findViewById(R.id.rad_Preferential_tariff);
		rad_essential_information = (RadioButton) findViewById(R.id.rad_essential_information);
		rad_fans = (RadioButton) findViewById(R.id.rad_fans);
		iv_add_attentions = (ImageView) findViewById(R.id.iv_add_attentions);
		iv_send_message = (ImageView) findViewById(R.id.iv_send_message);
		iv_cancel_attentions = (ImageView) findViewById(R.id.iv_cancel_attentions);
		linear_attention = (LinearLayout) findViewById(R.id.linear_attention);
		slideMenu = (SlidingMenu) findViewById(R.id.slideMenu);
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		userHeader = (CircleImageView) findViewById(R.id.iv_essential_Header);
		dialog = new LoadingDialog(this);
		imageLoader = new xUtilsImageLoader(this);
		preferentialTariffFragment = new PreferentialTariffFragment();
		essentialInformationFragment = new EssentialInformationFragment();
		fansFragment = new FansFragment();
		if("YGZ".equals(Relation) || "SXGZ".equals(Relation)){
			iv_add_attentions.setVisibility(View.GONE);
			linear_attention.setVisibility(View.VISIBLE);
		}else{
			iv_add_attentions.setVisibility(View.VISIBLE);
			linear_attention.setVisibility(View.GONE);
		}
		
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		// SHIPPER profiles hide the preferential tab and open on basic information, which gets the
		// left-edge selector background. Other types open on the preferential tab.
		if("SHIPPER".equals(userType)){
			rad_Preferential_tariff.setVisibility(View.GONE);
			rad_essential_information.setChecked(true);
			rad_essential_information.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_btn_left_selector));
			// A freshly created fragment is not yet added, so this check only guards against
			// adding it twice.
			if(!essentialInformationFragment.isAdded()){
				fragmentTransaction.add(R.id.fra_information, essentialInformationFragment);
			}
		}else{
			rad_Preferential_tariff.setVisibility(View.VISIBLE);
			if(!preferentialTariffFragment.isAdded()){
				fragmentTransaction.add(R.id.fra_information, preferentialTariffFragment);
			}
		}
		// The starting fragment is committed before the profile request goes out.
		fragmentTransaction.commit();
		detail(userId);
	}

	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
		rad_Preferential_tariff.setOnClickListener(this);
		rad_essential_information.setOnClickListener(this);
		rad_fans.setOnClickListener(this);
		iv_add_attentions.setOnClickListener(this);
		iv_send_message.setOnClickListener(this);
		iv_cancel_attentions.setOnClickListener(this);
	}

	public void toggle(View v) {
		slideMenu.toggle();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		slideMenu.requestLayout();
	}
	
	@Override
	public void onClick(View v) {
		// Back, chat and follow clicks also commit this transaction, which is empty for them.
		fragmentTransaction = fragmentManager.beginTransaction();
		switch (v.getId()) {
		case R.id.mTitleLeftRL://左返回按钮
			finish();
			break;
		case R.id.iv_add_attentions://添加关注	
			AddentionUser(RongApp.selfId,userId);
			break;
		case R.id.iv_send_message:
			// userName stays null until detail() has succeeded.
			RongIM.getInstance().startPrivateChat(this, userId, userName);
			break;
		case R.id.iv_cancel_attentions:
			CancelAttentionUser(RongApp.selfId,userId);
			break;
		case R.id.rad_Preferential_tariff:
			if(!preferentialTariffFragment.isAdded()){
				// replace removes whichever fragment is in the container. Tapping the tab that is
				// already shown adds nothing, because its fragment reports isAdded.
				fragmentTransaction.replace(R.id.fra_information, preferentialTariffFragment);
			}
			break;
		case R.id.rad_essential_information:
			if(!essentialInformationFragment.isAdded()){
				fragmentTransaction.replace(R.id.fra_information, essentialInformationFragment);
			}
			break;
		case R.id.rad_fans:
			if(!fansFragment.isAdded()){
				fragmentTransaction.replace(R.id.fra_information, fansFragment);
			}
			break;
		default:
			break;
		}
		
		fragmentTransaction.commit();
	}

	/**
	 * 用户详情
	 */
	private void detail(String uid){
		// Sent through the cached HTTP instance. The loading dialog shows from onStart until
		// success or failure.
		String url = new StringBuilder("http://app.freight.example:9001/app/user/getuser").append("?uid=").append(uid).toString();
		
		HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(
				HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
					
					@Override
					public void onStart() {
						super.onStart();
						dialog.show();
					}
					
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.dismiss();
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						dialog.dismiss();
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							String status = jsonObject.getString("status");
							
							// Only status "0" updates the screen. Other statuses and parse errors
							// keep the title and avatar from the layout.
							if ("0".equals(status)) {
								String data = jsonObject.getString("data");
								User user = new Gson().fromJson(data, User.class);
								userName = user.getName();
								titleTv.setText(user.getName());
								if(user.getPic() != null && !"".equals(user.getPic())){
									// Avatars are cached under CACHEROOTPATH plus "userheader",
									// with the default portrait as placeholder. An empty or null
									// pic shows the default portrait directly.
									String loc = new StringBuilder(String.valueOf(Constants.CACHEROOTPATH)).append("userheader").toString();
									imageLoader.getBitmapUtil(loc,R.drawable.rc_default_portrait).display(userHeader, user.getPic());
								}else{
									userHeader.setImageResource(R.drawable.rc_default_portrait);
								}
							} 
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		});
	}
	
	/**
	 * 取消关注用户
	 * @param fromuid
	 * @param touid
	 */
	private void CancelAttentionUser(String fromuid,String touid){
		// fromuid is RongApp.selfId, passed from onClick. This request uses getHttpUtils rather
		// than the cached instance used by detail().
		String url = new StringBuilder("http://im.freight.example:8888/ry/notattention").append("?fromuid=").append(fromuid).append("&touid=").append(touid).toString();
		
		HttpUtilsTool.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtils.toast("取消关注失败，请检查网络");
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					String status = jsonObject.getString("status");
					// "200002" is reported as a missing user, and "0" swaps back to the add
					// button. Any other status, or a body that is not JSON, gives no feedback.
					if("200002".equals(status)){
						ToastUtils.toast("用户不存在");
					}else if ("0".equals(status)) {
						iv_add_attentions.setVisibility(View.VISIBLE);
						linear_attention.setVisibility(View.GONE);
						ToastUtils.toast("已取消关注");
						HttpUtilsTool.clearCache();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 添加关注用户
	 * @param fromuid
	 * @param touid
	 */
	private void AddentionUser(String fromuid,String touid){
		// Mirror of CancelAttentionUser with the follow query: the same status handling, but
		// success hides the add button and shows the message and unfollow panel.
		String url = new StringBuilder("http://im.freight.example:8888/ry/attention").append("?fromuid=").append(fromuid).append("&touid=").append(touid).toString();
		HttpUtilsTool.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtils.toast("关注失败，请检查网络");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					String status = jsonObject.getString("status");
					if("200002".equals(status)){
						ToastUtils.toast("用户不存在");
					}else if ("0".equals(status)) {
						iv_add_attentions.setVisibility(View.GONE);
						linear_attention.setVisibility(View.VISIBLE);
						ToastUtils.toast("已关注");
						// Cleared after each successful follow change, as also done after a
						// successful unfollow.
						HttpUtilsTool.clearCache();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
}
