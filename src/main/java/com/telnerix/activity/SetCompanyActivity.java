/*
 * Edits a company name. The current value arrives in the "company" extra and fills the input, with
 * the cursor placed at the end. Saving rejects text that CheckUtil flags as containing emoji,
 * showing a toast and keeping the screen open. Otherwise it returns the trimmed text under "info"
 * with RESULT_OK, hides the keyboard and finishes. The back area finishes without setting a
 * result, so the caller receives Android's default cancelled result.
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
* 修改公司
* */
public class SetCompanyActivity extends BaseActivity implements View.OnClickListener {
    private TextView BaoCunTv; //保存按钮
    private ClearEditText infoCompanyEt;
    private RelativeLayout mTitleLeftRL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_set);
        initializeView();
        setOnClickListener();
    }

    /**
     * 初始化控件
     */
    private void initializeView() {
        BaoCunTv = (TextView) findViewById(R.id.BaoCunTv);
        infoCompanyEt = (ClearEditText) findViewById(R.id.infoCompanyEt);
        infoCompanyEt.setText(getIntent().getStringExtra("company"));
        // The cursor goes to the end of the preset text. This expects the caller to supply the
        // "company" extra.
        infoCompanyEt.setSelection(getIntent().getStringExtra("company").length());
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
                // The emoji check runs on the untrimmed text. Breaking here leaves the activity
                // open so the user can correct the input.
                if(CheckUtil.containsEmoji(infoCompanyEt.getText().toString())){
                    ToastUtils.toast("只能输入中文、英文或者数字");
                    break;
                }

                Intent btnIntent = new Intent();
                btnIntent.putExtra("info", infoCompanyEt.getText().toString().trim());
                setResult(Activity.RESULT_OK, btnIntent);

                // The keyboard is hidden before finish, while the input view is still attached.
                KeyBoardUtils.closeKeybord(infoCompanyEt, this);
                finish();
                break;
            default:
                break;
        }
    }
}
