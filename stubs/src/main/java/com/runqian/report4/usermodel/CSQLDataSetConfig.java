// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.report4.usermodel;

/**
 * 复杂SQL数据集：SQL中可含宏${...}，其余同SQL数据集
 */
public class CSQLDataSetConfig extends SQLDataSetConfig {

	public CSQLDataSetConfig() {
	}
}
