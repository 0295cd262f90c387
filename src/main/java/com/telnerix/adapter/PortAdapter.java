/*
 * Shows Port items through CodeNameAdapter, with the code in one column and the Chinese name,
 * English name and country joined in the other.
 */
package com.telnerix.adapter;

import android.content.Context;

import com.telnerix.entities.Port;

import java.util.List;

/**
 * 港口列表（代码、中英文名、国家），搜索结果和历史记录共用
 */
public class PortAdapter extends CodeNameAdapter<Port> {

	public PortAdapter(Context context, List<Port> items) {
		super(context, items);
	}

	@Override
	protected String code(Port item) {
		return item.getCode();
	}

	@Override
	protected String name(Port item) {
		return join(item.getChineseName(), item.getEnglistName(), item.getCountry());
	}

	/** 用两个空格连接非空的名称 */
	private String join(String... parts) {
		// Empty or null parts are skipped without leaving extra spaces. For example, "A", "" and
		// "C" give "A  C", and all-empty input gives "".
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (part != null && !"".equals(part)) {
				if (sb.length() > 0) {
					sb.append("  ");
				}
				sb.append(part);
			}
		}
		return sb.toString();
	}
}
