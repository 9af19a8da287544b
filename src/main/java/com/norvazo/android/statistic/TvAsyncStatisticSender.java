/*
 * Sends each statistics event as an HTTP GET on one background thread. sendData creates an
 * instance whose handler wraps a Looper shared by all instances, then posts the event to it. The
 * worker builds the URL from SERVER_STATISTICS and the event name, with every field packed into
 * the logsegment parameter. On response 200 it replays one queued URL; on failure it queues the
 * URL in an in-memory list capped at 200 entries.
 */
package com.norvazo.android.statistic;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.norvazo.android.HycsConst;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/***
 *	异步发送统计信息
 *	注意：本类发送统计的格式为参数直接写在url 后面
  ***/

public class TvAsyncStatisticSender {
	private static final String TAG = "TvAsyncStatisticSender";
	private static final boolean DEBUG = false;
	private Handler mWorkerThreadHandler;
	/**
	 * Shared by every instance and created on first construction, so all sends run one at a time
	 * on the same thread.
	 */
	private static Looper sLooper = null;

	private static Context		context;
	/**
	 * URLs of failed sends, oldest first. They are held only in memory and are lost when the
	 * process ends.
	 */
	private static List<String>	oldData						= new ArrayList<String>();

	public static final String	STATISTIC_TABLENAME			= "oldstatisticdata";
	public static final String	CREATETABLE_STATISTIC		= "CREATE TABLE " + STATISTIC_TABLENAME
																	+ " (_id integer primary key autoincrement, path varchar(255), origsendtime VARCHAR(20), ext VARCHAR(20))";
	public static final String	DROPTABLE_STATISTIC			= "DROP TABLE IF EXISTS " + STATISTIC_TABLENAME;

	/*** 将统计请求交给工作线程发送 ***/
	private final void startSend(Context ctx, String staticticName, Map<String, String> paramsMap) {
		Message msg = mWorkerThreadHandler.obtainMessage();
		WorkerArgs args = new WorkerArgs();
		args.params = paramsMap;
		args.staticticName = staticticName;
		args.context = ctx;
		msg.obj = args;

		mWorkerThreadHandler.sendMessage(msg);
	}

	private TvAsyncStatisticSender() {
		if (sLooper == null) {
			HandlerThread thread = new HandlerThread("AsyncQueryWorker");
			thread.start();

			sLooper = thread.getLooper();
		}

		mWorkerThreadHandler = new WorkerHandler(sLooper);

	}

	protected class WorkerHandler extends Handler {
		public WorkerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			WorkerArgs args = (WorkerArgs) msg.obj;

			try {
				sendGetRequest(args.context, args.staticticName, args.params);
			}
			catch (Exception e) {
				// Exceptions are logged so that the worker thread keeps handling later messages.
				Log.w(TAG, e.toString());
			}
		}
	}

	protected static final class WorkerArgs {
		public Handler			handler;
		public Object			result;
		public Object			cookie;
		public String			staticticName;
		public Map<String, String>	params;
		public Context			context;
	}

	private boolean sendGetRequest(Context ctx, String staticticName, Map<String, String> params) {
		String urlstr = staticticName;
		try {
			// 这里的staticticName可能就是URL
			if (params != null) {
				StringBuilder urlBuilder = new StringBuilder(HycsConst.SERVER_STATISTICS);// 基本目录URL
				urlBuilder.append(staticticName);

				// For example, event "cwtv_deviceopen" with {a=1, b="x y"} produces
				// SERVER_STATISTICS + "cwtv_deviceopen?logsegment=<CWTV_DEVICEOPEN>a:1|b:x+y".
				// Only the values are URL-encoded.
				urlBuilder.append("?logsegment=");
				urlBuilder.append("<");
				urlBuilder.append(staticticName.toUpperCase());
				urlBuilder.append(">");

				Set<Map.Entry<String, String>> entrySet = params.entrySet();
				for (Map.Entry<String, String> entry : entrySet) {
					urlBuilder.append(entry.getKey());
					urlBuilder.append(":");
					try {
						String encodedValue = URLEncoder.encode(entry.getValue(), "utf-8");
						urlBuilder.append(encodedValue);
					}
					catch (Exception e) {
						// A null value makes URLEncoder.encode throw, so the key is followed by
						// nothing.
						urlBuilder.append("");
					}
					urlBuilder.append("|");
				}
				// Drops the trailing "|" when there is one.
				urlstr = urlBuilder.substring(0, urlBuilder.length() - (params.isEmpty() ? 0 : 1));
			}
			Log.d(TAG, "url=: " + urlstr);
			URL url = new URL(urlstr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			// Sends the request and blocks until a status code arrives; connecting is limited to 5
			// s.
			int code = conn.getResponseCode();
			conn.disconnect();
			if (code == 200) {
				// 把以前的数据发送掉
				sendOldData(ctx);
				return true;
			}
			else {
				//发送不成功，将本条数据进行存储
				saveMessage(ctx, urlstr);
				return false;
			}
		}
		catch (IOException e) {
			//发送不成功，将本条数据进行存储
			saveMessage(ctx, urlstr);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/** 发送保存的旧数据 */
	public void sendOldData(Context ctx) {
		try {
			if (oldData.size() > 0) {
				String path = oldData.get(0);
				// The entry is removed before sending, so a failed replay re-enters at the tail
				// through saveMessage.
				oldData.remove(0);
				sendGetRequest(ctx, path, null);
			}
		}
		catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/** 保存旧数据 */
	public void saveMessage(Context ctx, String path) {
		try {
			// At 200 entries, new failures are dropped; the size is still logged.
			if (oldData.size() < 200) {
				oldData.add(path);
			}
			Log.d(TAG, "save message datasize="+ String.valueOf(oldData.size()));
		}
		catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/** 获取缓存中的数据数量 */
	public static int getDatasize(Context ctx) {
		return oldData.size();
	}

	/**
	 * 提供给外界的接口
	 * 
	 * @param ctx
	 *            上下文
	 * @param staticticName
	 *            统计的路径
	 * @param paramsMap
	 *            统计参数
	 */
	public static void sendData(Context ctx, String staticticName, Map<String, String> paramsMap) {
		// 调用统计
		new TvAsyncStatisticSender().startSend(ctx, staticticName, paramsMap);
	}
}
