/*
 * Factory that returns a new AliasManagerImpl on every call.
 */
package com.ixrotor.ngr.alias;

public class AliasManagerUtils {

	public static IAliasManager newAliasManager() {
		return new AliasManagerImpl();
	}
}
