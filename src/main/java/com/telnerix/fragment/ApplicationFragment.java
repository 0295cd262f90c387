/*
 * Shows a grid of app functions whose layout depends on `RongApp.role`, and routes each tapped
 * item to an activity. Items that need an account go to `LoginActivity` first when
 * `RongApp.isLogin` is false. For the online chat item, the flow is: fetch a chat token over HTTP,
 * store it in `RongApp.token`, then post handler message 0, which connects through `RongIM` and
 * opens `ChatActivity` on success. `RongApp.isConnectRong` is shared state: it decides whether a
 * tap opens chat directly or starts this token-and-connect chain again.
 */
package com.telnerix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.activity.ChatActivity;
import com.telnerix.activity.DeliverGoodsActivity;
import com.telnerix.activity.FindFreightAgentActivity;
import com.telnerix.activity.FindFreightOwnerActivity;
import com.telnerix.activity.FreightRateSearchActivity;
import com.telnerix.activity.GrabGoodsActivity;
import com.telnerix.activity.LoginActivity;
import com.telnerix.activity.OrdersListActivity;
import com.telnerix.activity.QueryShipmentActivity;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.ToastUtils;
import com.telnerix.widget.AppliactionLayout;
import com.telnerix.widget.LoadingDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.json.JSONObject;

public class ApplicationFragment extends Fragment {

