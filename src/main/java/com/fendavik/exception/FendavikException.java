package com.fendavik.exception;

public class FendavikException extends Exception {

	public FendavikException(String a0, int a1, String a2, Exception a3, String a4) {
	}

	public String getErrorMessageJson() {
		return null;
	}
}
