/*
 * A request option that passes its stored reply to the home detail response parser and yields null
 * while no response is present.
 */
package com.alsania.data;

import java.util.HashMap;

import com.alsania.request.RequestOptions;
import com.alsania.net.ResponseParser;

public class HomeDetailRequest extends RequestOptions {
	public HomeDetailRequest() {
		super(2);
	}

	@Override
	protected HashMap<Object, Object> parseResponseToHashMap() {
		HashMap<Object, Object> map = null;
		if (mResponse != null) {
			map = ResponseParser.parseHomeDetailResponse(mResponse);
		}
		return map;
	}
}
