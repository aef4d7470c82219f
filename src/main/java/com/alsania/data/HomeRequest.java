/*
 * A request option that hands its stored reply to the home response parser and returns null while
 * no response has been stored.
 */
package com.alsania.data;

import java.util.HashMap;

import com.alsania.request.RequestOptions;
import com.alsania.net.ResponseParser;

public class HomeRequest extends RequestOptions {
	public HomeRequest() {
		super(2);
	}

	@Override
	protected HashMap<Object, Object> parseResponseToHashMap() {
		HashMap<Object, Object> map = null;
		if (mResponse != null) {
			map = ResponseParser.parseHomeResponse(mResponse);
		}
		return map;
	}

}
