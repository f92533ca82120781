/*
 * Singleton that only hands out the fixed name of the default alias scheme, which callers pass as
 * the lang argument.
 */
package com.ixrotor.ngr.alias;

/**
 * 别名方案：只有一套别名(写在数据集XML和数据源设置文件中)，即默认方案
 */
public class AliasManager {

	private static final String DEF_ALIAS = "default";

	private static final AliasManager instance = new AliasManager();

	public String getDefAlias() {
		return DEF_ALIAS;
	}

	public static AliasManager getInstance() {
		return instance;
	}
}
