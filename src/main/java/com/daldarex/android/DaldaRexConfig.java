/*
 * Holds app-wide static configuration and fills it from a config server on two background threads
 * started by init. One thread requests the device-config endpoint, parses the XML reply into a map
 * and copies the named entries into the service-address and interval fields. The other thread
 * reads the stored serial and device id from default preferences. Only when no serial is stored
 * does it request one, register a default user with it, store both values and log that user in.
 * Both requests go through send, which hands back the response stream only on HTTP 200, and each
 * caller closes that stream after parsing.
 */
package com.daldarex.android;

import android.util.Log;

import com.norvazo.android.HycsConst;
import com.norvazo.android.basic.HycsPreferences;
import com.norvazo.android.business.User.HycsUser;
import com.norvazo.android.statistic.Cwtv_StatisticUtil;
import com.norvazo.android.util.DefaultUserUtil;
import com.norvazo.android.util.XMLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 配置参数相关类
 */
public class DaldaRexConfig {
	static final private String TAG = "DaldaRexConfig";
	/**
	 * Both paths are appended directly to HycsConst.SERVER_CONFIG, followed by a query string
	 * built in the getter methods below.
	 */
	static final private String CONFIGADDRESS="hycsconfig/deviceconfig";
	static final private String SERINOADDRESS = "hycsconfig/serinonew";
	
	//输出服务地址选择
	public static boolean service_open = true;	
	
	//应用配置信息
	public static String low_version = "1.0";//最老版本
	
	//支付配置信息
	public static boolean pay_open = true;//支付开关
	public static boolean manufacturers_pay = true;//厂商支付方式开关
	public static int trial_second = 0;//试听秒数
	public static int trial_songs = 0;//每日试听次数
	public static boolean cloud_synch = true;//是否进行歌曲收藏同步
	public static int bitrate_pay = 320;//付费码流
	public static int bitrate_free = 128;//免费码流
	public static String date_begin = "2011-10-1";//起始日期
	public static String data_end = "2012-10-1";//到期日期
	public static int remain_days = 0;//已试用天数
	public static int remain_last_day = 10;//最后提示天数
	public static int cloud_sync_mark = 0;//云同步成功标识
	public static boolean isVIP = true;//当前用户是否为正式用户
	
	/**
	 * Holds the stored serial, or the one returned by the server; it stays null until init's
	 * second thread runs, and also stays null when the server returns none.
	 */
	public static String serino;
	/**
	 * Set to "" when preferences hold nothing, so it is never null after the second thread's first
	 * read. getSerinoFromServer then overwrites it with a fixed value, and that value is what gets
	 * stored.
	 */
	public static String deviceid;
	
	//统计服务
	public static String requestip;//获取deviceid的服务
	public static String statserver;//统计服务地址
	/**
	 * This field and the others from requestip down stay null until the config thread copies them
	 * in. They also stay null whenever the response map has no entry under the same-named key, so
	 * readers must expect null.
	 */
	public static String musicserver;
	public static String loginserver;
	public static String userlistserver;
	public static String lyricserver;
	public static String imgserver;
	public static String mediaserver;
	public static String statusfollow;
	public static String loginlogtime;
	public static String pveverytime;//页面统计上传间隔
	public static String songchosen;//歌曲点击事件上传间隔
	public static String versionid;
	public static String changetitle;//标识是否统计页面标题
	public static String isstat;//是否进行统计
	
