/*
 * Unchecked base exception for application errors, so callers need not declare it.
 */
package com.norvazo.android.exception;

public class HycsAppException extends RuntimeException {

	public HycsAppException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public HycsAppException(String detailMessage) {
		super(detailMessage);
	}
	
	
	
}
