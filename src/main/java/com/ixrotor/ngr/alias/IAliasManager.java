/*
 * Contract for alias lookups of data sets, table columns and data set fields; release ends use of
 * an instance.
 */
package com.ixrotor.ngr.alias;

/**
 * 别名管理：没有设置别名时返回名称本身；lang为别名方案(AliasManager.getDefAlias())
 */
public interface IAliasManager {

	String getDataSetAlias(String dataSourceName, String dataSetName, String lang);

	String getDBFieldAlias(String dataSourceName, String schemaName, String tableName, String fieldName, String lang);

	String getDSFieldAlias(String dataSourceName, String dataSetName, String fieldName, String lang);

	void release();
}
