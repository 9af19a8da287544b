/*
 * Collects app usage statistics and passes each event to TvAsyncStatisticSender as an ordered map
 * of field names to values. Every event starts from getParamsMap, which holds the fields captured
 * by init plus the current serial, device id and user id; the event then adds a nowtime stamp and
 * its own fields. init also schedules three timed events on one shared Handler: a single
 * device-open report, a repeating status report, and a repeating menu report built from menuMap.
 * Song playback is collected in songPlayparamMap from beginPlay until endPlay sends it.
 */
package com.norvazo.android.statistic;

import android.content.Context;
import android.os.Handler;

import com.norvazo.android.HycsConst;
import com.norvazo.android.business.User.HycsUser;
import com.daldarex.android.DaldaRexApplication;
import com.daldarex.android.DaldaRexConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Cwtv_StatisticUtil {
	public static Context					context;
	public static String					startuptime;
	public static String					versionNo;
	public static String					productId;
	/**
	 * The no-argument Handler binds to the Looper of the thread that first loads this class, so
	 * that thread must have one. Every scheduled task below runs on it.
	 */
	public static Handler					handler					= new Handler();
	/**
	 * Per-menu view counts and dwell time for the current reporting window, keyed by menu id.
	 * Because it is a HashMap, the order of entries in menu_pv and menu_time is not fixed.
	 */
	public static Map<String, MenuStatisticMsg>	menuMap					= new HashMap<String, MenuStatisticMsg>();
	/**
	 * Fields shared by every event, filled once by init. A LinkedHashMap keeps them in insertion
	 * order in the request URL.
	 */
	public static Map<String, String>		baseDataMap				= new LinkedHashMap<String, String>();
	/**
	 * The menu being timed now. The periodic menu report ends its timing and restarts it, so time
	 * spent in it is split across windows.
	 */
	public static String					currentmenuid			= "";
	public static final String				MENUID_SONGPLAY			= "playp";
	public static final String				MENUID_RADIOPLAY		= "rplay";
	/**
	 * Pattern used for nowtime and begintime. It has second precision, so durations derived from
	 * begintime can be off by up to a second.
	 */
	public static final String				DATEFORMATE				= "yyyy-MM-dd HH:mm:ss";
	private static Map<String, String>		songPlayparamMap		= new LinkedHashMap<String, String>();
	protected String						nowTime;

	public static void init() {
		// Assigned first because getUsername, called below for uid, reads context.
		context = DaldaRexApplication.myContext;
		baseDataMap.put("starttime", System.currentTimeMillis() + "");
		baseDataMap.put("productid", HycsConst.productid + "");
		baseDataMap.put("serino", DaldaRexConfig.serino);
		baseDataMap.put("version", HycsConst.HycsProductType + "_" + HycsConst.device_version);
		baseDataMap.put("channel", HycsConst.HycsProductType);
		baseDataMap.put("device_id", DaldaRexConfig.deviceid);
		baseDataMap.put("device_type", HycsConst.HycsProductType + "_" + HycsConst.device_type);
		baseDataMap.put("machine_type", HycsConst.HycsProductType);
		baseDataMap.put("uid", getUsername());
		// Device-open is sent once after 60000 ms. Status first fires after 3 s and then every
		// 900000 ms. The menu report first fires after 15 minutes.
		cwtv_deviceopen(60 * 1000L);
		cwtv_statusopen(15 * 60 * 1000L);
		cwtv_quitstat();
	}

	/** 获取基础参数集合 */
	private static Map<String, String> getParamsMap() {
		// Each event gets a fresh copy, so fields it adds never reach baseDataMap or other events.
		Map<String, String> newParamsMap = new LinkedHashMap<String, String>();
		newParamsMap.putAll(baseDataMap);
		// 每次都添加的参数
		newParamsMap.put("serino", DaldaRexConfig.serino);
		newParamsMap.put("device_id", DaldaRexConfig.deviceid);
		newParamsMap.put("uid", getUsername());
		return newParamsMap;
	}

	/******************* 设备开机统计 *******************/
	public static void cwtv_deviceopen(long timemillis) {
		Runnable deviceOpenTask = new Runnable() {
			@Override
			public void run() {
				cwtv_deviceopen();
			}
		};
		handler.postDelayed(deviceOpenTask, timemillis);
	}

	private static void cwtv_deviceopen() {
		// 全部参数
		Map<String, String> paramsMap = getParamsMap();
		paramsMap.put("nowtime", getNowTime());

		TvAsyncStatisticSender.sendData(context, "cwtv_deviceopen", paramsMap);
	}

	/******************* 注册统计 *******************/
	public static void cwtv_register(String is_success, String failure_reason, String username) {
		// 全部参数
		Map<String, String> paramsMap = getParamsMap();
		paramsMap.put("nowtime", getNowTime());
		paramsMap.put("is_success", is_success);
		paramsMap.put("failure_reason", failure_reason);
		// Overrides the logged-in uid from getParamsMap with the username argument.
		paramsMap.put("uid", username);

		TvAsyncStatisticSender.sendData(context, "cwtv_register", paramsMap);
	}

	/******************* 状态统计 *******************/
	// 按给定间隔时间重复发送

	public static void cwtv_statusopen(final long intervalTime) {
		Runnable statusOpenTask = new Runnable() {
			@Override
			public void run() {
				cwtv_statusopen();
				// The task reposts itself via this, so after the first run at 3000 ms it repeats
				// every intervalTime ms, for example 900000 ms when started by init.
				handler.postDelayed(this, intervalTime);
			}
		};
		// 首次进行状态统计设置为统计3秒钟之后
		handler.postDelayed(statusOpenTask, 3000);
	}

	private static void cwtv_statusopen() {
		// 全部参数
		Map<String, String> paramsMap = getParamsMap();
		paramsMap.put("nowtime", getNowTime());

		TvAsyncStatisticSender.sendData(context, "cwtv_statusopen", paramsMap);
	}

	/******************* 退出统计 *******************/
	// 间隔时间，默认15分钟
	public static void cwtv_quitstat() {
		try {
			Runnable quitStatTask = new Runnable() {
				@Override
				public void run() {
					// This interval applies only to the next run. The first run is fixed at 15
					// minutes by the post below.
					long intervalTime = 15 * 60 * 1000;
					if (DaldaRexConfig.pveverytime != null && DaldaRexConfig.pveverytime.length() > 0) {
						try {
							// pveverytime is in minutes, so "10" gives 600000 ms. A non-numeric
							// value throws, and the 15-minute default stays.
							intervalTime = Long.parseLong(DaldaRexConfig.pveverytime) * 60 * 1000l;
						} catch (Exception e) {
						}
					}
					// Closes the current menu's open time span so the report includes time up to
					// now.
					menuTimeEnd(currentmenuid);
					StringBuffer menuname = new StringBuffer();
					StringBuffer menutime = new StringBuffer();
					// Builds menu_pv as id=views and menu_time as id=milliseconds. For example,
					// home (3 views, 120000 ms) and search (1 view, 5000 ms) give
					// "home=3,search=1" and "home=120000,search=5000".
					for (String key : menuMap.keySet()) {
						menuname.append(key);
						menuname.append("=");
						menuname.append(menuMap.get(key).getPVCount());
						menuname.append(",");
						menutime.append(key);
						menutime.append("=");
						menutime.append(menuMap.get(key).getTotalTime());
						menutime.append(",");
					}
					// Drops the trailing comma. An empty map leaves both strings empty, and
					// nothing is deleted.
					if (menuname.length() > 0) {
						menuname.deleteCharAt(menuname.length() - 1);
					}
					if (menutime.length() > 0) {
						menutime.deleteCharAt(menutime.length() - 1);
					}
					cwtv_quitstat(String.valueOf(menuMap.size()), menuname.toString(), menutime.toString());
					// Starts a new window: all counts are discarded, then re-entering the current
					// menu counts one view for it and restarts its timer.
					menuMap.clear();
					menuTimeStart(currentmenuid);
					handler.postDelayed(this, intervalTime);
				}
			};
			handler.postDelayed(quitStatTask, 15 * 60 * 1000L);
		} catch (Exception e) {
		}
	}

	// 关闭时退出统计
	public static void close() {
		try {
			// Sends the same report as the periodic task, but does not restart the current menu or
			// reschedule. Any exception is swallowed.
			menuTimeEnd(currentmenuid);
			StringBuffer menuname = new StringBuffer();
			StringBuffer menutime = new StringBuffer();
			for (String key : menuMap.keySet()) {
				menuname.append(key);
				menuname.append("=");
				menuname.append(menuMap.get(key).getPVCount());
				menuname.append(",");
				menutime.append(key);
				menutime.append("=");
				menutime.append(menuMap.get(key).getTotalTime());
				menutime.append(",");
			}
			if (menuname.length() > 0) {
				menuname.deleteCharAt(menuname.length() - 1);
			}
			if (menutime.length() > 0) {
				menutime.deleteCharAt(menutime.length() - 1);
			}
			cwtv_quitstat(String.valueOf(menuMap.size()), menuname.toString(), menutime.toString());
			menuMap.clear();
		} catch (Exception e) {
		}
	}

	private static void cwtv_quitstat(String menunos, String Menuname, String menutime) {
		System.out.println("cwtv_quitstat---------------");
		// 全部参数
		Map<String, String> paramsMap = getParamsMap();

		paramsMap.put("nowtime", getNowTime());
		// The number of distinct menu ids in the window, for example "2" when home and search were
		// visited.
		paramsMap.put("menu_num", menunos);
		paramsMap.put("menu_pv", Menuname);
		paramsMap.put("menu_time", menutime);
		System.out.println(paramsMap);
		TvAsyncStatisticSender.sendData(context, "cwtv_quitstat", paramsMap);
	}

	/** 开始播放歌曲 */
	public static void beginPlay(String songid, String play_type, String connect_type, String category_type, String road_ids, String menu_id, String isgetmedia,
			String mediatype, String bitRate, String song_time, String song_name, String singer, String file_name) {
		System.out.println("beginPlay");
		// Overwrites these keys of any unsent record. Keys added through setSongPlayParam survive
		// until endPlay clears the map.
		songPlayparamMap.put("sid", songid);
		songPlayparamMap.put("play_type", play_type);
		// The start of playback as a formatted string, which setStartup_time and endPlay parse
		// back with DATEFORMATE.
		songPlayparamMap.put("begintime", getNowTime());
		songPlayparamMap.put("startup_time", "");
		songPlayparamMap.put("play_time", "");
		songPlayparamMap.put("block_times", "");
		songPlayparamMap.put("connect_type", connect_type);
		songPlayparamMap.put("category_type", category_type);
		songPlayparamMap.put("road_ids", road_ids);
		songPlayparamMap.put("menu_id", menu_id);
		songPlayparamMap.put("isgetmedia", isgetmedia);
		songPlayparamMap.put("media_type", mediatype);
		songPlayparamMap.put("media_bitrate", bitRate);
		songPlayparamMap.put("song_time", song_time);
		songPlayparamMap.put("song_name", song_name);
		songPlayparamMap.put("singer", singer);
		songPlayparamMap.put("file_name", file_name);
		songPlayparamMap.put("isend", "");
		songPlayparamMap.put("iscut", "");
	}

	/** 设置播放的参数 */
	public static void setSongPlayParam(String key, String value) {
		songPlayparamMap.put(key, value);
	}

	/** 获取播放的参数 */
	public static String getSongPlayParam(String key) {
		return songPlayparamMap.get(key);
	}

	/** 启动时间 */
	public static void setStartup_time(int curSecond) {
		try {
			// 开始播放时的状态
			if (curSecond > 0 && (songPlayparamMap.get("startup_time") == null || songPlayparamMap.get("startup_time") == "")) {
				SimpleDateFormat sdf = new SimpleDateFormat(Cwtv_StatisticUtil.DATEFORMATE);
				long begintime = sdf.parse(songPlayparamMap.get("begintime")).getTime();
				// Stores the seconds from begintime to now: begintime 10:00:00 and a call at
				// 10:00:04 store "4". A missing or unparsable begintime throws, the exception is
				// swallowed, and startup_time stays empty.
				songPlayparamMap.put("startup_time", ((System.currentTimeMillis() - begintime) / 1000) + "");
			}
		} catch (Exception e) {
		}
	}

	/** 歌曲停止播放 */
	public synchronized static void endPlay(String block_times, String isend, String iscut) {
		System.out.println("endPlay");
		// An empty map means there is no record, so endPlay before beginPlay, or a second endPlay,
		// sends nothing.
		if (songPlayparamMap.size() > 0) {
			if (songPlayparamMap.get("play_time") == null || songPlayparamMap.get("play_time") == "") {
				SimpleDateFormat sdf = new SimpleDateFormat(Cwtv_StatisticUtil.DATEFORMATE);
				try {
					long begintime = sdf.parse(songPlayparamMap.get("begintime")).getTime();
					long lasttime = (System.currentTimeMillis() - begintime) / 1000;
					String startup_time = songPlayparamMap.get("startup_time");
					// Seconds actually played are elapsed seconds minus startup seconds. If
					// startup_time is still empty, parseLong throws and play_time stays empty.
					long play_time = lasttime - Long.parseLong(startup_time);
					String song_time = songPlayparamMap.get("song_time");
					String play_timeStr;
					// The value is clamped to 0..song_time. For example, start 10:00:00 and end
					// 10:03:30 give 210 s; subtracting startup 4 leaves 206; with song_time 180
					// the value sent is "180".
					if ((play_time - Long.parseLong(song_time)) > 0) {
						play_timeStr = song_time;
					}
					else if (play_time < 0) {
						play_timeStr = "0";
					}
					else {
						play_timeStr = String.valueOf(play_time);
					}
					songPlayparamMap.put("play_time", play_timeStr);
				}
				catch (ParseException | NumberFormatException e) {
					e.printStackTrace();
				}
			}
			String bitRate = songPlayparamMap.get("media_bitrate");// 媒体比特率
			// A bitrate of three or more characters is taken to mean media was received. Otherwise
			// the song is reported as never fetched, with zero buffering.
			if (bitRate != null && bitRate.length() >= 3) { // 正常更新缓冲播放次数
				songPlayparamMap.put("block_times", block_times); // 缓冲次数
			}
			else { // 没有播放过，缓冲次数设为0，设置isgetmedia为N
				songPlayparamMap.put("isgetmedia", "N");
				songPlayparamMap.put("block_times", "0"); // 缓冲次数
			}
			songPlayparamMap.put("isend", isend);
			songPlayparamMap.put("iscut", iscut);

			cwtv_songplay(songPlayparamMap);
			songPlayparamMap.clear();
		}
	}

	/******************* 歌曲播放统计 *******************/
	public static void cwtv_songplay(String songid, String play_type, String begintime, String startup_time, String play_time, String block_times,
			String connect_type, String category_type, String road_ids, String menu_id, String isgetmedia, String mediatype, String mediabitrate,
			String song_time, String song_name, String singer, String file_name, String isend, String iscut) {
		// 全部参数
		Map<String, String> paramsMap = getParamsMap();
		// Sends a record built entirely from the arguments, independent of songPlayparamMap.
		paramsMap.put("nowtime", getNowTime());
		paramsMap.put("sid", songid);
		paramsMap.put("play_type", play_type);
		paramsMap.put("begintime", begintime);
		paramsMap.put("startup_time", startup_time);
		paramsMap.put("play_time", play_time);
		paramsMap.put("block_times", block_times);
		paramsMap.put("connect_type", connect_type);
		paramsMap.put("category_type", category_type);
		paramsMap.put("road_ids", road_ids);
		paramsMap.put("menu_id", menu_id);
		paramsMap.put("isgetmedia", isgetmedia);
		paramsMap.put("media_type", mediatype);
		paramsMap.put("media_bitrate", mediabitrate);
		paramsMap.put("song_time", song_time);
		paramsMap.put("song_name", song_name);
		paramsMap.put("singer", singer);
		paramsMap.put("file_name", file_name);
		paramsMap.put("isend", isend);
		paramsMap.put("iscut", iscut);

		TvAsyncStatisticSender.sendData(context, "cwtv_songplay", paramsMap);
	}

	private static void cwtv_songplay(Map<String, String> songPlayparamMap) {
		// 全部参数
		Map<String, String> paramsMap = getParamsMap();
		paramsMap.put("nowtime", getNowTime());

		// Record fields are added after the base fields, so a record key that shares a base
		// field's name wins.
		paramsMap.putAll(songPlayparamMap);
		TvAsyncStatisticSender.sendData(context, "cwtv_songplay", paramsMap);
	}

	/******************* 歌曲收藏统计 *******************/
	public static void cwtv_songcol(String sid, String category_type, String road_ids, String menu_id, String operate_type) {
		// 全部参数
		Map<String, String> paramsMap = getParamsMap();
		paramsMap.put("nowtime", getNowTime());

		paramsMap.put("sid", sid);// sid 歌曲ID
		paramsMap.put("category_type", category_type);// category_type
		paramsMap.put("road_ids", road_ids);// road_ids
		paramsMap.put("menu_id", menu_id);// menu_id
		paramsMap.put("operate_type", operate_type); // operate_type 操作类型
		TvAsyncStatisticSender.sendData(context, "cwtv_songcol", paramsMap);
	}

	/******************* 栏目内容收藏统计 *******************/
	public static void cwtv_menucol(String category_type, String program_id, String menu_id, String operate_type) {
		// 全部参数
		Map<String, String> paramsMap = getParamsMap();
		paramsMap.put("nowtime", getNowTime());

		paramsMap.put("program_id", program_id);// 节目id
		paramsMap.put("category_type", category_type);// category_type
		paramsMap.put("menu_id", menu_id);// menu_id
		paramsMap.put("operate_type", operate_type); // operate_type 操作类型

		TvAsyncStatisticSender.sendData(context, "cwtv_menucol", paramsMap);
	}

	/******************* 搜索统计 *******************/
	public static void cwtv_searchstat(String search_word, String search_type, String search_time, String is_recommended, String ishot, String is_result) {
		// 全部参数
		Map<String, String> paramsMap = getParamsMap();
		paramsMap.put("nowtime", getNowTime());

		paramsMap.put("search_word", search_word);// search_word 关键字
		paramsMap.put("search_type", search_type);// search_type 搜索类型
		paramsMap.put("search_time", search_time);// search_time 耗时
		paramsMap.put("is_recommended", is_recommended);// is_recommended 是否搜索联想词
		paramsMap.put("ishot", ishot); // ishot 是否搜索热词
		paramsMap.put("is_result", is_result); // is_result 是否搜索到结果

		TvAsyncStatisticSender.sendData(context, "cwtv_searchstat", paramsMap);
	}

	/******************* 系统设置统计 *******************/
	public static void cwtv_settingstat(String settingid, String oldvalue, String newvalue) {
		// 全部参数
		Map<String, String> paramsMap = getParamsMap();
		paramsMap.put("nowtime", getNowTime());
		paramsMap.put("settingid", settingid);// settingid配置ID
		paramsMap.put("oldvalue", oldvalue);// oldvalue原配置大小
		paramsMap.put("newvalue", newvalue);// newvalue 新配置大小

		TvAsyncStatisticSender.sendData(context, "cwtv_settingstat", paramsMap);
	}

	/********* 错误统计（不发送） *********/
	public static void cwtv_wrongmsg(WrongCodeEnum wrongcode, String wrongmsg, String menu_id) {
	}

	/**
	 * Counts one view of menuid and restarts its timer, overwriting any earlier start time. It
	 * does not end the previously current menu.
	 */
	public static void menuTimeStart(String menuid) {
		/* 代码段的开始时间和结束时间可能发生在不同的栏目中 */
		currentmenuid = menuid;

		MenuStatisticMsg msg = menuMap.get(menuid);
		if (msg == null) {
			msg = new MenuStatisticMsg();
			menuMap.put(menuid, msg);
		}
		msg.PVIncrease();
		msg.timeStart();
	}

	public static void menuTimeEnd(String menuid) {
		// Adds the time since menuid's last start to its total. Unknown ids, such as the initial
		// empty id, are ignored. timeEnd does not reset the start time.
		MenuStatisticMsg msg = menuMap.get(menuid);
		if (msg != null) {
			msg.timeEnd();
		}
	}

	public static String getNowTime() {
		// Creates a new formatter on each call, so threads never share one. It uses the device's
		// default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat(Cwtv_StatisticUtil.DATEFORMATE);
		return sdf.format(new Date());
	}

	public static String getUsername() {
		String username = "";
		try {
			// Returns the current user's uid as a string, or "" when there is no user or the
			// lookup throws.
			username = (HycsUser.getCurHycsUser(context) != null && HycsUser.getCurHycsUser(context).getUser() != null) ? HycsUser.getCurHycsUser(context)
					.getUser().getUid()
					+ "" : "";
		}
		catch (Exception e) {
		}
		return username;
	}
}
