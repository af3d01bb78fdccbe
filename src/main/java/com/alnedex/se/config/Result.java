package com.alnedex.se.config;

import org.json.JSONObject;

/**
 * 服务器返回结果：code 200 成功，207 特殊
 */
public class Result {
	public int code;

	/**
	 * 没有数字 code 时返回 null
	 */
	public static Result parse(JSONObject json) {
		if (json == null) {
			return null;
		}
		try {
			Result result = new Result();
			result.code = Integer.parseInt(json.getString("code").trim());
			return result;
		} catch (Exception e) {
			return null;
		}
	}
}
