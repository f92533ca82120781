package com.runqian.report4.usermodel;

public class BuiltinDataSetConfig extends DataSetConfig {


}
