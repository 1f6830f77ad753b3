package com.valvalio.common.data.impl;

import com.alibaba.fastjson.JSON;
import com.valvalio.common.data.IDataset;

import java.util.ArrayList;

/**
 * Stand-in for the maker's data list, which no registry serves: built empty or from JSON array
 * text, and printed as JSON.
 */
public class DatasetList extends ArrayList<Object> implements IDataset {

	private static final long serialVersionUID = 1L;

	public DatasetList() {
	}

	public DatasetList(String json) {
		if (json != null && json.trim().length() > 0) {
			addAll(JSON.parseArray(json));
		}
	}

	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}
}
