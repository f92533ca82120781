// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.report4.view;

import java.util.Hashtable;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按编号保存请求参数表，供结果页取用
 */
public class ParamsPool {

	private static Map<String, Hashtable> pool = new ConcurrentHashMap<String, Hashtable>();

	public static String createParamsId() {
		return UUID.randomUUID().toString();
	}

	/**
	 * @return 编号对应的参数表，还没有时新建一个空表放入池中；编号为null时返回null
	 */
	@SuppressWarnings("unchecked")
	public static Hashtable<String, String> get(String paramsId) {
		if (paramsId == null) {
			return null;
		}
		Hashtable table = pool.get(paramsId);
		if (table == null) {
			table = new Hashtable<String, String>();
			pool.put(paramsId, table);
		}
		return table;
	}

	public static void put(String paramsId, Hashtable table) {
		pool.put(paramsId, table);
	}
}
