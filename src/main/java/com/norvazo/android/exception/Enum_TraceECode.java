/*
 * Maps the integer error codes of play-trace requests to named constants, each with a readable
 * message.
 */
package com.norvazo.android.exception;

public enum Enum_TraceECode {

	SUCCESS("正确"), 
	SYSTEMERROR("系统错误"), 
	DATABASEERROR("数据库错误"), 
	NODATA("用户没有轨迹（只针对于下载请求）"),
	USERREQUESTERROR("用户请求错误"),
	SESSIONERROR("session错误"),
	NOTKNOWN("未知错误");
	
	private String message;
	
	Enum_TraceECode(String message){
		this.message=message;
	}
	
	public String getMessage(){
		return message;
	}
	
	/**
	 * Here -1 means SYSTEMERROR and -4 means USERREQUESTERROR, unlike the radio codes. Values
	 * outside 0 to -5 become NOTKNOWN.
	 */
	public static Enum_TraceECode convertEcodeToEnum(int ecode){
		Enum_TraceECode code=null;
		
		switch (ecode) {
		case 0:
			code=Enum_TraceECode.SUCCESS;
			break;
		case -1:
			code=Enum_TraceECode.SYSTEMERROR;
			break;
		case -2:
			code=Enum_TraceECode.DATABASEERROR;
			break;
		case -3:
			code=Enum_TraceECode.NODATA;
			break;
		case -4:
			code=Enum_TraceECode.USERREQUESTERROR;
			break;
		case -5:
			code=Enum_TraceECode.SESSIONERROR;
			break;
		default:
			code=Enum_TraceECode.NOTKNOWN;
			break;
		}
		
		return code;
	}
}
