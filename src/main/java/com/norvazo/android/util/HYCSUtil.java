/*
 * Small static string helpers: a reflection dump of an object's field values, a rewrite of a URL's
 * host part to a given address, and a choice between gb2312 and utf-8 for a stream's bytes. The
 * helpers are independent and catch their exceptions, returning a fallback instead.
 */
package com.norvazo.android.util;

import android.text.TextUtils;

import java.io.InputStream;
import java.lang.reflect.Field;

public final class HYCSUtil {
	private static final String LOGTAG = HYCSUtil.class.getSimpleName();

	/**
	 * Reads only fields declared by c itself, not inherited ones; null values, values printing as
	 * empty and fields that fail to read are skipped. E.g. class Foo with a=1 and b=null gives
	 * "Foo: ,a==1", a comma preceding each field.
	 */
	public final static String ConvertClassToString(Class c, Object object) {
		String _rlt = "";
		try {
			StringBuffer _rltBuf = new StringBuffer();
			Field[] fields = c.getDeclaredFields();
			if (fields != null) {
				_rltBuf.append(c.getSimpleName() + ": ");
				for (int i = 0; i < fields.length; i++) {
					try {
						Field field = fields[i];
						field.setAccessible(true);
						Object value = field.get(object);// 得到此属性的值
						if (value != null) {
							String _value = String.valueOf(value);
							if (!TextUtils.isEmpty(_value)) {
								_rltBuf.append(",");
								_rltBuf.append(field.getName());
								_rltBuf.append("==");
								_rltBuf.append(_value);
							}
						}
					} catch (Exception e) {
					}
				}
			}
			_rlt = _rltBuf.toString();
		} catch (Exception e) {
		}
		return _rlt;
	}

	/**
	 * 把域名地址 转换 为ip地址
	 * 
	 * @param url
	 * @param ip
	 * @return
	 */
	public final static String changeDomainToIp(String url, String ip) {
		String rltUrl = url;
		if (!TextUtils.isEmpty(url) || !TextUtils.isEmpty(ip)) {
			try {
				int startIndex = url.indexOf("://");
				if (startIndex != -1) {
					int urlEndIndex = url.indexOf("/", startIndex + 3);
					if (urlEndIndex == -1) {
						urlEndIndex = url.length();
					}
					String oldUrl = url.substring(startIndex + 3, urlEndIndex);
					rltUrl = url.replace(oldUrl, ip);
				}
			} catch (Exception e) {
			}
		}
		return rltUrl;
	}

	/**
	 * 获取流内容编码
	 * 
	 * @param is
	 * @return
	 */
	public final static String getCharset(InputStream is) {
		// Reads only what available() reports, then tries each charset in enum order, stopping at
		// the first whose decode and re-encode keeps the length within one byte; if none does, the
		// last tried, utf-8, remains. Any exception also gives utf-8, and the stream is closed in
		// every case.
		String PAGE_ENCODING = "text/html; charset=";
		try {
			int lenth = is.available();
			byte[] bytes = new byte[lenth];
			is.read(bytes);
			for (enum_Charset charset : enum_Charset.values()) {
				PAGE_ENCODING = charset.getName();
				String str = new String(bytes, PAGE_ENCODING);
				byte[] bytes_test = str.getBytes(PAGE_ENCODING);
				if (Math.abs(bytes.length - bytes_test.length) <= 1) {// 检测到相同编码页面则跳出
					break;
				}
			}
		} catch (Exception e) {
			PAGE_ENCODING = enum_Charset.utf.getName();
		} finally {
			try {
				is.close();
			} catch (Exception e2) {
			}
		}
		return PAGE_ENCODING;
	}

	/**
	 * Declaration order is the order getCharset tries them.
	 */
	private enum enum_Charset {
		gb2312("gb2312"), utf("utf-8");

		private String name;

		private enum_Charset(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	};

}
