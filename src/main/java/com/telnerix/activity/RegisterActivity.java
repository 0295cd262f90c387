/*
 * Registers a new account from a phone number, a six-digit SMS code, a password typed twice and a
 * role. Requesting a code generates it on the device and sends it with the number to the server's
 * message endpoint. The same request starts a 60-second button countdown and a five-minute expiry
 * timer. An SMS receiver pulls any six-digit run out of incoming messages and fills the code field
 * through handler. rigster checks the inputs against the stored number and code, then doRegister
 * posts them, and a success status leads through mHandler to getToken, then to saving the login
 * details and opening SupplementInfoActivity.
 */
package com.telnerix.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.entities.User;
import com.telnerix.utils.CheckUtil;
import com.telnerix.utils.MyCountTimer;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.VerificationCodeUtil;
import com.telnerix.utils.sortlist.ClearEditText;
import com.telnerix.widget.LoadingDialog;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements OnClickListener {

  private ClearEditText verificationEt;// 验证码
  private ClearEditText passwordEt;// 密码
  private ClearEditText telephoneEt;// 手机号
  private ClearEditText passwordRepeatEt;//重复密码
  private Button registerBtn;// 注册
  private Button getVerificationCodeBtn;// 获取验证码

  /**
   * Matches incoming SMS broadcasts at the highest priority; it is registered in initializeView
   * and unregistered in onDestroy.
   */
  private IntentFilter filter2;

  private SharedPreferences.Editor editor;
  private SharedPreferences preferences;
  private BroadcastReceiver smsReceiver;

  private String telephone;//手机号
  private String password;//密码
  private String passwordRepeat;//重复密码

  /**
   * Exactly six digits that do not touch other digits: "code 123456." yields 123456, while
   * "1234567" yields no match.
   */
  private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";
  /**
   * Holds the code read from an SMS until rigster overwrites it with the field's text.
   */
  private String verification;// 验证码
  /**
   * Created locally for each request and sent with it; rigster requires the typed code to equal
   * it.
   */
  private String verificationsend;// 发送的验证码
  /**
   * Set only when the send request succeeds, so a failed request keeps the earlier number and
   * rigster rejects the new one.
   */
  private String eqtel;// 已获取验证码的手机号
  private LoadingDialog dialog;
  /**
   * Reset to false on each code request and set to true by Overdue after 300000 ms.
   */
  private boolean isOverdue;
  private User user;
  private String token;
  private RadioButton ownerRb;// 货主
  private RadioButton agentRb;// 货代
  /**
   * Stays empty until rigster reads the radio buttons; agentRb is checked last, so it wins if both
   * are checked.
   */
  private String role = "";// 角色
  private TextView titleTv;
  private RelativeLayout mTitleLeftRL;
  /**
   * Set in onCreate and cleared in onDestroy only while it still refers to this instance, so a
   * newer screen is not dropped.
   */
  public static RegisterActivity registerActivity;
  private HttpUtils httpUtils;
  private Handler handler;
  /**
   * The running expiry timer. It is cancelled before a new one starts, so an older timer cannot
   * mark a fresh code expired.
   */
  private Overdue overdue;

  @SuppressLint("HandlerLeak")
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 0:
          getToken(user.getUid(), user.getName(), null);
          break;
        case 1:
          // Stored in the loginInfo preferences with save set to true; commit writes them before
          // the next screen starts.
          editor.putString("username", telephone);
          editor.putString("password", password);
          editor.putString("uid", user.getUid());
          editor.putBoolean("save", true);
          editor.commit();

          Intent intent = new Intent(RegisterActivity.this, SupplementInfoActivity.class);
          // eqtel equals the registered number here, since rigster only proceeds when the two
          // match.
          intent.putExtra("mobile", eqtel);
          startActivity(intent);
          break;

        default:
          break;
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_register);
    registerActivity = this;
    initializeView();
    setOnClickListener();
  }

  private void initializeView() {
    mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
    telephoneEt = (ClearEditText) findViewById(R.id.telephoneEt);
    verificationEt = (ClearEditText) findViewById(R.id.verificationEt);
    passwordEt = (ClearEditText) findViewById(R.id.passwordEt);
    passwordRepeatEt = (ClearEditText) findViewById(R.id.passwordRepeatEt);
    getVerificationCodeBtn = (Button) findViewById(R.id.getVerificationCodeBtn);
    registerBtn = (Button) findViewById(R.id.registerBtn);
    titleTv = (TextView) findViewById(R.id.titleTv);
    titleTv.setText("注册");
    preferences = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
    editor = preferences.edit();
    // The code button is enabled only while the number field is exactly 11 characters long.
    telephoneEt.addTextChangedListener(watcher);
    dialog = new LoadingDialog(this);
    httpUtils = new HttpUtils();

    // Ignores the message contents and copies verification into the code field, since the receiver
    // only signals that a new code arrived.
    handler = new Handler() {

      @Override
      public void handleMessage(android.os.Message msg) {
        verificationEt.setText(verification);
      }
    };
    filter2 = new IntentFilter();
    filter2.addAction("android.provider.Telephony.SMS_RECEIVED");
    filter2.setPriority(Integer.MAX_VALUE);
    smsReceiver = new BroadcastReceiver() {

      @Override
      public void onReceive(Context context, Intent intent) {
        // Each element of pdus is one raw message; when several carry a code, the last one
        // processed wins.
        Object[] objs = (Object[]) intent.getExtras().get("pdus");
        for (Object obj : objs) {
          byte[] pdu = (byte[]) obj;
          SmsMessage sms = SmsMessage.createFromPdu(pdu);
          String message = sms.getMessageBody();
          String from = sms.getOriginatingAddress();
          Log.d("logo", "from" + "     " + from);
          // Messages without a sender address are skipped.
          if (!TextUtils.isEmpty(from)) {
            String code = patternCode(message);
            if (!TextUtils.isEmpty(code)) {
              verification = code;
              handler.sendEmptyMessage(1);
            }
          }
        }
      }
    };
    registerReceiver(smsReceiver, filter2);
    ownerRb = (RadioButton) findViewById(R.id.ownerRb);
    agentRb = (RadioButton) findViewById(R.id.agentRb);
  }

  private void setOnClickListener() {
    mTitleLeftRL.setOnClickListener(this);
    getVerificationCodeBtn.setOnClickListener(this);
    registerBtn.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.mTitleLeftRL:
        finish();
        break;
      case R.id.getVerificationCodeBtn:
        // Beyond the 11-character rule in watcher, the trimmed number must also pass
        // CheckUtil.isPhone.
        if (!CheckUtil.isPhone(telephoneEt.getText().toString().trim())) {
          ToastUtils.toast("手机号格式不正确，请重新输入。");
        } else {
          getVerificationCode();
        }
        break;
      case R.id.registerBtn:
        rigster();
        break;
    }
  }

  /**
   * 获取验证码
   */
  private void getVerificationCode() {
    isOverdue = false;
    // Starts a 60000 ms countdown with 1000 ms ticks, bound to the button and the get-code label.
    MyCountTimer countTimer = new MyCountTimer(60000, 1000, getVerificationCodeBtn,
        R.string.get_verification_code);
    countTimer.start();
    if (overdue != null) {
      overdue.cancel();
    }
    overdue = new Overdue(300000, 1000);
    overdue.start();
    telephone = telephoneEt.getText().toString();
    // The code is generated here rather than by the server, and rigster compares the typed code
    // against this copy.
    verificationsend = VerificationCodeUtil.getCode();
    String url = "http://app.freightapp.example:9001/app/msg/send?mobile=" + telephone + "&validcode="
        + verificationsend;
    httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

      @Override
      public void onFailure(HttpException error, String msg) {
        ToastUtils.toast("获取验证码失败,请重新获取!");
      }

      @Override
      public void onSuccess(ResponseInfo<String> responseInfo) {
        ToastUtils.toast("获取验证码成功!");
        eqtel = telephone;
      }
    });
  }

  /**
   * 注册
   */
  private void rigster() {
    telephone = telephoneEt.getText().toString().trim();
    verification = verificationEt.getText().toString().trim();
    password = passwordEt.getText().toString().trim();
    passwordRepeat = passwordRepeatEt.getText().toString().trim();

    if (ownerRb.isChecked())
      role = "SHIPPER";
    if (agentRb.isChecked())
      role = "SHIPPINGAGENT";
    // Checks run in order, and the first failure shows its message and stops, so an expired code
    // is reported before any empty field.
    if (isOverdue) {
      ToastUtils.toast("验证码已过期,请重新获取");
    } else if ("".equals(telephone) || telephone == null) {
      ToastUtils.toast("请输入手机号");
    } else if ("".equals(verification) || verification == null) {
      ToastUtils.toast("请输入验证码");
    } else if ("".equals(password) || password == null) {
      ToastUtils.toast("请输入密码");
    } else if (password.length() < 6) {
      ToastUtils.toast("密码至少为6位数！请重新输入！");
    } else if (!password.equals(passwordRepeat)) {
      ToastUtils.toast("两次输入的密码不一致,请重新输入");
    } else if (!(telephone.equals(eqtel) && verification.equals(verificationsend))) {
      ToastUtils.toast("请输入正确的手机号跟验证码");
    } else if ("".equals(role)) {
      ToastUtils.toast("请选择角色");
    } else {
      // The phone number is sent as both username and mobile.
      doRegister(telephone, telephone, password);
    }
  }

  /**
   * 执行注册请求
   */
  private void doRegister(String username, String mobile, String password) {
    String url = "http://app.freightapp.example:9001/app/user/register";
    HttpUtils httpUtils = new HttpUtils();
    RequestParams params = new RequestParams();
    params.addBodyParameter("username", username);
    params.addBodyParameter("mobile", mobile);
    params.addBodyParameter("password", password);
    params.addBodyParameter("userType", role);
    // The loading dialog shows in onStart and is dismissed on every failure path; on success it
    // stays up while the token is fetched.
    httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

      @Override
      public void onStart() {
        super.onStart();
        dialog.show();
      }

      @Override
      public void onSuccess(ResponseInfo<String> responseInfo) {
        try {
          JSONObject jsonObject = new JSONObject(responseInfo.result);
          // "0" means registered, "200005" means the number is already registered, and any other
          // value is a general failure.
          String status = jsonObject.getString("status");
          if ("0".equals(status)) {
            user = new Gson().fromJson(jsonObject.getString("data"), User.class);
            // Publishes the new user, its id and the role through RongApp statics, and clears
            // shippingAgentId before continuing.
            RongApp.user = user;
            RongApp.selfId = user.getUid();
            RongApp.role = role;
            RongApp.shippingAgentId = "";
            mHandler.sendEmptyMessage(0);
          } else if ("200005".equals(status)) {
            dialog.dismiss();
            ToastUtils.toast("该手机号已注册");
          } else {
            dialog.dismiss();
            ToastUtils.toast("注册失败,请稍后重试");
          }
        } catch (JSONException e) {
          e.printStackTrace();
          dialog.dismiss();
          ToastUtils.toast("注册失败,请稍后重试");
        }

      }

      @Override
      public void onFailure(HttpException error, String msg) {
        dialog.dismiss();
        ToastUtils.toast("网络连接异常，请检查网络");
      }
    });
  }

  TextWatcher watcher = new TextWatcher() {

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      // Exactly 11 characters enables the code button; 10 or 12 disables it.
      if (s.length() == 11) {
        getVerificationCodeBtn.setEnabled(true);
      } else {
        getVerificationCodeBtn.setEnabled(false);
      }
    }
  };

  /**
   * Only onFinish matters: when the 300000 ms run ends, the current code is marked expired.
   */
  class Overdue extends CountDownTimer {

    public Overdue(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
      isOverdue = true;
    }
  }

  /**
   * Returns the first six-digit match, or null when the text is empty or contains none; the
   * pattern is compiled on each call.
   */
  private String patternCode(String patternContent) {
    String patternCode = null;
    if (!TextUtils.isEmpty(patternContent)) {
      Pattern p = Pattern.compile(patternCoder);
      Matcher matcher = p.matcher(patternContent);
      if (matcher.find()) {
        patternCode = matcher.group();
      }
    }
    return patternCode;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pairs with registerReceiver in initializeView.
    unregisterReceiver(smsReceiver);
    if (registerActivity == this) {
      registerActivity = null;
    }
  }

  /**
   * Requests a messaging token with uid, name and picture as query parameters, reads data.token
   * and hands it to mHandler as message 1; any failure dismisses the dialog and shows a long
   * toast.
   */
  private void getToken(String userid, String username, String headImgUrl) {
    HttpUtils httpUtils = new HttpUtils();
    String url = "http://im.freightapp.example:8888/ry/getToken?uid=" + userid + "&name=" + username
        + "&pic=" + headImgUrl;
    httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

      @Override
      public void onStart() {
        super.onStart();
      }

      @Override
      public void onFailure(HttpException error, String msg) {
        dialog.dismiss();
        Toast.makeText(RegisterActivity.this, "获取token失败,服务器拒绝请求", Toast.LENGTH_LONG).show();
      }

      @Override
      public void onSuccess(ResponseInfo<String> responseInfo) {
        try {

          JSONObject json = new JSONObject(responseInfo.result);
          JSONObject data = json.getJSONObject("data");
          token = data.getString("token");
          Message message = mHandler.obtainMessage(1, token);
          message.sendToTarget();

        } catch (Exception e) {
          e.printStackTrace();
          dialog.dismiss();
          Toast.makeText(RegisterActivity.this, "获取token失败,请稍后重试", Toast.LENGTH_LONG).show();
        }
      }
    });
  }
}
