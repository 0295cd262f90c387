/*
 * Shows CostType items by passing their code and name to CodeNameAdapter's two columns.
 */
package com.telnerix.adapter;

import android.content.Context;

import com.telnerix.entities.CostType;

import java.util.List;

/**
 * 费用类型列表（代码、名称），搜索结果和历史记录共用
 */
public class CostTypeAdapter extends CodeNameAdapter<CostType> {

	public CostTypeAdapter(Context context, List<CostType> items) {
		super(context, items);
	}

	@Override
	protected String code(CostType item) {
		return item.getCode();
	}

	@Override
	protected String name(CostType item) {
		return item.getName();
	}
}
