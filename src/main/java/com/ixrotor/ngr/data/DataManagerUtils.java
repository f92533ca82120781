package com.ixrotor.ngr.data;

public class DataManagerUtils {

	public static IDBManager newDBManager() {
		return null;
	}

	public static IDataSetManager newDSManager() {
		return null;
	}
}
