/*
 * Shows the earnings screen on the collection screen's layout, relabelling its three tabs and
 * swapping three earnings fragments in the shared container. initializeView creates all three
 * fragments and shows the earnings one first. onClick begins a new transaction on each click,
 * replaces the container only when the chosen fragment is not already attached, and always
 * commits.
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
import com.telnerix.fragment.MyEarningsFragment;
import com.telnerix.fragment.MyEarningsInsertingCoilFragment;
import com.telnerix.fragment.MyEarninsTopThreadFragment;

public class MyEarningsActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private RadioButton agentIv, shipIv, priceIv;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private RelativeLayout mTitleLeftRL;
	private TextView titleTv;
	private MyEarningsFragment myEarningsFragment;
	private MyEarninsTopThreadFragment earninsTopThreadFragment;
	private MyEarningsInsertingCoilFragment myEarningsInsertingCoilFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout ids (agentIv, shipIv, priceIv, collectionFrameLl) are the same ones the
		// collection screen uses, which is why the tabs are relabelled below.
		setContentView(R.layout.activity_my_collection);
		initializeView();
		setOnClickListener();
	}

	private void initializeView() {
		agentIv = (RadioButton) findViewById(R.id.agentIv);
		shipIv = (RadioButton) findViewById(R.id.shipIv);
		priceIv = (RadioButton) findViewById(R.id.priceIv);
		agentIv.setText("收益");
		shipIv.setText("上线");
		priceIv.setText("下线");

		// All three fragments are created up front and reused on every tab switch.
		myEarningsFragment = new MyEarningsFragment();
		earninsTopThreadFragment = new MyEarninsTopThreadFragment();
		myEarningsInsertingCoilFragment = new MyEarningsInsertingCoilFragment();
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("我的收益");

		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		// The fragment was just created, so this check passes and the earnings tab is the first
		// view.
		if (!myEarningsFragment.isAdded()) {
			fragmentTransaction.add(R.id.collectionFrameLl, myEarningsFragment);
		}
		fragmentTransaction.commit();
	}

	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
		agentIv.setOnClickListener(this);
		shipIv.setOnClickListener(this);
		priceIv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each click needs a new transaction, because the one from initializeView has already been
		// committed.
		fragmentTransaction = fragmentManager.beginTransaction();
		switch (v.getId()) {
		case R.id.mTitleLeftRL:
			finish();
			break;
		case R.id.agentIv:
			// isAdded keeps a tap on the already visible tab from replacing that fragment with
			// itself.
			if (!myEarningsFragment.isAdded()) {
				fragmentTransaction.replace(R.id.collectionFrameLl,
						myEarningsFragment);
			}
			break;
		case R.id.shipIv:
			if (!earninsTopThreadFragment.isAdded()) {
				fragmentTransaction.replace(R.id.collectionFrameLl,
						earninsTopThreadFragment);
			}
			break;
		case R.id.priceIv:
			if (!myEarningsInsertingCoilFragment.isAdded()) {
				fragmentTransaction.replace(R.id.collectionFrameLl,
						myEarningsInsertingCoilFragment);
			}
			break;
		default:
			break;
		}
		fragmentTransaction.commit();
	}

}
