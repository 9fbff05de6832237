/*
 * A String-keyed map that never stores null or empty-looking values: put with one of them stores
 * nothing, keeps any existing entry and returns an empty string.
 */
package com.meltatec.android.networks;

import com.meltatec.android.utlis.StringUtil;

import java.util.HashMap;

public class HashMapNull extends HashMap<String, Object> {

	public HashMapNull(HashMapNull defaultmap) {
		super(defaultmap);
	}

	public HashMapNull() {
		super();
	}

	@Override
	public Object put(String key, Object value) {
		if (value == null || StringUtil.isEmpty(value.toString())) {
			return "";
		} else {
			return super.put(key, value);
		}
	}
}
