/*
 * Shows one of three grab-goods fragments in the grabGoodsLl container, switched by three radio
 * buttons. The first fragment is added during setup. Each tap starts a transaction that swaps in
 * the chosen fragment unless it is already added. onClick reuses the FragmentManager that
 * initializeView stores.
 */
package com.telnerix.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.fragment.GrabGoodsDoneFragment;
import com.telnerix.fragment.GrabGoodsIngFragment;
import com.telnerix.fragment.GrabGoodsNotFragment;

/**
 * 抢货界面
 */
public class GrabGoodsActivity extends BaseFragmentActivity implements View.OnClickListener {


    /**
     * All three fragments are created once and reused, so switching back shows the same instance.
     */
    private GrabGoodsNotFragment notFragment;
    private GrabGoodsIngFragment ingFragment;
    private GrabGoodsDoneFragment doneFragment;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    private RelativeLayout mTitleLeftRL;
    private RadioButton notIv;
    private RadioButton ingIv;
    private RadioButton doneIv;
    private TextView titleTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grab_goods_detail);
        initializeView();
        setOnClickListener();
    }

    private void initializeView() {
        notFragment = new GrabGoodsNotFragment();
        ingFragment = new GrabGoodsIngFragment();
        doneFragment = new GrabGoodsDoneFragment();

        mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
        notIv = (RadioButton) findViewById(R.id.notIv);
        ingIv = (RadioButton) findViewById(R.id.ingIv);
        doneIv = (RadioButton) findViewById(R.id.doneIv);
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("抢货");


        // fragmentManager is assigned only inside this branch. The branch runs here because
        // notFragment was just created, and onClick relies on that assignment.
        if (!notFragment.isAdded()) {
            fragmentManager = this.getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.grabGoodsLl, notFragment);
            fragmentTransaction.commit();
        }




    }

    private void setOnClickListener() {
        mTitleLeftRL.setOnClickListener(this);
        notIv.setOnClickListener(this);
        ingIv.setOnClickListener(this);
        doneIv.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // A transaction is begun and committed on every click, including the back row. It is
        // committed even when nothing was queued, such as a tap on the tab already shown.
        fragmentTransaction = fragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.mTitleLeftRL:
                finish();
                break;
            case R.id.doneIv:
                // The isAdded check keeps a tap on the current tab from replacing the fragment
                // with itself.
                if (!doneFragment.isAdded()) {
                    fragmentTransaction.replace(R.id.grabGoodsLl, doneFragment);
                }
                break;
            case R.id.notIv:
                if (!notFragment.isAdded()) {
                    fragmentTransaction.replace(R.id.grabGoodsLl, notFragment);
                }
                break;
            case R.id.ingIv:
                if (!ingFragment.isAdded()) {
                    fragmentTransaction.replace(R.id.grabGoodsLl, ingFragment);
                }
                break;
        }
        fragmentTransaction.commit();
    }
}
