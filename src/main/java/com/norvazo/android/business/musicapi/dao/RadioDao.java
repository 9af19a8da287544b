/*
 * Sends a user's radio actions to the user FM service: saving or removing a favorite channel, and
 * reporting a disliked or skipped song. It also reads back the favorite channel list. Each action
 * method builds its query pairs, adds the session and user id only when a session is given, and
 * appends fixed context pairs from addSystemParams. It then passes the URI to excuteUrl, which
 * parses a Response and turns a non-zero ret into RadioException. getFavoriteRadioList instead
 * hands its stream to getRadioInfos, which also maps radioinfo elements to MRadioInfo and wraps
 * each one in a RadioInfo.
 */
package com.norvazo.android.business.musicapi.dao;

import android.text.TextUtils;
import android.util.Log;

import com.norvazo.android.HycsConst;
import com.norvazo.android.business.musicapi.RadioInfo;
import com.norvazo.android.business.musicapi.model.MRadioInfo;
import com.norvazo.android.exception.HycsAppException;
import com.norvazo.android.exception.RadioException;
import com.norvazo.android.util.HycsXmlPullParser;
import com.norvazo.android.util.NetWorkUtil;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RadioDao {
	private static final String Tag = RadioDao.class.getSimpleName();

	/**
	 * Service paths appended to SERVER_URL_USERFM, one per request kind.
	 */
	private static String uppath = "up_collect_channel";
	private static String getpath = "get_collect_channel";
	private static String delpath = "del_collect_channel";
	private static String updislikeSong = "up_dislike_song";
	private static String upnextSong = "up_next_song";
	
	/**
	 * Context values sent with every request through addSystemParams.
	 */
	private static String versionName = "8";
	private static int ctx_productid = HycsConst.productid;
	private static String ctx_webserver = "";
	private static String ctx_format = "xml";
	private static String ctx_sourceip = "";
	private static String productId = String.valueOf(HycsConst.productid);

	/**
	 * Parsed reply: the response element binds to this class, and ret is the service status, where
	 * only 0 is treated as success. radioinfos collects radioinfo elements when that alias is
	 * registered.
	 */
	public static class Response {
		public static final String xmlName = "response";
		public static final String radioInfoName = "radioinfo";

		private int ret;
		private ArrayList<MRadioInfo> radioinfos;

		public int getRet() {
			return ret;
		}

		public void setRet(int ret) {
			this.ret = ret;
		}

		public ArrayList<MRadioInfo> getRadioinfos() {
			return radioinfos;
		}

		public void setRadioinfos(ArrayList<MRadioInfo> radioinfos) {
			this.radioinfos = radioinfos;
		}

	}

	/**
	 * Saves radioId from list radiolistId as a favorite. With a null or empty session, neither
	 * session nor ctx_userid is sent, so userId is ignored. Returns normally only when the reply's
	 * ret is 0.
	 */
	public static void FavoriteRadio(String session, int userId, int radioId, int radiolistId) {
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		if (!TextUtils.isEmpty(session)) {
			qparams.add(new BasicNameValuePair("session", session));
			qparams.add(new BasicNameValuePair("ctx_userid", String.valueOf(userId)));
		}
		qparams.add(new BasicNameValuePair("radioid", String.valueOf(radioId)));
		qparams.add(new BasicNameValuePair("radiolistid", String.valueOf(radiolistId)));
		addSystemParams(qparams);

		URI uri = NetWorkUtil.createUri(HycsConst.SERVER_URL_USERFM, uppath,
				qparams);
		excuteUrl(uri,"收藏电台");
	}

	/**
	 * Removes radioId from the favorites, with the same session rule and error handling as
	 * FavoriteRadio.
	 */
	public static void DeleteFavoriteRadio(String session, int userId,
			int radioId) {
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		if (!TextUtils.isEmpty(session)) {
			qparams.add(new BasicNameValuePair("session", session));
			qparams.add(new BasicNameValuePair("ctx_userid", String.valueOf(userId)));
		}
		qparams.add(new BasicNameValuePair("radioid", String.valueOf(radioId)));
		addSystemParams(qparams);

		URI uri = NetWorkUtil.createUri(HycsConst.SERVER_URL_USERFM, delpath,
				qparams);
		excuteUrl(uri,"删除电台");
	}

	/**
	 * Reports songId as disliked on radioId. The label is handed to RadioException together with
	 * any non-zero code.
	 */
	public static void upDisLikeSong(String session, int userId, int songId,
			int radioId) {
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		if (!TextUtils.isEmpty(session)) {
			qparams.add(new BasicNameValuePair("session", session));
			qparams.add(new BasicNameValuePair("ctx_userid", String.valueOf(userId)));
		}
		qparams.add(new BasicNameValuePair("songid", String.valueOf(songId)));
		qparams.add(new BasicNameValuePair("radioid", String.valueOf(radioId)));
		addSystemParams(qparams);

		URI uri = NetWorkUtil.createUri(HycsConst.SERVER_URL_USERFM,
				updislikeSong, qparams);
		excuteUrl(uri,"上传不喜欢歌曲");
	}

	/**
	 * Reports songId as skipped on radioId through the up_next_song path. It passes the same label
	 * as upDisLikeSong, so failures of the two calls carry identical labels.
	 */
	public static void upSkipSong(String session, int userId, int songId,
			int radioId) {
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		if (!TextUtils.isEmpty(session)) {
			qparams.add(new BasicNameValuePair("session", session));
			qparams.add(new BasicNameValuePair("ctx_userid", String.valueOf(userId)));
		}
		qparams.add(new BasicNameValuePair("songid", String.valueOf(songId)));
		qparams.add(new BasicNameValuePair("radioid", String.valueOf(radioId)));
		addSystemParams(qparams);

		URI uri = NetWorkUtil.createUri(HycsConst.SERVER_URL_USERFM,
				upnextSong, qparams);
		excuteUrl(uri,"上传不喜欢歌曲");
	}

	/**
	 * Runs one action request and checks only its status. Only the response alias is registered,
	 * because no radio info list is read here.
	 */
	private static void excuteUrl(URI uri,String radioTag) {
		// only the path is logged, the query carries the session
		Log.d(Tag, "Uri=: " + uri.getPath());
		HycsXmlPullParser parser = new HycsXmlPullParser();
		InputStream is = null;
		try {
			is = NetWorkUtil.getInputStreamFromNet(uri);
			// A missing stream and an empty parse result are both reported as HycsAppException
			// before the status is read.
			if (is == null) {
				throw new HycsAppException("getRadioInfos null inputstream");
			}
			Response rev = null;
			if (is != null) {
				parser.alias(Response.xmlName, Response.class);
				rev = (Response) parser.fromXML(is);
			}
			if (rev == null) {
				throw new HycsAppException("null getRadioInfos response");
			}
			int code = rev.getRet();
			// radioTag names the action, so the RadioException holds both what was attempted and
			// the service code.
			if (code != 0) {
				throw new RadioException(radioTag, code);
			}
		} catch (HycsAppException e) {
			throw e;
		} finally {
			parser.clear();
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Fetches page pagenum of the user's favorite channels, numperpage per page. For example,
	 * ("s", 3, 1, 10) sends session, ctx_userid=3, the context pairs, pagenum=1 and numperpage=10.
	 * Returns null rather than an empty list when the page has no entries.
	 */
	public static List<RadioInfo> getFavoriteRadioList(String session,int userId,
			int pagenum, int numperpage) {
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		if (!TextUtils.isEmpty(session)) {
			qparams.add(new BasicNameValuePair("session", session));
			qparams.add(new BasicNameValuePair("ctx_userid", String.valueOf(userId)));
		}
		addSystemParams(qparams);
		qparams.add(new BasicNameValuePair("pagenum", String.valueOf(pagenum)));
		qparams.add(new BasicNameValuePair("numperpage", String
				.valueOf(numperpage)));

		URI uri = NetWorkUtil.createUri(HycsConst.SERVER_URL_USERFM, getpath,
				qparams);
		// only the path is logged, the query carries the session
		Log.d(Tag, "Uri=: " + uri.getPath());
		// The stream is handed off and getRadioInfos closes it; an exception thrown while opening
		// it is not wrapped here.
		InputStream is = NetWorkUtil.getInputStreamFromNet(uri);
		return getRadioInfos(is);
	}

	/**
	 * Appends five fixed pairs. ctx_productid and productid both come from HycsConst.productid:
	 * one is converted here and the other when the class loads.
	 */
	private static void addSystemParams(List<NameValuePair> params) {
		params.add(new BasicNameValuePair("ctx_productid", String
				.valueOf(ctx_productid)));
		params.add(new BasicNameValuePair("ctx_webserver", String
				.valueOf(ctx_webserver)));
		params.add(new BasicNameValuePair("ctx_sourceip", String
				.valueOf(ctx_sourceip)));
		params.add(new BasicNameValuePair("versionname", String
				.valueOf(versionName)));
		params.add(new BasicNameValuePair("productid", String.valueOf(productId)));
	}

	/**
	 * Takes ownership of is and closes it. Parses a Response with radioinfo elements mapped to
	 * MRadioInfo, then copies each entry into a RadioInfo in reply order.
	 */
	private static List<RadioInfo> getRadioInfos(InputStream is) {
		HycsXmlPullParser parser = new HycsXmlPullParser();
		List<RadioInfo> radioInfos = null;
		try {
			if (is == null) {
				throw new HycsAppException("getRadioInfos null inputstream");
			}
			Response rev = null;
			if (is != null) {
				parser.alias(Response.xmlName, Response.class);
				parser.alias(Response.radioInfoName, MRadioInfo.class);
				rev = (Response) parser.fromXML(is);
			}
			if (rev == null) {
				throw new HycsAppException("null getRadioInfos response");
			}
			int code = rev.getRet();
			if (code != 0) {
				throw new RadioException("获取收藏列表失败", code);
			}
			List<MRadioInfo> mRadioInfos = rev.getRadioinfos();
			// A null or empty list leaves radioInfos null, which is then returned.
			if (mRadioInfos != null && mRadioInfos.size() > 0) {
				radioInfos = new ArrayList<RadioInfo>();
				for (MRadioInfo m : mRadioInfos) {
					radioInfos.add(new RadioInfo(m));
				}
			}
		} catch (Exception e) {
			// Every failure is logged and rethrown as HycsAppException with the original as cause.
			// A non-zero ret therefore reaches callers as a HycsAppException wrapping the
			// RadioException thrown above.
			Log.e(Tag, "", e);
			throw new HycsAppException("", e);
		} finally {
			parser.clear();
			try {
				is.close();
			} catch (Exception e) {
			}
		}
		return radioInfos;
	}

}
