/*
 * Runtime exception for radio errors that keeps the decoded Enum_RadioECode for callers to
 * inspect.
 */
package com.norvazo.android.exception;

public class RadioException extends HycsAppException {

	private Enum_RadioECode enumEcode;
	
	public RadioException(String message, int ecode) {
		// The message is the caller's text directly followed by the code's text, with no
		// separator.
		super(message+Enum_RadioECode.convertEcodeToEnum(ecode).getMessage());
		enumEcode=Enum_RadioECode.convertEcodeToEnum(ecode);
	}

	public Enum_RadioECode getEnumEcode(){
		return enumEcode;
	}
	
}