	/**
	 * Returns at once after starting two independent threads; nothing orders the config fetch
	 * against the serial fetch.
	 */
	public static void init(){			
		
		Log.d(TAG, "yyyy-MM-dd HH:mm:ss"+Cwtv_StatisticUtil.handler.toString());
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// This network call runs off the main thread because Android rejects network I/O
				// on the UI thread. It blocks until send and the parser finish.
				Map<String, String> configMap = getConfigFromServer();
				requestip = configMap.get("requestip");//配置获取deviceid ip地址
				isstat = configMap.get("isstat");//是否进行统计
				statserver = configMap.get("statserver");// 统计模块统计地址 
				musicserver = configMap.get("musicserver");// 统计模块 处理点歌统计 的服务器地址
				loginserver = configMap.get("loginserver");// 统计模块 用户登录,用户退出 的服务器地址
				userlistserver = configMap.get("userlistserver");// 统计模块 用户上报当前用户所有列表中的歌曲 的服务器地址
				lyricserver = configMap.get("lyricserver");// 统计模块  服务地址
				imgserver = configMap.get("imgserver");// 统计模块  服务地址
				mediaserver = configMap.get("mediaserver");// 统计模块  服务地址
				statusfollow = configMap.get("statusfollow");// 收集歌曲播放进度的间隔时间
				loginlogtime = configMap.get("loginlogtime");//上传日志时间间隔
				pveverytime = configMap.get("pveverytime");//页面统计上传间隔
				songchosen = configMap.get("songchosen");//歌曲点击事件上传间隔
				versionid = configMap.get("versionid");//包标识
				changetitle = configMap.get("changetitle");//判断统计时，页面名称是否取widget名
				// The map is emptied only after every value has been copied into the static
				// fields.
				configMap.clear();
				System.out.println("requestip:" + requestip );
			}
		}).start();
		
		//得到设备的序列号，向服务器申请新序列号
		new Thread(new Runnable() {
			 
			@Override
			public void run() {
				serino = HycsPreferences.getString_DefaultPreference(DaldaRexApplication.myContext, "serino");
				deviceid = HycsPreferences.getString_DefaultPreference(DaldaRexApplication.myContext, "deviceid");
				// Normalising to "" keeps the later preference write and the URL free of a null
				// value.
				if(deviceid==null){
					deviceid="";
				}
				// Because the serial is written to preferences after a successful registration,
				// this branch normally runs only until one registration succeeds.
				if(serino==null || serino.length()==0){//当serino为空或没取到时
					//请求服务器获取新的serino					
					serino = getSerinoFromServer();
					Log.d(TAG, "serino ="+serino);
					
					//若serino为空，则放弃后续操作，否则进行默认用户注册
					if( serino != null){						
						try {
							// Registration comes before the preference writes. If it throws, the
							// catch skips storing, and the next init asks the server for a new
							// serial.
							DefaultUserUtil.defaultUserRegister(serino,"");
							
							//将serino进行存储供以后的参数设置使用
							HycsPreferences.setString_DefaultPreference(DaldaRexApplication.myContext, "serino",
											serino);
							HycsPreferences.setString_DefaultPreference(DaldaRexApplication.myContext, "deviceid",
									deviceid);
							
							//登陆默认用户
							HycsUser.Login(DaldaRexApplication.myContext, DefaultUserUtil.Suffer+serino, "888888");
							
						} catch (Exception e) {
							e.printStackTrace();							
						}
					}
				}
			}
		}).start();
	}

	/**
	 * 从服务器获取序列号
	 */
	static private String getSerinoFromServer(){
		// Builds SERVER_CONFIG + path + "?productid=P&verno=V&deviceno=D" from the HycsConst
		// values, with no URL encoding of any part.
		StringBuilder sb = new StringBuilder(HycsConst.SERVER_CONFIG);
		sb.append(SERINOADDRESS);
		sb.append("?productid=");
		sb.append(HycsConst.PRODUCT_ID);
		sb.append("&verno=");
		sb.append(HycsConst.version);
		sb.append("&deviceno=");
		// Assigns the static deviceid before appending it; init later writes this same value to
		// preferences.
		deviceid = "222222222222";
		sb.append(deviceid);
		// Gets null when the connection fails or the status is not 200, and passes that null to
		// the parser unchanged.
		InputStream is = send(sb.toString());
		String newserino = XMLUtil.parseSerinoResponse(is);
		// Only the stream is closed here; the HttpURLConnection behind it is never disconnected.
		if(is!=null){
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();				
			}
		}
		return newserino;
	}
	
	/**
	 * 从服务器获取配置服务地址
	 */
	static private Map<String,String> getConfigFromServer(){
		// Unlike the serial request, this one sends config_version as verno and sends no device
		// number.
		StringBuilder sb = new StringBuilder(HycsConst.SERVER_CONFIG);
		sb.append(CONFIGADDRESS);
		sb.append("?productid=");
		sb.append(HycsConst.PRODUCT_ID);
		sb.append("&verno=");
		sb.append(HycsConst.config_version);
		InputStream is = send(sb.toString());
		// The parser's map is returned as is, and init reads keys from it without a null check.
		Map<String,String> configMap = XMLUtil.parseConfigResponse(is);
		if(is!=null){
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();				
			}
		}
		return configMap;
	}

	/**
	 * 发送服务地址请求
	 * @param addr 请求地址
	 * @return 响应码为200时的输入流，否则为null
	 */
	public static InputStream send(String addr){
		InputStream is=null;
		HttpURLConnection conn =null;
		try {
			URL url = new URL(addr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("GET");
			// getResponseCode sends the request and waits for the status line.
			int responseCode = conn.getResponseCode();
			// Any other status, such as 404 or 500, leaves the result null.
			if(responseCode == 200){
				is = conn.getInputStream();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}
}
