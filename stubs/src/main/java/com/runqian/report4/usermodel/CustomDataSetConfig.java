package com.runqian.report4.usermodel;

public class CustomDataSetConfig extends DataSetConfig {


}
