/*
 * Uploads and fetches a user's radio listening trace over HTTP and reads XML replies. Both calls
 * build a query list, append the same fixed system parameters through addSystemParams, and turn
 * the list into a URI with NetWorkUtil.createUri against the FM trace server. Uploads go through
 * excuteUrl, which checks only the result code and swallows every failure. Reads hand the stream
 * to getMPlayTrace, which maps the nested res/ts/st/radioinfo elements onto the static holder
 * classes and flattens each entry into a RadioInfo. Each call creates its own parser and clears it
 * in finally.
 */
package com.norvazo.android.business.musicapi.dao;

import android.text.TextUtils;
import android.util.Log;

import com.norvazo.android.HycsConst;
import com.norvazo.android.business.musicapi.RadioInfo;
import com.norvazo.android.business.musicapi.model.MRadioInfo;
import com.norvazo.android.exception.HycsAppException;
import com.norvazo.android.exception.TraceException;
import com.norvazo.android.util.HycsXmlPullParser;
import com.norvazo.android.util.NetWorkUtil;
import com.norvazo.android.util.TwoTuple;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 听电台
 * 
 */
public class RadioTraceDao {

	private static final String Tag = RadioTraceDao.class.getSimpleName();
	
	
	//上传电台
	private static String puttracefmPath="puttrace_fm";
	//获取电台
	private static String gettracefmPath="gettrace_fm";
	/**
	 * Fixed values that addSystemParams sends with every request from this class.
	 */
	private static String versionName="8";
	private static int ctx_productid=HycsConst.productid;
	private static String ctx_webserver="";
	private static String ctx_format="xml";
	private static String ctx_sourceip="";
	private static String devname=HycsConst.deviceName;
	private static String productId=String.valueOf(HycsConst.productid);
	
	
	/**
	 * Appends six fixed parameters to the caller's list, so the caller decides whether they come
	 * before or after its own parameters.
	 */
	private static void addSystemParams(List<NameValuePair> params) {
		params.add(new BasicNameValuePair("ctx_productid", String.valueOf(ctx_productid)));
		params.add(new BasicNameValuePair("ctx_webserver", String.valueOf(ctx_webserver)));
		params.add(new BasicNameValuePair("ctx_sourceip",  String.valueOf(ctx_sourceip)));
		params.add(new BasicNameValuePair("versionname",   String.valueOf(versionName)));
		params.add(new BasicNameValuePair("productid",     String.valueOf(productId)));
		params.add(new BasicNameValuePair("ctx_format",    String.valueOf(ctx_format)));
	}
	
	
	/**
	 * Sends one radio play to the server. session and ctx_userid are sent only when session is
	 * non-empty, so a null or empty session uploads the play without a user. Nothing is returned,
	 * and failures never reach the caller because excuteUrl catches them.
	 */
	public static void addRadioTrace(String session, int UserId, int RadiaId,int RadioListId,String RadioListName) {
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		if (!TextUtils.isEmpty(session)) {
			qparams.add(new BasicNameValuePair("session", session));
			qparams.add(new BasicNameValuePair("ctx_userid",String.valueOf(UserId)));
		}
		qparams.add(new BasicNameValuePair("devname", String.valueOf(devname)));
		qparams.add(new BasicNameValuePair("radioid", String.valueOf(RadiaId)));
		qparams.add(new BasicNameValuePair("radiolistid", String.valueOf(RadioListId)));
		qparams.add(new BasicNameValuePair("radiolistiame",	String.valueOf(RadioListName)));
		addSystemParams(qparams);
		URI uri = NetWorkUtil.createUri(HycsConst.SERVER_URL_FMTRACE,puttracefmPath, qparams);
		
		
		// Only the path is logged; the query parameters are not part of it.
		Log.i(Tag,String.valueOf(uri.getPath()));
		
		
		excuteUrl(uri, "上传电台轨迹失败");
	}

	/**
	 * Fetches the URI and checks the ec code of the res element. It throws on a null stream, a
	 * null parse result or a nonzero code, and all of these exceptions, along with any from the
	 * network or parser, are caught and dropped. The Tag parameter shadows the class field, so the
	 * caller's failure message serves as both the log tag and the TraceException message.
	 */
	private static void excuteUrl(URI uri, String Tag) {
		HycsXmlPullParser parser = new HycsXmlPullParser();
		InputStream is = null;
		Log.d(Tag, "Uri=: " + uri.getPath());
		try {
			is = NetWorkUtil.getInputStreamFromNet(uri);
			RadioRes rev = null;
			if (is == null) {
				throw new HycsAppException(
						"getRadioInfos null inputstream");
			}
			if (is != null) {
				parser.alias(RadioRes.xmlName, RadioRes.class);
				rev = (RadioRes) parser
						.fromXML(is);
				is.close();
			}
			if (rev == null) {
				throw new HycsAppException(
				"null getRadioInfos response");
			}
			// Integer.parseInt throws on a missing or non-numeric ec, and that exception also ends
			// in the catch block.
			int code = Integer.parseInt(rev.ec);
			if (code != 0) {
				throw new TraceException(Tag, code);
			}
		} catch (Exception e) {
			// upload failures are ignored
		} finally {
			// Clearing the parser and closing the stream run on every path, and a close error is
			// ignored.
			parser.clear();
			try {
				is.close();
			} catch (Exception e) {
			}
		}
		
		
	}
	
	
	/**
	 * Requests num trace entries starting at startpos. As in addRadioTrace, the user fields are
	 * sent only with a non-empty session. The stream goes to getMPlayTrace, which closes it, and
	 * any exception is rethrown as HycsAppException.
	 */
	public static TwoTuple<Integer, List<RadioInfo>> getRadioTrace(String session,
			int UserId, int startpos, int num) {
		try {
			List<NameValuePair> qparams = new ArrayList<NameValuePair>();
			if (!TextUtils.isEmpty(session)) {
				qparams.add(new BasicNameValuePair("session", session));
				qparams.add(new BasicNameValuePair("ctx_userid",String.valueOf(UserId)));
			}
			addSystemParams(qparams);
			qparams.add(new BasicNameValuePair("startpos", String.valueOf(startpos)));
			qparams.add(new BasicNameValuePair("num", String.valueOf(num)));
			URI uri = NetWorkUtil.createUri(HycsConst.SERVER_URL_FMTRACE, gettracefmPath, qparams);
			Log.d(Tag, "Uri=: " + uri.getPath());
			InputStream is = NetWorkUtil.getInputStreamFromNet(uri);
			return getMPlayTrace(is);
		} catch (Exception e) {
			throw new HycsAppException("", e);
		}
	}

