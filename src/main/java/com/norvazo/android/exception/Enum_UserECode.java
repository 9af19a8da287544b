/*
 * Maps the integer error codes of user synchronization to named constants, each with a readable
 * message.
 */
package com.norvazo.android.exception;

/**
 * 用户同步的错误码
 *
 */
public enum Enum_UserECode {

	SUCCESS("成功"), 
	SYSTEMERROR("系统错误"), 
	INVALIDUSER("用户名无效"), 
	PASSWORDERROR("密码错误"),
	
	SESSIONERROR("session错误"),
	DATAERROR("数据错误"),
	PARAMERROR("参数错误"),
	NULLERROR("没有数据"),
	
	NOTKNOWN("未知错误");
	
	private String message;
	
	Enum_UserECode(String message){
		this.message=message;
	}
	
	public String getMessage(){
		return message;
	}
	
	/**
	 * Codes 0 through -7 each have a constant, for example -3 is PASSWORDERROR and -7 is
	 * NULLERROR. Any other value gives NOTKNOWN, so the result is never null.
	 */
	public static Enum_UserECode convertEcodeToEnum(int ecode){
		Enum_UserECode code=null;
		
		switch (ecode) {
		case 0:
			code=Enum_UserECode.SUCCESS;
			break;
		case -1:
			code=Enum_UserECode.SYSTEMERROR;
			break;
		case -2:
			code=Enum_UserECode.INVALIDUSER;
			break;
		case -3:
			code=Enum_UserECode.PASSWORDERROR;
			break;
		case -4:
			code=Enum_UserECode.SESSIONERROR;
			break;
		case -5:
			code=Enum_UserECode.DATAERROR;
			break;
		case -6:
			code=Enum_UserECode.PARAMERROR;
			break;
		case -7:
			code=Enum_UserECode.NULLERROR;
			break;
		default:
			code=Enum_UserECode.NOTKNOWN;
			break;
		}
		
		return code;
	}
}
