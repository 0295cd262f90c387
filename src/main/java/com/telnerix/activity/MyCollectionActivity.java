/*
 * Shows the user's collected items in one frame container and switches between fragments with
 * three radio tabs. The first tab depends on RongApp.role: the agent fragment for "SHIPPER", the
 * owner fragment for "SHIPPINGAGENT". initializeView creates the fragments and adds the
 * role-specific one as the first view. onClick opens a new transaction on each click, replaces the
 * container's content when the chosen fragment is not already attached, and then commits.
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
import com.telnerix.RongApp;
import com.telnerix.fragment.CollectionFreightAgentFragment;
import com.telnerix.fragment.CollectionFreightOwnerFragment;
import com.telnerix.fragment.CollectionShipRiceFragment;
import com.telnerix.fragment.CollectionShipmentFragment;

/**
 * 我的收藏 , 根据不同的类型显示不同的收藏列表
 */
public class MyCollectionActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private RadioButton agentIv, shipIv, priceIv;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private RelativeLayout mTitleLeftRL;
	private TextView titleTv;
	private CollectionFreightAgentFragment agentFragment;
	private CollectionFreightOwnerFragment ownerFragment;
	private CollectionShipmentFragment shipmentFragment;
	private CollectionShipRiceFragment riceFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection);
		initializeView();
		setOnClickListener();
	}

	private void initializeView() {
		agentIv = (RadioButton) findViewById(R.id.agentIv);
		shipIv = (RadioButton) findViewById(R.id.shipIv);
		priceIv = (RadioButton) findViewById(R.id.priceIv);

		// The shipment and price fragments are created once and reused on every tab switch.
		shipmentFragment = new CollectionShipmentFragment();
		riceFragment = new CollectionShipRiceFragment();
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("收藏列表");

		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		// For any role other than these two, nothing is added to the container and both role
		// fragments stay null.
		if ("SHIPPER".equals(RongApp.role)) {
			agentFragment = new CollectionFreightAgentFragment();
			agentIv.setText("货代");
			fragmentTransaction.add(R.id.collectionFrameLl, agentFragment);
		}
		if ("SHIPPINGAGENT".equals(RongApp.role)) {
			ownerFragment = new CollectionFreightOwnerFragment();
			agentIv.setText("货主");
			fragmentTransaction.add(R.id.collectionFrameLl, ownerFragment);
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
		// A committed transaction cannot be reused, so each click begins a new one; it is
		// committed even when the click changed nothing.
		fragmentTransaction = fragmentManager.beginTransaction();
		switch (v.getId()) {
		case R.id.mTitleLeftRL:
			finish();
			break;
		case R.id.agentIv:
			// The role check comes first and && short-circuits, so only the fragment created for
			// that role is dereferenced; isAdded skips replacing a fragment that is already
			// showing.
			if ("SHIPPER".equals(RongApp.role) && !agentFragment.isAdded()) {
				fragmentTransaction.replace(R.id.collectionFrameLl, agentFragment);
			}
			if ("SHIPPINGAGENT".equals(RongApp.role) && !ownerFragment.isAdded()) {
				fragmentTransaction.replace(R.id.collectionFrameLl, ownerFragment);
			}
			break;
		case R.id.shipIv:
			if (!shipmentFragment.isAdded()) {
				fragmentTransaction.replace(R.id.collectionFrameLl, shipmentFragment);
			}
			break;
		case R.id.priceIv:
			if (!riceFragment.isAdded()) {
				fragmentTransaction.replace(R.id.collectionFrameLl, riceFragment);
			}
			break;
		default:
			break;
		}
		fragmentTransaction.commit();
	}

}
