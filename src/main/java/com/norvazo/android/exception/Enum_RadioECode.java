/*
 * Maps the integer error codes of radio requests to named constants, each carrying a
 * human-readable message.
 */
package com.norvazo.android.exception;

public enum Enum_RadioECode {
	SUCCESS("正确"), 
	USERREQUESTERROR("用户请求错误"), 
	SYSTEMERROR("系统错误"), 
	NODATA("用户没有列表"),
	SESSIONERROR("session错误"),
	NOTKNOWN("未知错误");
	
	private String message;
	
	Enum_RadioECode(String message){
		this.message=message;
	}
	
	public String getMessage(){
		return message;
	}
	
	/**
	 * Codes 0 to -4 map one-to-one, and anything else, such as 5 or -9, maps to NOTKNOWN, so null
	 * is never returned.
	 */
	public static Enum_RadioECode convertEcodeToEnum(int ecode){
		Enum_RadioECode code=null;
		
		switch (ecode) {
		case 0:
			code=Enum_RadioECode.SUCCESS;
			break;
		case -1:
			code=Enum_RadioECode.USERREQUESTERROR;
			break;
		case -2:
			code=Enum_RadioECode.SYSTEMERROR;
			break;
		case -3:
			code=Enum_RadioECode.NODATA;
			break;
		case -4:
			code=Enum_RadioECode.SESSIONERROR;
			break;
		default:
			code=Enum_RadioECode.NOTKNOWN;
			break;
		}
		
		return code;
	}
}
