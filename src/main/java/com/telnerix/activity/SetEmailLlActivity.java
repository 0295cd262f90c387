/*
 * Edits an email address. The current value comes from the "email" extra, with the cursor placed
 * at the end of the text. Saving checks the trimmed text with CheckUtil.isEmail. An invalid
 * address shows a toast and keeps the screen open. A valid one is returned under "info" with
 * RESULT_OK, the keyboard is closed and the screen finishes. The back area finishes without
 * setting a result.
 */
package com.telnerix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.utils.CheckUtil;
import com.telnerix.utils.KeyBoardUtils;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.sortlist.ClearEditText;

/*
* 修改邮箱
* */
public class SetEmailLlActivity extends BaseActivity implements View.OnClickListener {
    private TextView BaoCunTv; //保存按钮
    private ClearEditText infoEmailEt;
    private RelativeLayout mTitleLeftRL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_set);
        initializeView();
        setOnClickListener();
    }

    /**
     * 初始化控件
     */
    private void initializeView() {
        BaoCunTv = (TextView) findViewById(R.id.BaoCunTv);
        infoEmailEt = (ClearEditText) findViewById(R.id.infoEmailEt);
        infoEmailEt.setText(getIntent().getStringExtra("email"));
        // Places the cursor after the preset address. This expects the caller to pass the "email"
        // extra.
        infoEmailEt.setSelection(getIntent().getStringExtra("email").length());
        mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
    }

    /**
     * 使控件生效
     */
    private void setOnClickListener() {
        BaoCunTv.setOnClickListener(this);
        mTitleLeftRL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mTitleLeftRL:
                finish();
                break;
            case R.id.BaoCunTv:
                // Validation uses the trimmed text, the same value that is returned. Leading or
                // trailing spaces alone therefore don't fail the check.
                if(!CheckUtil.isEmail(infoEmailEt.getText().toString().trim())){
                    ToastUtils.toast("邮箱格式不正确!");
                    break;
                }

                Intent btnIntent = new Intent();
                btnIntent.putExtra("info", infoEmailEt.getText().toString().trim());
                setResult(Activity.RESULT_OK, btnIntent);

                // Closes the keyboard before finishing.
                KeyBoardUtils.closeKeybord(infoEmailEt, this);
                finish();
                break;
            default:
                break;
        }
    }
}
