/*
 * Shows AirLine items by passing their code and name to CodeNameAdapter's two columns.
 */
package com.telnerix.adapter;

import android.content.Context;

import com.telnerix.entities.AirLine;

import java.util.List;

/**
 * 精准船代-航线列表（代码、名称），搜索结果和历史记录共用
 */
public class PrecisionBallAirlineAdapter extends CodeNameAdapter<AirLine> {

	public PrecisionBallAirlineAdapter(Context context, List<AirLine> items) {
		super(context, items);
	}

	@Override
	protected String code(AirLine item) {
		return item.getCode();
	}

	@Override
	protected String name(AirLine item) {
		return item.getName();
	}
}
