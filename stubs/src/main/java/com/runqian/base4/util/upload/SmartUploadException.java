package com.runqian.base4.util.upload;

public class SmartUploadException extends Exception {


}
