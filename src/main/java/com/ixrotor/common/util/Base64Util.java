/*
 * Converts between text and standard Base64 using UTF-8 bytes, including decoding a request
 * parameter directly.
 */
package com.ixrotor.common.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;

/**
 * 请求参数的Base64编解码，文本按UTF-8处理
 */
public class Base64Util {

	/**
	 * 解码；null或空串返回""，非Base64文本抛IllegalArgumentException
	 */
	public static String Base64Decode(String str) {
		if (str == null || "".equals(str)) {
			return "";
		}
		// Uses the basic decoder, so URL-safe characters or line breaks in the input are rejected.
		return new String(Base64.getDecoder().decode(str), StandardCharsets.UTF_8);
	}

	/**
	 * 读取请求参数paramName并解码，参数不存在时返回""
	 */
	public static String Base64Decode(String paramName, HttpServletRequest request) {
		return Base64Decode(request.getParameter(paramName));
	}

	public static String Base64Encode(String str) {
		// null encodes to "", matching the decoder's treatment of null.
		if (str == null) {
			return "";
		}
		return Base64.getEncoder().encodeToString(str.getBytes(StandardCharsets.UTF_8));
	}
}