	/**
	 * Parses a trace reply into a (total, entries) pair. It returns null when the ts element is
	 * absent, or when its sc list is null or empty, because both paths leave radiaoTrace unset. A
	 * null stream, a null parse result, a nonzero ec or an unparsable number becomes a
	 * HycsAppException wrapping the cause.
	 */
	public static TwoTuple<Integer, List<RadioInfo>> getMPlayTrace (InputStream is) {
		TwoTuple<Integer, List<RadioInfo>> radiaoTrace = null;
		HycsXmlPullParser parser = new HycsXmlPullParser();
		RadioRes rev = null;
		try {
			if (is == null) {
				throw new HycsAppException("getRadioInfos null inputstream");
			}
			if (is != null) {
				parser.alias(RadioRes.xmlName, RadioRes.class);
				// Registers the nested element names so the parser builds Trace_Ts, Trace_st and
				// their children, not only the root.
				parser.alias(RadioRes.tsName, Trace_Ts.class);
				parser.alias(Trace_Ts.stName, Trace_st.class);
				parser.alias(Trace_st.radioName, Trace_Radio.class);
				parser.alias(Trace_st.ralName, Ral.class);
				parser.alias(Trace_st.loName, Lo.class);
				rev = (RadioRes) parser.fromXML(is);
			}

			if (rev == null) {
				throw new HycsAppException(
						"null getRadioInfos response");
			}
			int code = Integer.parseInt(rev.ec);
			if (code != 0) {
				throw new TraceException("获取轨迹失败",code);
			}
			
			if (rev.ts == null) {
				return null;
			} else {
				int total = 0;
					// tn becomes the first tuple value whatever the number of entries received.
					// For example, tn "57" with three st entries gives (57, a list of 3).
					total = Integer.parseInt(rev.ts.tn);
					
				if (rev.ts.sc != null && rev.ts.sc.size() > 0) {
					List<RadioInfo> radioTraces = new ArrayList<RadioInfo>();
					List<Trace_st> sts = rev.ts.sc;
					for (Trace_st s : sts) {
						MRadioInfo radioTrace = new MRadioInfo();
						// Time, device and pt are copied from every entry. id, name and picurl are
						// copied only when radioinfo is present, so an entry without it keeps
						// MRadioInfo's defaults. lo and ral are parsed but not copied.
						radioTrace.tm = s.tm;
						radioTrace.dev = s.dev;
						radioTrace.pt = s.pt;
						
						Trace_Radio radio = s.radioinfo;
						if (radio != null) {
							radioTrace.id = radio.id;
							radioTrace.name = radio.name;
							radioTrace.picurl = radio.picurl;
						}
						
						radioTraces.add(new RadioInfo(radioTrace));
					}
					
					if (radioTraces != null && radioTraces.size() > 0) {
						radiaoTrace = new TwoTuple<Integer, List<RadioInfo>>(
								total, radioTraces);
					}
					
					return radiaoTrace;
				}
			}
		} catch (Exception e) {
			throw new HycsAppException("", e);
		} finally {
			parser.clear();
			try {
				is.close();
			} catch (Exception e) {
			}
		}
		return radiaoTrace;
	}
	
	
	/**
	 * Root res element of both replies; ec holds the result code as text.
	 */
	public static class RadioRes {
		public static final String tsName = "ts";
		public static final String xmlName = "res";
		
		//0 成功，其他为错误
		public String ec;
		public Trace_Ts ts;
	}
	/**
	 * tn is read as the total, and sc holds the st entries.
	 */
	public static class Trace_Ts {
		public static final String stName = "st";
		public String tn;
		public String nu;
		public List<Trace_st> sc;
	}
	public static class Trace_st {
		public static final String loName = "lo";
		public static final String ralName = "ral";
		public static final String radioName = "radioinfo";
		public String dev;
		public String pt;
		public String tm;
		public Lo lo;
		public Ral ral;
		public Trace_Radio radioinfo;
	}
	public static class Trace_Radio {
		public int id;
		public String name;
		public String picurl;
		public String desc;
	}
	public static class Lo {
		public String id;
		public String nm;
	}
	public static class Ral {
		public String id;
		public String nm;
	}
}
