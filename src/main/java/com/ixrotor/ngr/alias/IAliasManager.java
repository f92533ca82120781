package com.ixrotor.ngr.alias;

public interface IAliasManager {

	String getDataSetAlias(String a0, String a1, String a2);

	String getDBFieldAlias(String a0, String a1, String a2, String a3, String a4);

	String getDSFieldAlias(String a0, String a1, String a2, String a3);

	void release();
}
