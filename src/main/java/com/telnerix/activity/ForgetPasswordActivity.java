/*
 * Resets a user's password after an SMS verification code check. Typing an 11-character number
 * enables the code button, and clicking it validates the number. It then starts a 60-second button
 * countdown and a 5-minute expiry timer, makes a code locally and sends it with the number in a
 * GET request. An SMS receiver pulls a six-digit code out of incoming messages and fills the code
 * field. rigster checks expiry, the fields and that the number and code equal those last sent,
 * then doRegister posts the reset and either logs the app out or closes the screen.
 */
package com.telnerix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.utils.ActivityCollector;
import com.telnerix.utils.CheckUtil;
import com.telnerix.utils.MyCountTimer;
import com.telnerix.utils.PhoneUtil;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.VerificationCodeUtil;
import com.telnerix.utils.sortlist.ClearEditText;
import com.telnerix.widget.LoadingDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码，重置密码
 */
public class ForgetPasswordActivity extends BaseActivity implements
        View.OnClickListener {

    private RelativeLayout mTitleLeftRL;
    private ClearEditText telephoneEt;
    private ClearEditText verificationEt;
    private ClearEditText passwordEt;
    private ClearEditText passwordRepeatEt;
    private LoadingDialog dialog;
    private Button getVerificationCodeBtn;
    private Button registerBtn;
    private TextView titleTv;
    private TextView tv_tel;
    /**
     * Listens for incoming SMS while the activity lives; registered in initializeView and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver smsReceiver;
    private IntentFilter filter2;
    private String verification;
    /**
     * Matches exactly six digits with no digit directly before or after, so a longer digit run is
     * not cut into a code.
     */
    private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";
    private String telephone;
    private String password;
    private String passwordRepeat;
    /**
     * Code made locally by getVerificationCode; rigster compares the typed code against it.
     */
    private String verificationsend;
    /**
     * Number from the last code request that succeeded; stays null until a send succeeds, so
     * rigster rejects the pair before then.
     */
    private String eqtel;
    private HttpUtils httpUtils;
    /**
     * Set true by Overdue.onFinish five minutes after a code request and reset to false by each
     * new request.
     */
    private boolean isOverdue;
    /**
     * Defaults to -1 when the extra is absent; only 1 sends the user back to login after a reset.
     */
    private int isfp;
    private Overdue overdue;
    private MyCountTimer countTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        initializeView();
        setOnClickListener();

    }

    private void initializeView() {
        isfp = getIntent().getIntExtra("isfp", -1);
        telephoneEt = (ClearEditText) findViewById(R.id.telephoneEt);
        String tel = getIntent().getStringExtra("info");
        // A passed-in number is shown and locked. The watcher is attached later, so this setText
        // does not run afterTextChanged.
        if (!(tel == null || "".equals(tel))) {
            telephoneEt.setText(tel);
            telephoneEt.setEnabled(false);
        }
        tv_tel = (TextView) findViewById(R.id.tv_tel);
        mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
        verificationEt = (ClearEditText) findViewById(R.id.verificationEt);
        passwordEt = (ClearEditText) findViewById(R.id.passwordEt);
        passwordRepeatEt = (ClearEditText)findViewById(R.id.passwordRepeatEt);
        getVerificationCodeBtn = (Button) findViewById(R.id.getVerificationCodeBtn);
        registerBtn = (Button) findViewById(R.id.registerBtn);
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("忘记密码");
        telephoneEt.addTextChangedListener(watcher);
        dialog = new LoadingDialog(this);

        httpUtils = new HttpUtils();
        filter2 = new IntentFilter();
        filter2.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Asks for the highest delivery priority for the SMS broadcast.
        filter2.setPriority(Integer.MAX_VALUE);
        smsReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The "pdus" extra holds one byte array per message part, and each is parsed on
                // its own.
                Object[] objs = (Object[]) intent.getExtras().get("pdus");
                for (Object obj : objs) {
                    byte[] pdu = (byte[]) obj;

                    SmsMessage sms = SmsMessage.createFromPdu(pdu);
                    String message = sms.getMessageBody();
                    Log.d("logo",  "message received");

                    String from = sms.getOriginatingAddress();
                    Log.d("logo", "from     "+from);
                    // Messages with an empty sender are ignored; if several parts hold a code, the
                    // last one wins.
                    if (!TextUtils.isEmpty(from)) {
                        String code = patternCode(message);
                        if (!TextUtils.isEmpty(code)) {
                            verification = code;
                            verificationEt.setText(verification);
                        }
                    }
                }
            }
        };
        registerReceiver(smsReceiver, filter2);
    }

    private void setOnClickListener() {
        mTitleLeftRL.setOnClickListener(this);
        getVerificationCodeBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        tv_tel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mTitleLeftRL:
                finish();
                break;
            case R.id.getVerificationCodeBtn:

                // The trimmed text must pass CheckUtil.isPhone before any timer starts or request
                // is sent.
                String tel = telephoneEt.getText().toString().trim();
                if (!(CheckUtil.isPhone(tel))){
                    ToastUtils.toast("手机号格式不正确，请重新输入。");
                }else {
                    getVerificationCode();
                }
                break;
            case R.id.tv_tel:
                // Hyphens are removed so the displayed number can be dialled.
                String number = tv_tel.getText().toString().replace("-","");
                PhoneUtil.Dial(this, number);
                break;
            case R.id.registerBtn:
                rigster();
                break;
        }
    }

    private void getVerificationCode() {
        // Cleared first so a fresh code is accepted again even after an earlier one expired.
        isOverdue = false;
        // 倒计时
        if (countTimer != null) {
            // The old timer is cancelled so only one countdown drives the button.
            countTimer.cancel();
        }
        // 60000 ms in 1000 ms steps gives 60 ticks on the button, with the get_verification_code
        // string as its label.
        countTimer = new MyCountTimer(60000, 1000,
                getVerificationCodeBtn, R.string.get_verification_code);
        countTimer.start();
        // 验证码过期时间5分钟
        if (overdue != null) {
            overdue.cancel();
        }
        // 300000 ms is 5 minutes; the tick interval is unused because onTick is empty.
        overdue = new Overdue(300000, 1000);
        overdue.start();

        telephone = telephoneEt.getText().toString();
        // The code is created here and sent as validcode, so the match in rigster does not depend
        // on the response.
        verificationsend = VerificationCodeUtil.getCode();
        // 请求网络
        String url = "http://app.freight.example:9001/app/msg/send" + "?mobile=" + telephone
                + "&validcode=" + verificationsend;
        httpUtils.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        ToastUtils.toast("获取验证码失败,请重新获取!");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        ToastUtils.toast("获取验证码成功!");
                        // Only a successful send records the number that rigster later requires.
                        eqtel = telephone;
                    }
                });
    }

    private void rigster() {
        telephone = telephoneEt.getText().toString().trim();
        verification = verificationEt.getText().toString().trim();
        password = passwordEt.getText().toString().trim();
        passwordRepeat = passwordRepeatEt.getText().toString().trim();
        // Expiry is checked before anything else, so an expired code is reported even when fields
        // are empty.
        if (isOverdue) {
            ToastUtils.toast("验证码已过期,请重新获取");
        }else if (!"".equals(telephone) && telephone != null) {
            if (!"".equals(verification) && verification != null) {
                if (!"".equals(password) && password != null) {
                    // Length is counted after trimming, so "12345 " with a trailing space fails
                    // with 5 characters.
                    if (password.length() < 6) {

                        ToastUtils.toast("密码至少为6位数！请重新输入！");

                    } else if (!(password.equals(passwordRepeat))) {
                        ToastUtils.toast("两次输入的密码不一致,请重新输入");
                    } else if (telephone.equals(eqtel)
                            && verification.equals(verificationsend)) {
                        doRegister(telephone, password);
                    } else {
                        ToastUtils.toast("请输入正确的手机号跟验证码");
                    }
                } else {
                    ToastUtils.toast("请输入密码");
                }

            } else {
                ToastUtils.toast("请输入验证码");
            }
        } else {
            ToastUtils.toast("请输入手机号");
        }
    }

    /**
     * 重置密码
     *
     * @param mobile
     * @param text
     */
    private void doRegister(String mobile, String text) {
        String url = "http://app.freight.example:9001/app/user/resetpw";
        // A local HttpUtils shadows the field for this request.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile", mobile);
        // Sends the password field, which rigster set to the same trimmed value it passes as text.
        params.addBodyParameter("text", password);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        dialog.show();
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        dialog.dismiss();
                        ToastUtils.toast("网络连接异常，请检查网络");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        dialog.dismiss();
                        try {
                            JSONObject json = new JSONObject(arg0.result);
                             String status =  json.getString("status");
                            // Status "0" means success and "200002" means unknown user; any other
                            // status shows no message.
                            if ("0".equals(status)) {
                                ToastUtils.toast("密码重置成功");
                                // When opened with isfp 1, clears RongApp's login state, finishes
                                // every activity in ActivityCollector and opens LoginActivity with
                                // action 1.
                                if (isfp==1){
                                    RongApp.isLogin = false;
                                    RongApp.user = null;
                                    RongApp.selfId = null;
                                    ActivityCollector.finishAll();
                                    Intent intent = new Intent(ForgetPasswordActivity.this,LoginActivity.class);
                                    intent.putExtra("action", 1);
                                    startActivity(intent);
                                }else {
                                    finish();
                                }

                            }else if ("200002".equals(status)){
                                ToastUtils.toast("用户不存在");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.toast("密码重置失败，请重试");
                        }

                    }
                });
    }

    TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only a length of exactly 11 enables the code button; 10 or 12 characters disable it.
            if (s.length() == 11) {
                getVerificationCodeBtn.setEnabled(true);
            } else {
                getVerificationCodeBtn.setEnabled(false);
            }
        }
    };

    /**
     * Returns the first bounded six-digit run, or null for empty text or no match; "code 123456."
     * gives "123456", while "1234567" gives null.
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
        // Pairs with registerReceiver in initializeView. Both timers are cancelled so they do not
        // keep firing after the activity is gone.
        unregisterReceiver(smsReceiver);
        if (countTimer != null) {
            countTimer.cancel();
        }
        if (overdue != null) {
            overdue.cancel();
        }
    }
    /**
     * 验证码过期倒计时类
     */
    class Overdue extends CountDownTimer {

        /**
         * Duration and tick interval in milliseconds go straight to CountDownTimer.
         */
        public Overdue(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Marks the current code expired; rigster checks this flag first, and
            // getVerificationCode clears it.
            isOverdue = true;
        }

    }
}
