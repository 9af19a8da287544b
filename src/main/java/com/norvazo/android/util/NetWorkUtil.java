/*
 * Builds request URIs and performs plain HTTP GETs. The createUri variants join base, a slash, the
 * path and an encoded query, and by default append the shared version/channel parameters. A URI
 * that fails to parse comes back null, which getInputStreamFromNet turns into a null stream. Every
 * connection goes through open and its shared timeout; a returned stream is owned by the caller,
 * and failed connections are disconnected here. Also reports whether a network is connected and
 * finds a local IPv4 address.
 */
package com.norvazo.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.norvazo.android.HycsConst;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.List;

/**
 * 网络工具类：拼接请求地址、HTTP GET取数据、网络状态
 */
public class NetWorkUtil {
	private static final String TAG = NetWorkUtil.class.getSimpleName();
	private static final String CHARSET = "UTF-8";

	/** 连接及读取超时(毫秒) */
	private static int timeOut = HycsConst.outTime;

	/**
	 * Static and shared by every caller; it affects only connections opened after the change.
	 */
	public static void setTimeOut(int ms) {
		timeOut = ms;
	}

	/**
	 * base/path?参数&version=…&channel=…&device=3
	 */
	public static URI createUri(String base, String path, List<NameValuePair> qparams) {
		return buildUri(base, path + "?" + format(qparams), true);
	}

	/**
	 * path already carries its own "?k=v" query.
	 */
	public static URI createUri(String base, String pathAndQuery) {
		return buildUri(base, pathAndQuery, true);
	}

	public static URI createUriNotWithSuffix(String base, String path, List<NameValuePair> qparams) {
		return buildUri(base, path + "?" + format(qparams), false);
	}

	public static URI createUriNotWithSuffix(String base, String pathAndQuery) {
		return buildUri(base, pathAndQuery, false);
	}

	/**
	 * Returns null when the text is not a valid URI; callers treat a null URI as a failed request.
	 */
	private static URI buildUri(String base, String pathAndQuery, boolean withSuffix) {
		StringBuilder sb = new StringBuilder(base).append("/").append(pathAndQuery);
		if (withSuffix) {
			// 追加版本渠道参数
			if (pathAndQuery.indexOf('?') < 0) {
				sb.append("?");
			} else if (!pathAndQuery.endsWith("?") && !pathAndQuery.endsWith("&")) {
				sb.append("&");
			}
			sb.append(HycsConst.versionChannel);
		}
		try {
			return new URI(sb.toString());
		} catch (URISyntaxException e) {
			Log.e(TAG, "bad uri: " + sb, e);
			return null;
		}
	}

	/** URL编码参数 (UTF-8)，null值作空串 */
	private static String format(List<NameValuePair> qparams) {
		StringBuilder sb = new StringBuilder();
		// A null list gives an empty query, so createUri yields "path?" and buildUri then appends
		// the suffix with no further separator.
		if (qparams == null) {
			return "";
		}
		try {
			for (NameValuePair p : qparams) {
				if (sb.length() > 0) {
					sb.append("&");
				}
				String value = p.getValue();
				sb.append(URLEncoder.encode(p.getName(), CHARSET)).append("=")
						.append(URLEncoder.encode(value == null ? "" : value, CHARSET));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is required on every Java platform, so this only wraps the checked exception.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/**
	 * HTTP GET，返回码200时返回数据流(由调用方关闭)，否则返回null
	 */
	public static InputStream getInputStreamFromNet(URI uri) {
		if (uri == null) {
			return null;
		}
		return getInputStreamFromNet(uri.toString());
	}

	public static InputStream getInputStreamFromNet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			int code = conn.getResponseCode();
			// Only 200 counts as success; any other code, or an exception, falls through to
			// disconnect and a null result.
			if (code == HttpURLConnection.HTTP_OK) {
				return conn.getInputStream();
			}
			Log.w(TAG, "http " + code + ": " + url);
		} catch (Exception e) {
			Log.e(TAG, "get failed: " + url, e);
		}
		// Reached only on failure; on success the connection stays open behind the returned
		// stream.
		if (conn != null) {
			conn.disconnect();
		}
		return null;
	}

	/**
	 * 读取整个流为文本(UTF-8)，流由调用方关闭
	 */
	public static String getStringFromNet(InputStream is) throws IOException {
		if (is == null) {
			return null;
		}
		// Reads to the end of the stream into memory, so the whole body must fit there; an empty
		// body gives an empty string.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toString(CHARSET);
	}

	/**
	 * 打开音频地址，startByte>0时从该位置续传(Range)。
	 * second is the Content-Length of this response, i.e. the bytes still to come (-1 if the
	 * server does not say). Returns null on any failure, or when a resume is not honoured with 206.
	 */
	public static TwoTuple<InputStream, Long> getMusicConnection(String url, long startByte) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			// 保证Content-Length为实际字节数
			conn.setRequestProperty("Accept-Encoding", "identity");
			// A startByte of 0 or below asks for the whole file; e.g. 1000 sends "bytes=1000-".
			if (startByte > 0) {
				conn.setRequestProperty("Range", "bytes=" + startByte + "-");
			}
			int code = conn.getResponseCode();
			// A plain 200 answer to a resume request would start again from byte 0, so 200 is
			// accepted only when no resume was asked for.
			if (code == HttpURLConnection.HTTP_PARTIAL
					|| (code == HttpURLConnection.HTTP_OK && startByte <= 0)) {
				// getContentLength gives -1 when the length is unknown or too large for an int.
				return new TwoTuple<InputStream, Long>(conn.getInputStream(),
						Long.valueOf(conn.getContentLength()));
			}
			Log.w(TAG, "music http " + code + ": " + url);
		} catch (Exception e) {
			Log.e(TAG, "music connection failed: " + url, e);
		}
		if (conn != null) {
			conn.disconnect();
		}
		return null;
	}

	/** Plain URL.openConnection, so the JVM/system proxy setting applies. */
	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeOut);
		conn.setReadTimeout(timeOut);
		return conn;
	}

	/**
	 * 是否有已连接的网络(无线或有线)
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService may return null, so both that and a missing active network give false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 本机第一个非回环IPv4地址，没有则返回null
	 */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis != null && nis.hasMoreElements()) {
				Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					// Interfaces and addresses are checked in enumeration order, so with several
					// interfaces up the first match wins.
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getLocalIpAddress", e);
		}
		return null;
	}
}
