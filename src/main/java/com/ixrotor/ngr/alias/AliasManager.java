package com.ixrotor.ngr.alias;

public class AliasManager {

	public String getDefAlias() {
		return null;
	}

	public static AliasManager getInstance() {
		return null;
	}
}
