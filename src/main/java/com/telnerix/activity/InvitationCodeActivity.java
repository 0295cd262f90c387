/*
 * Shows the user's own invitation code so it can be copied or shared, and accepts a friend's code
 * once. The "loginInfo" preferences hold the shared state: at start-up, myInvitationCode and
 * isInvited decide whether input is locked, the code is just shown, or it must first be fetched
 * from the server. The fetch writes both keys back, so later launches can skip the request.
 * Submitting a friend's code posts the uid and code; on status "0" it requests the new points
 * total, stores isInvited as "true" and closes the screen.
 */
package com.telnerix.activity;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.PhotoUtil;
import com.telnerix.utils.Share;
import com.telnerix.utils.ToastUtils;
import com.telnerix.widget.LoadingDialog;
import com.telnerix.widget.UserCenterItem;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationCodeActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout mTitleLeftRL;
	private RelativeLayout mTitleRightRL;
	/** 我的邀请码 */
	private TextView textview_invitecode_code;
	/** 邀请码复制 */
	private RelativeLayout rl_invite_copycode;
	/** QQ好友 */
	private UserCenterItem usercenteritem_invitedcode_qq;
	/** QQ空间 */
	private UserCenterItem usercenteritem_invitedcode_qq_zone;
	/** 微信好友 */
	private UserCenterItem usercenteritem_invitedcode_wx;
	/** 微信朋友圈 */
	private UserCenterItem usercenteritem_invitedcode_wx_circle;
	/** 邀请码输入 */
	private EditText invitedcodeEt;

	/**
	 * Trimmed text from the input box, captured on each confirm tap.
	 */
	private String inviteCode;

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	/**
	 * Cached own code; null or empty means it is not yet known. Used to block self-invites and to
	 * allow copying.
	 */
	private String myInvitationCode;

	private LoadingDialog dialog;

	/**
	 * Kept as a string because it mirrors the preference value; only the exact text "true" counts
	 * as already invited.
	 */
	private String isInvited;// 是否已填写邀请码，true是已填写，false是未填写

	private TextView textview_invitedcode_info;// 第一段输入邀请码提示语

	private TextView yaoqingma03;// 快输入好友的邀请码,获得20积分奖励吧

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation_code);

		initializeView();
		setOnClickListener();
	}

	private void initializeView() {

		// 使用html的语法显示邀请码说明
		String edit = getResources().getString(R.string.yaoqingma01);
		textview_invitedcode_info = (TextView) findViewById(R.id.textview_invitedcode_info);
		textview_invitedcode_info.setText(Html.fromHtml(edit));

		// 快输入好友的邀请码,获得20积分奖励吧（img的src为图片资源id）
		String yqm03 = "<font color='#ff0000'>快输入好友的邀请码,获得</font>"
				+ "<img src=\"2130838262\" />"
				+ "<font color='#ffc900'>20积分</font><font color='#ff0000'>奖励吧</font>";

		yaoqingma03 = (TextView) findViewById(R.id.yaoqingma03);
		Html.ImageGetter imageGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				// The img src attribute is parsed as an integer drawable resource id, so a
				// non-numeric src would throw NumberFormatException here.
				int rId = Integer.parseInt(source);
				Drawable drawable = getResources().getDrawable(rId);
				// Html places the drawable using its bounds; setting them to the intrinsic size
				// makes the image draw at its natural size instead of with empty bounds.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				return drawable;
			}
		};
		// A null TagHandler means tags Html does not handle are simply ignored.
		yaoqingma03.setText(Html.fromHtml(yqm03, imageGetter, null));

		dialog = new LoadingDialog(this);

		mTitleRightRL = (RelativeLayout) findViewById(R.id.mTitleRightRL);

		rl_invite_copycode = (RelativeLayout) findViewById(R.id.rl_invite_copycode);

		textview_invitecode_code = (TextView) findViewById(R.id.textview_invitecode_code);
		usercenteritem_invitedcode_qq = (UserCenterItem) findViewById(R.id.usercenteritem_invitedcode_qq);
		usercenteritem_invitedcode_qq_zone = (UserCenterItem) findViewById(R.id.usercenteritem_invitedcode_qq_zone);
		usercenteritem_invitedcode_wx = (UserCenterItem) findViewById(R.id.usercenteritem_invitedcode_wx);
		usercenteritem_invitedcode_wx_circle = (UserCenterItem) findViewById(R.id.usercenteritem_invitedcode_wx_circle);

		invitedcodeEt = (EditText) findViewById(R.id.invitedcodeEt);
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);

		preferences = getSharedPreferences("loginInfo", MODE_PRIVATE);
		// One editor is reused by this screen and both network callbacks, and every write through
		// it is committed.
		editor = preferences.edit();

		myInvitationCode = preferences.getString("myInvitationCode", null);
		// An empty stored code is treated the same as a missing one, so the label keeps its layout
		// text.
		if (myInvitationCode != null && !"".equals(myInvitationCode)) {
			textview_invitecode_code.setText(myInvitationCode);
		}

		isInvited = preferences.getString("isInvited", null);

		// Three cases are possible. isInvited "true" locks input. A known code only focuses the
		// input. Otherwise the code is fetched, and that fetch can apply the same lock. For
		// example, isInvited "false" with an empty code triggers the request.
		if ("true".equals(isInvited)) {
			// 控制文本框输入的
			invitedcodeEt.setHint("邀请码已填写,奖励已发放!");
			invitedcodeEt.setEnabled(false);
			// INVISIBLE rather than GONE keeps the title bar layout unchanged while hiding the
			// confirm button.
			mTitleRightRL.setVisibility(View.INVISIBLE);// 不可见，占用之前的位置

		} else if (myInvitationCode != null && !"".equals(myInvitationCode)) {
			invitedcodeEt.requestFocus();
		} else {
			getMyInvitationCode(RongApp.selfId);
		}

	}

	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
		mTitleRightRL.setOnClickListener(this);
		usercenteritem_invitedcode_qq.setOnClickListener(this);
		usercenteritem_invitedcode_qq_zone.setOnClickListener(this);
		usercenteritem_invitedcode_wx.setOnClickListener(this);
		usercenteritem_invitedcode_wx_circle.setOnClickListener(this);
		rl_invite_copycode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mTitleLeftRL:
			finish();
			break;
		case R.id.mTitleRightRL:
			// Surrounding spaces are dropped, so "  AB12 " is submitted as "AB12". The self-invite
			// check below is an exact, case-sensitive match; if the own code is still null, equals
			// is false and the request is sent.
			inviteCode = invitedcodeEt.getText().toString().trim();

			if (inviteCode != null && !"".equals(inviteCode)) {
				if (inviteCode.equals(myInvitationCode)) {
					ToastUtils.toast("自己不能邀请自己!");
				} else {
					acceptInvite(RongApp.selfId, inviteCode);
				}

			} else {
				ToastUtils.toast("请输入邀请码!");
			}
			break;
		case R.id.rl_invite_copycode:
			if (myInvitationCode != null && !"".equals(myInvitationCode)) {
				// Copying only happens when the own code is known; otherwise the tap does nothing
				// and shows no toast.
				PhotoUtil.copy(myInvitationCode, InvitationCodeActivity.this);
				ToastUtils.toast("邀请码已复制");
			}
			break;
		case R.id.usercenteritem_invitedcode_qq:
			// The four share cases pass identical title, text and link, differing only in the
			// SHARE_MEDIA target.
			Share.getInstance(InvitationCodeActivity.this, "二货通",
					"你竟然没有用二货国际物流平台？！有货运全球就上“二货通”。快来使用查看最新最快的国际物流信息吧～",
					"http://wap.freight.example/html/share/share.html").shareSingle(
					this, SHARE_MEDIA.QQ);
			break;
		case R.id.usercenteritem_invitedcode_qq_zone:
			Share.getInstance(InvitationCodeActivity.this, "二货通",
					"你竟然没有用二货国际物流平台？！有货运全球就上“二货通”。快来使用查看最新最快的国际物流信息吧～",
					"http://wap.freight.example/html/share/share.html").shareSingle(
					this, SHARE_MEDIA.QZONE);
			break;
		case R.id.usercenteritem_invitedcode_wx:
			Share.getInstance(InvitationCodeActivity.this, "二货通",
					"你竟然没有用二货国际物流平台？！有货运全球就上“二货通”。快来使用查看最新最快的国际物流信息吧～",
					"http://wap.freight.example/html/share/share.html").shareSingle(
					this, SHARE_MEDIA.WEIXIN);
			break;
		case R.id.usercenteritem_invitedcode_wx_circle:
			Share.getInstance(InvitationCodeActivity.this, "二货通",
					"你竟然没有用二货国际物流平台？！有货运全球就上“二货通”。快来使用查看最新最快的国际物流信息吧～",
					"http://wap.freight.example/html/share/share.html").shareSingle(
					this, SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
		}
	}

	/*
	 * 填写邀请码
	 */
	private void acceptInvite(String uid, String inviteCode) {

		String url = "http://app.freight.example:9001"
				+ "/app/invitecode/beinvited";

		RequestParams params = new RequestParams();
		// Sent as form body fields named uid and invitecode.
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("invitecode", inviteCode);

		HttpUtils httpUtils = HttpUtilsTool.getInstance().getHttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// The dialog opens when the request starts; the failure path and each
						// success branch dismiss it.
						dialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						dialog.dismiss();
						ToastUtils.toast("网络连接异常，请检查网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							// A response missing status or info makes getString throw, which is
							// caught below and reported with the network-error toast.
							String status = jsonObject.getString("status");
							String info = jsonObject.getString("info");

							// Every status other than "0" shows the server's info text and leaves
							// the screen open, so the user can correct the code and retry.
							if ("200305".equals(status)) {
								dialog.dismiss();
								ToastUtils.toast(info);
							} else if ("200306".equals(status)) {
								dialog.dismiss();
								ToastUtils.toast(info);
							} else if ("0".equals(status)) {
								// 填写成功，获取积分总额
								getGold(RongApp.selfId);

								// 记录已填写邀请码
								editor.putString("isInvited", "true");
								// commit writes synchronously, so if the screen is reopened it
								// reads "true" and starts with input locked.
								editor.commit();
								dialog.dismiss();
								// The screen closes while the getGold request is still pending;
								// that callback only updates RongApp.goldCount and shows a toast.
								finish();
							} else if ("1".equals(status)) {
								dialog.dismiss();
								ToastUtils.toast(info);
							} else {
								dialog.dismiss();
								ToastUtils.toast(info);
							}
						} catch (JSONException e) {
							dialog.dismiss();
							e.printStackTrace();
							ToastUtils.toast("网络连接异常，请检查网络");
						}
					}
				});

	}

	/*
	 * 获取我的邀请码
	 */
	private void getMyInvitationCode(String uid) {
		String url = "http://app.freight.example:9001" + "/app/invitecode/get?uid="
				+ uid;

		HttpUtils httpUtils = HttpUtilsTool.getInstance().getHttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			// Failure is ignored and nothing is stored, so the code label stays as laid out and
			// the next launch requests it again.
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String status = jsonObject.getString("status");
					// The data object is read before status is checked, so a response without it
					// throws and is swallowed whatever its status.
					JSONObject data = jsonObject.getJSONObject("data");
					if ("0".equals(status)) {

						// Stored in string form so it matches the "true" comparison in
						// initializeView on the next launch.
						editor.putString("isInvited", data.getString(
								"isInvited").toString());
						editor.putString("myInvitationCode",
								data.getString("inviteCode"));
						editor.commit();
						// Applies the same lock as initializeView when the server reports the user
						// was already invited.
						if ("true".equals(data.getString("isInvited")
								.toString())) {

							/*
							 * 隐藏标题右侧的确认按钮
							 */
							invitedcodeEt.setHint("邀请码已填写,奖励已发放!");
							// 控制文本框输入的
							invitedcodeEt.setEnabled(false);
							mTitleRightRL.setVisibility(View.INVISIBLE);// 不可见，占用之前的位置

						}
						textview_invitecode_code.setText(data
								.getString("inviteCode"));
						// Updating the field lets copying and the self-invite check work without
						// reopening the screen.
						myInvitationCode = data.getString("inviteCode");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/*
	 * 填写邀请码成功后获取积分总额接口
	 */
	private void getGold(String uid) {
		String url = "http://app.freight.example:9001"
				+ "/app/userdata/getgold?uid=" + uid;
		HttpUtils httpUtils = HttpUtilsTool.getInstance().getHttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Dismissed on failure too, because the dialog may still be showing when this
				// request ends.
				dialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				dialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(result.result);
					String status = jsonObject.getString("status");
					// Any status other than "0" is ignored without feedback.
					if ("0".equals(status)) {
						JSONObject data = jsonObject.getJSONObject("data");
						// getInt throws if goldCount is missing or not numeric. The value is kept
						// app-wide as a string, and the toast always states 20 regardless of the
						// total.
						int goldCount = data.getInt("goldCount");
						/**
						 * 设置奖励总金币数量
						 */
						RongApp.goldCount = String.valueOf(goldCount);
						ToastUtils.toast("您已获得20积分奖励");

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
