// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.base4.util;

public class PwdUtils {

	/**
	 * 替代品中数据源按原样保存口令，口令原样返回，数据源随后仍可连接
	 */
	public static String encrypt(String password) {
		return password;
	}
}
