package com.runqian.report4.usermodel;

public class ViewDataSetConfig extends DataSetConfig {


}