	private View view;
	/**
	 * Created in `init()`; shown while the token request and the chat connection run, and
	 * dismissed by whichever callback ends them.
	 */
	private LoadingDialog dialog;
	private String token = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A "SHIPPER" role gets the hz layout and a "SHIPPINGAGENT" role gets the hd layout. Each
        // must contain `R.id.al`, because `onActivityCreated` looks it up.
        if ("SHIPPER".equals(RongApp.role)) {
            view = inflater.inflate(R.layout.fragment_application_hz, null);
            view.setDrawingCacheEnabled(false);
		}else if ("SHIPPINGAGENT".equals(RongApp.role)) {
			view = inflater.inflate(R.layout.fragment_application_hd, null);
            view.setDrawingCacheEnabled(false);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs before the listener is attached, so the dialog already exists by the time any chat
		// request callbacks fire.
		init();
		AppliactionLayout al = (AppliactionLayout) getView().findViewById(R.id.al);
		al.setOnItemClickListener(new AppliactionLayout.OnItemClickListener() {
			
			@Override
			public void onItemClick(android.view.View view, int position, long id, String tip) {
				Intent intent;
				// Positions 0 to 5 are handled, using the labels in the case comments; any other
				// position does nothing.
				switch (position) {
				case 0:		//在线客服

					// There are three outcomes. A logged-in user who is not yet connected starts
					// the token fetch, and chat opens later from the connect callback. A connected
					// user opens chat at once. A logged-out user goes to login with request code
					// 13, so `onActivityResult` can resume the chat flow.
					if (RongApp.isLogin) {
						if (!RongApp.isConnectRong) {
							getToken(RongApp.user.getUid(), RongApp.user.getUsername(), RongApp.user.getPic());
						} else {
							intent = new Intent(getActivity(), ChatActivity.class);
							startActivity(intent);
						}
					}else {
						intent = new Intent(getActivity(), LoginActivity.class);
						startActivityForResult(intent, 13);
						getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.keep_state);
					}
					break;
				case 1:		//运费询价
					startActivity(new Intent(getActivity(), FreightRateSearchActivity.class));
					break;
				case 2:		//船期查询
					startActivity(new Intent(getActivity(), QueryShipmentActivity.class));
					break;
				case 3:		//订单查询
					if (RongApp.isLogin) {
						startActivity(new Intent(getActivity(), OrdersListActivity.class));
					}else {
						intent = new Intent(getActivity(), LoginActivity.class);
						// Login is started without a result, so nothing comes back to this
						// fragment and the target screen is not opened after login.
						intent.putExtra("action", 999);
						startActivity(intent);
					}
					break;
				case 4:		//我要发货  抢订单
					// The same grid slot opens a different screen for each role; other roles do
					// nothing here.
					if ("SHIPPER".equals(RongApp.role)) {
						if (RongApp.isLogin) {
							startActivity(new Intent(getActivity(), DeliverGoodsActivity.class));
						}else {
							intent = new Intent(getActivity(), LoginActivity.class);
							intent.putExtra("action", 999);
							startActivity(intent);
						}
					}else if("SHIPPINGAGENT".equals(RongApp.role)) {
						if (RongApp.isLogin) {
							startActivity(new Intent(getActivity(), GrabGoodsActivity.class));
						}else {
							intent = new Intent(getActivity(), LoginActivity.class);
							intent.putExtra("action", 999);
							startActivity(intent);
						}
					}
					break;
				case 5:		//查找
					if ("SHIPPER".equals(RongApp.role)) {
						startActivity(new Intent(getActivity(), FindFreightAgentActivity.class));
					}else if ("SHIPPINGAGENT".equals(RongApp.role)) {
						startActivity(new Intent(getActivity(), FindFreightOwnerActivity.class));
					}
					break;
				default:
					break;
				}
			}
		});

	}

	private void init() {
		dialog = new LoadingDialog(getActivity());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only `RESULT_OK` is acted on. This fragment itself requests only code 13; codes 10 to 12
		// open their screens directly.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 10:
				startActivity(new Intent(getActivity(), OrdersListActivity.class));
				break;
			case 11:
				startActivity(new Intent(getActivity(), GrabGoodsActivity.class));
				break;
			case 12:
				startActivity(new Intent(getActivity(), DeliverGoodsActivity.class));
				break;
			case 13:
				//登录成功后获取token并连接聊天服务器
				getToken(RongApp.user.getUid(), RongApp.user.getUsername(), RongApp.user.getPic());
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		view.destroyDrawingCache();
	}
	private void getToken(String userid, String username, String pic) {
		// Each value passes through `ChatActivity.encode` before it is joined into the query
		// string.
		String url = "http://im.freight.example:8888/ry/getToken?uid=" + ChatActivity.encode(userid) + "&name=" + ChatActivity.encode(username) + "&pic=" + ChatActivity.encode(pic);
		HttpUtils utils = HttpUtilsTool.getInstance().getHttpUtils();
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				if (dialog != null) {
					dialog.show();
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				// The error toast appears only when the dialog was still showing at failure time.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					ToastUtils.toast("getToken=" + msg);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				try {
					// The response must look like {"data":{"token":...}}. A missing key or
					// non-JSON body throws, and the catch below reports the connection failure.
					JSONObject json = new JSONObject(responseinfo.result);
					JSONObject data = json.getJSONObject("data");
					token = data.getString("token");
					RongApp.token= token;
					// Connecting is handed to the handler as message 0 rather than called here,
					// and the dialog stays open across the hand-off.
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					ToastUtils.toast("连接聊天服务器失败!");
				}
			}
		});
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getRyConnection();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * 进入聊天列表
	 */
	public void getRyConnection() {
		// Does nothing when already connected. During connecting the dialog cannot be cancelled,
		// so the user waits for one of the callbacks.
		if (!RongApp.isConnectRong) {
			if (dialog != null) {
				dialog.show();
			}
			dialog.setCancelable(false);
			try {
				RongIM.connect(RongApp.token, new RongIMClient.ConnectCallback() {
					@Override
					public void onSuccess(String userId) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// Setting the flag makes later taps on item 0 open chat directly.
						RongApp.isConnectRong = true;
						Intent intent = new Intent(getActivity(), ChatActivity.class);
						startActivity(intent);
					}

					@Override
					public void onError(RongIMClient.ConnectCallback.ErrorCode arg0) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// Clearing the flag means the next tap on item 0 fetches a token again.
						RongApp.isConnectRong = false;
						ToastUtils.toast("连接聊天服务器失败!");
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
