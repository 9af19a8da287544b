/*
 * Handles uncaught throwables by logging them, and ends the process when the failing thread is
 * named "main".
 */
package com.norvazo.android.exception;

import android.util.Log;

public class HycsUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static String Tag="HycsUncaughtExceptionHandler";
	
	@Override
	public void uncaughtException(Thread thread, Throwable throwable)
	{
		// For the main thread, every stack frame is logged and the process exits with status 0.
		// Other threads only log the thread and throwable, and they are not stopped here.
		if(thread.getName().equals("main")){
			//当主线程出现异常后，记录堆栈并结束应用
			Log.i(Tag, thread+"  "+throwable);
			StackTraceElement[] traces=throwable.getStackTrace();
			if(traces!=null && traces.length>0){
				for(StackTraceElement s : traces){
					Log.i(Tag, s+"");
				}
			}
			System.exit(0);
		}else{
			//非主线程出现异常，只记录日志
			Log.i(Tag, thread+"  "+throwable);
		}
		
	}

}
