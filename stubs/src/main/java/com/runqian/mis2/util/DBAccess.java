// Stand-in for a class of the outside report engine's web framework (small working replacement).
package com.runqian.mis2.util;

public class DBAccess {

	/**
	 * 功能授权检查：替代品没有授权，总是拒绝
	 */
	public static boolean checkFunction(byte funcID) {
		return false;
	}
}
