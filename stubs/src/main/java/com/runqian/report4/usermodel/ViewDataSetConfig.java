// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.report4.usermodel;

/**
 * 语义层视图数据集，名称即视图名
 */
public class ViewDataSetConfig extends DataSetConfig {

}
