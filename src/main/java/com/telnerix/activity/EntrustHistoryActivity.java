/*
 * Shows three lists of shipment requests (not yet confirmed, in progress and done) as fragments
 * that swap in one container under radio-button tabs. initializeView creates one instance of each
 * fragment and adds the not-confirmed one only when the container is empty. Each tab tap opens a
 * new transaction on the shared fragmentManager, replaces the container's content unless the
 * chosen fragment is already added, and commits.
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
import com.telnerix.fragment.EntrustDoneFragment;
import com.telnerix.fragment.EntrustNotFragment;
import com.telnerix.fragment.EntrustingFragment;
import com.telnerix.widget.SlidingMenu;

/**
 * @Description 我的历史委托
 */
public class EntrustHistoryActivity extends BaseFragmentActivity implements View.OnClickListener {

    private RelativeLayout mTitleLeftRL;
    private TextView titleTv;
    private RadioButton notConfirmIv;
    private RadioButton progressingIv;
    private RadioButton doneIv;

    private FragmentManager fragmentManager;
    /**
     * Reassigned before each use, because a committed transaction cannot be committed again.
     */
    private FragmentTransaction fragmentTransaction;

    private EntrustNotFragment notConfirmFragment;// 未委托
    private EntrustingFragment progressingFragment;// 已委托
    private EntrustDoneFragment doneFragment;// 成交的

    private SlidingMenu slideMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entrust_history);
        initializeView();
        setOnClickListener();
    }


    private void initializeView() {
        slideMenu = (SlidingMenu) findViewById(R.id.slideMenu);
        notConfirmFragment = new EntrustNotFragment();
        progressingFragment = new EntrustingFragment();
        doneFragment = new EntrustDoneFragment();

        mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
        notConfirmIv = (RadioButton) findViewById(R.id.notConfirmIv);
        progressingIv = (RadioButton) findViewById(R.id.progressingIv);
        doneIv = (RadioButton) findViewById(R.id.doneIv);
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("历史委托");
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // If the container already holds a fragment, for example one restored after the activity
        // was recreated, nothing is added, so two fragments never stack in it.
        if (fragmentManager.findFragmentById(R.id.entrustFrameLl) == null) {
            fragmentTransaction.add(R.id.entrustFrameLl, notConfirmFragment);
        }
        fragmentTransaction.commit();

    }

    private void setOnClickListener() {
        mTitleLeftRL.setOnClickListener(this);
        notConfirmIv.setOnClickListener(this);
        progressingIv.setOnClickListener(this);
        doneIv.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // A new transaction is opened for every click. For the title tap or an unknown view it
        // stays empty and is still committed.
        fragmentTransaction = fragmentManager.beginTransaction();
        switch (view.getId()) {
            case R.id.mTitleLeftRL:
                finish();
                break;
            case R.id.notConfirmIv:
                // Tapping the tab that is already showing leaves the transaction empty, so the
                // current fragment is not replaced.
                if (!notConfirmFragment.isAdded()) {
                    fragmentTransaction.replace(R.id.entrustFrameLl, notConfirmFragment);
                }
                break;
            case R.id.progressingIv:
                if (!progressingFragment.isAdded()) {
                    fragmentTransaction.replace(R.id.entrustFrameLl, progressingFragment);
                }
                break;
            case R.id.doneIv:
                if (!doneFragment.isAdded()) {
                    fragmentTransaction.replace(R.id.entrustFrameLl, doneFragment);
                }
                break;
            default:
                break;
        }
        fragmentTransaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes the sliding menu measure and lay out again whenever the screen returns to the
        // foreground.
        slideMenu.requestLayout();
    }

    /**
     * 切换
     *
     * @param view
     */
    public void toggle(View view) {
        // Opens or closes the sliding menu. The method takes a View, so it can be bound as a click
        // handler.
        slideMenu.toggle();
    }

}
