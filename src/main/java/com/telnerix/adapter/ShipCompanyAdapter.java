/*
 * Shows ShipCompany items by passing their code and name to CodeNameAdapter's two columns.
 */
package com.telnerix.adapter;

import android.content.Context;

import com.telnerix.entities.ShipCompany;

import java.util.List;

/**
 * 船公司列表（代码、名称），搜索结果和历史记录共用
 */
public class ShipCompanyAdapter extends CodeNameAdapter<ShipCompany> {

	public ShipCompanyAdapter(Context context, List<ShipCompany> items) {
		super(context, items);
	}

	@Override
	protected String code(ShipCompany item) {
		return item.getCode();
	}

	@Override
	protected String name(ShipCompany item) {
		return item.getName();
	}
}
