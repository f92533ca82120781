// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.base4.util.upload;

public class SmartUploadException extends Exception {

	public SmartUploadException(String message, Throwable cause) {
		super(message, cause);
	}
}
