/*
 * Shows Company items by passing their code and name to CodeNameAdapter's two columns.
 */
package com.telnerix.adapter;

import android.content.Context;

import com.telnerix.entities.Company;

import java.util.List;

/**
 * 公司列表（代码、名称），搜索结果和历史记录共用
 */
public class CompanyAdapter extends CodeNameAdapter<Company> {

	public CompanyAdapter(Context context, List<Company> items) {
		super(context, items);
	}

	@Override
	protected String code(Company item) {
		return item.getCode();
	}

	@Override
	protected String name(Company item) {
		return item.getName();
	}
}
