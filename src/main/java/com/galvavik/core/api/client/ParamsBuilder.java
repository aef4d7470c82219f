/*
 * Collects request parameters as strings: optional drops null values, and required rejects them
 * with an APIException. A Date becomes its epoch milliseconds, and other values use toString. A
 * repeated name overwrites, and build returns the builder's own map, not a copy.
 */
package com.galvavik.core.api.client;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ParamsBuilder {

	Map<String, String> params = new HashMap<String, String>();

	public static ParamsBuilder custom() {
		return new ParamsBuilder();
	}

	public ParamsBuilder optional(String name, Object value) throws APIException {

		if(value!=null){
			this.required(name, value);
		}
		
		return this;
	}
	public ParamsBuilder required(String name, Object value) throws APIException {
		if (value == null)
			throw new APIException("missing parameter " + name);
		if(value instanceof Date){
			params.put(name, ""+((Date) value).getTime());
		}else{
			params.put(name, value.toString());
		}
		return this;
	}

	public Map<String, String> build() {
		return params;
	}
}
