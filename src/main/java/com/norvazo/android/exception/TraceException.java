/*
 * Runtime exception for trace errors that keeps the decoded Enum_TraceECode for callers to
 * inspect.
 */
package com.norvazo.android.exception;

public class TraceException extends HycsAppException {

	private Enum_TraceECode enumEcode;
	
	public TraceException(String message, int ecode) {
		// The message joins the caller's text and the code's text with nothing between them.
		super(message+Enum_TraceECode.convertEcodeToEnum(ecode).getMessage());
		enumEcode=Enum_TraceECode.convertEcodeToEnum(ecode);
	}

	public Enum_TraceECode getEnumEcode(){
		return enumEcode;
	}
	
}
