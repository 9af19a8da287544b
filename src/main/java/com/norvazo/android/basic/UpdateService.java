/*
 * Runs as a background service that periodically asks the server for a newer app package and
 * announces it by broadcast. onCreate starts a Timer that runs CheckVersionTask after 500 ms and
 * again every update_period. Each run gathers the user id, local IP and version values and passes
 * them to Authentication.Update. Update builds the query, parses the XML reply into
 * UpdateResponse, and then does one of two things. It either reuses a package recorded earlier in
 * HycsPreferences, or it downloads a new one, records it, and then broadcasts
 * HycsConst.ACTION_UPDATE.
 */
package com.norvazo.android.basic;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.webkit.URLUtil;

import com.norvazo.android.HycsConst;
import com.norvazo.android.business.User.HycsUser;
import com.norvazo.android.exception.HycsAppException;
import com.norvazo.android.util.FileUtils;
import com.norvazo.android.util.HycsXmlPullParser;
import com.norvazo.android.util.NetWorkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateService extends Service {

	private final int first_delay = 500;
	private final int update_period = HycsConst.update_period; // 定时5小时检查一次
	private static String Tag = UpdateService.class.getSimpleName();
	public static final String EXTRA_UPDATE_VERSIONDESC = "extra_content";// 升级的内容
	/** 是否更新新版本 */
	public static final String EXTRA_NEWVERSIONUPDATE = "extra_newVersionUpdate";
	/** 下载完的更新包路径名 */
	public static final String EXTRA_FILEPATH = "updateFile";
	public static final String EXTRA_ISUPDATE = "isupdate";

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service works only when it is started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Timer timer = new Timer();
		// Timer runs the task on its own thread, so the network and file work stays off the main
		// thread. Scheduling is fixed-delay: each run is timed from when the previous one actually
		// ran.
		timer.schedule(new CheckVersionTask(), first_delay, update_period);
	}

	class CheckVersionTask extends TimerTask {
		@Override
		public void run() {
			try {
				// "0" is sent when no user (or no inner user) is available.
				String userlogno = "0";
				HycsUser user = HycsUser.getCurHycsUser(UpdateService.this);
				if (user != null && user.getUser() != null) {
					userlogno = String.valueOf(user.getUser().getUid());
				}
				String ipAdress = NetWorkUtil.getLocalIpAddress();
				String deviceno = HycsConst.deviceno;
				String verno = HycsConst.version;
				String productid = String.valueOf(HycsConst.productid);
				Log.d(
						Tag,
						String.format(
								"UpdateSoftInfo:ipAddress=%s,deviceno=%s,verno=%s,userlogno=%s,productId=%s",
								ipAdress, deviceno, verno, userlogno, productid));
				// Failures from Update are caught below. Without that, an exception escaping run()
				// would kill the Timer thread and cancel every later check.
				Authentication.Update(UpdateService.this, deviceno, ipAdress,
						verno, userlogno, productid);
			} catch (Exception e) {
				Log.e(Tag, "", e);
			}
		}
	}

	/**
	 * This holds only static members, and every call receives the Context it needs as a parameter.
	 */
	static class Authentication {
		/** 覆盖更新 */
		private static final int COVERUPDATE = 0;
		/** 强制更新 */
		private static final int FORCEUPDATE = 1;
		/** 不需要更新 */
		private static final int NOTUPDATE = 3;
		private static final String TAG = Authentication.class.getSimpleName();
		public static String productInfo = getProductInfo();

		public static boolean verify(String serverUrl) {
			return false;
		}

		private static final String UPDATEFILEPATH = "/sdcard/hycs/update/";
		private static String update_url = new StringBuilder(
				HycsConst.SERVER_UPDATE).append("/").append("isupdate?")
				.toString();

		private static String getProductInfo() {
			return "";
		}

		public static void Update(Context context, String deviceno,
				String ipaddress, String verno, String userlogno,
				String productid) {

			// With no user logged in, the result looks like
			// "...isupdate?deviceno=<deviceno>&ipaddress=<ip>&verno=1.0.1.1214.1588&userlogno=0&productid=20",
			// with the values concatenated as-is.
			String url = update_url + "deviceno=" + deviceno + "&ipaddress="
					+ ipaddress + "&verno=" + verno + "&userlogno="
					+ userlogno + "&productid=" + productid;
			Log.i(Tag, "updateUrl=:" + url);

			InputStream is = NetWorkUtil.getInputStreamFromNet(url);
			UpdateResponse updateResponse = getUpdate(is);
			// A null result means parsing failed; throwing ends this run, and CheckVersionTask
			// logs the exception.
			if (updateResponse == null)
				throw new HycsAppException("获取升级信息失败");
			String versionDesc = updateResponse.versiondesc;

			String currentnewversion = updateResponse.newverno; // 最新版本
			// The server reports "no update" with the literal text "null", compared
			// case-insensitively.
			if (updateResponse.newverno.equalsIgnoreCase("null")) {
				Log.v(TAG, "not need Update,version=:" + HycsConst.version);
			} else {
				Log.v(TAG, "need Update,new version=" + currentnewversion);
				String isUpdate = updateResponse.isupdate; // COVERUPDATE FORCEUPDATE
				
				// 判断是否下载过该版本,如果下载过就不再去下载，而直接发送已下载的更新包
				if (updateResponse.newverno.equalsIgnoreCase(HycsPreferences
						.getUpdateVersion(context))) {
					String filePath = HycsPreferences.getUpdateFile(context);
					Log.v(TAG, "need Update,load save filePath=:"
							+ filePath);
					sendNeedUpdateBroadCast(context, filePath, isUpdate,
							versionDesc, false);

				} else {
					Log.i(TAG, ":" + updateResponse.verurl);
					File file = downloadUpdateFile(updateResponse.verurl,
							UPDATEFILEPATH);
					// A download of 100,000 bytes or less (for example 80,000) is treated as
					// unusable. Nothing is recorded and no broadcast is sent, so the next timer
					// run tries again.
					if (file == null || file.length() <= 100000) {
						return;
					}
					// The path and version are saved only after the size check, so the reuse
					// branch above never picks up a rejected file.
					HycsPreferences.setUpdateFile(context,
							file.getAbsolutePath());
					HycsPreferences
							.setUpdateVersion(context, updateResponse.newverno);
					Log.v(TAG, "need Update,download File=:" + file.getAbsolutePath());
					sendNeedUpdateBroadCast(context, file.getAbsolutePath(),
							isUpdate, versionDesc, true);
				}
			}

		}

		private static void sendNeedUpdateBroadCast(Context context,
				String filePath, String isUpdate, String versionDesc,
				boolean newVersionUpdate) {
			// Receivers get the package path, the server's isupdate string, the running version as
			// "oldVersion", the description, and whether the file was just downloaded.
			Intent intent = new Intent(HycsConst.ACTION_UPDATE);
			intent.putExtra(UpdateService.EXTRA_FILEPATH, filePath);
			intent.putExtra(UpdateService.EXTRA_ISUPDATE, isUpdate);
			intent.putExtra("oldVersion", HycsConst.version);
			intent.putExtra(UpdateService.EXTRA_UPDATE_VERSIONDESC,
					versionDesc);
			intent.putExtra(UpdateService.EXTRA_NEWVERSIONUPDATE,
					newVersionUpdate);
			context.sendBroadcast(intent);
		}

		private static File downloadUpdateFile(String durl, String path) {
			int numread;
			FileOutputStream fos = null;
			try {
				// URLUtil.isNetworkUrl accepts only http and https URLs.
				if (!URLUtil.isNetworkUrl(durl)) {
					throw new HycsAppException("url错误");
				}
				InputStream is = NetWorkUtil.getInputStreamFromNet(durl);
				if (is == null) {
					throw new HycsAppException("stream is null");
				}

				FileUtils.createFileDir(path);

				// The file name is the text after the last "/". For example, ".../pkg/app.apk" is
				// saved as "/sdcard/hycs/update/app.apk", and FileOutputStream truncates any
				// earlier file with that name.
				int startPos = durl.lastIndexOf("/");
				String fileName = durl.substring(startPos + 1, durl.length());
				File downloadFile = new File(path, fileName);

				fos = new FileOutputStream(downloadFile);

				// The loop copies 128 bytes at a time until read reports end of stream (-1).
				byte buf[] = new byte[128];
				while (true) {
					numread = is.read(buf);
					if (numread <= 0) {
						break;
					}
					fos.write(buf, 0, numread);
				}
				is.close();
				fos.close();
				return downloadFile;
			} catch (Exception e) {
				// Every failure, including a bad URL, is rethrown with the same message, which
				// aborts Update for this run.
				throw new HycsAppException("stream is null");
			}
		}

		/**
		 * 得到升级的文件对象
		 */
		public static UpdateResponse getUpdate(InputStream is) {
			UpdateResponse rev = null;
			HycsXmlPullParser parser = new HycsXmlPullParser();
			try {
				// The element name xmlName is registered against UpdateResponse before the stream
				// is parsed.
				parser.alias(UpdateResponse.xmlName, UpdateResponse.class);
				rev = (UpdateResponse) parser.fromXML(is);
			} catch (Exception e) {
				// A parse error is only logged here, and the resulting null return is turned into
				// an exception by Update.
				Log.i(Tag, "", e);
			} finally {
				// The finally block clears the parser and closes the stream whether or not parsing
				// succeeded, ignoring any error from close.
				parser.clear();
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			return rev;
		}

		/**
		 * This is a plain holder for the parsed reply. Update reads newverno, verurl, isupdate and
		 * versiondesc; deviceno and verno are not read.
		 */
		public static class UpdateResponse {
			public static final String xmlName = "update";
			public String deviceno;
			public String newverno;
			public String verurl; // 更新包下载的地址
			public String versiondesc;
			public String isupdate;
			public String verno;

		}
	}
}
