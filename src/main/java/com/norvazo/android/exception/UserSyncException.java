/*
 * Runtime exception for user synchronization errors that keeps the decoded Enum_UserECode for
 * callers.
 */
package com.norvazo.android.exception;

public class UserSyncException extends HycsAppException {
	
	private Enum_UserECode enumEcode;
	
	public UserSyncException(String message, int ecode) {
		// The exception message is only the code's text, for example "密码错误" for -3.
		super(Enum_UserECode.convertEcodeToEnum(ecode).getMessage());
		enumEcode=Enum_UserECode.convertEcodeToEnum(ecode);
	}

	public Enum_UserECode getEnumEcode(){
		return enumEcode;
	}
	
}
