/*
 * Registers a device as a default user with a registration server over HTTP, and holds the RSA,
 * hex and HTTP helpers that flow uses. defaultUserRegister first fetches a challenge (T, R) and a
 * public key as XML. It RSA-encrypts a credential string with that key, sends it hex-encoded in
 * the query of a second GET, and reports the returned ecode to statistics. getRegisterEcode and
 * register both fetch text through getMusicStrXmlClient and parse it with the one static pull
 * parser, so their calls must not overlap. Network and parse failures are swallowed and surface as
 * empty strings, null or empty maps.
 */
package com.norvazo.android.util;

import android.util.Log;
import android.util.Xml;

import com.norvazo.android.HycsConst;
import com.norvazo.android.statistic.Cwtv_StatisticUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.xmlpull.v1.XmlPullParser;

public class DefaultUserUtil {  
    public static final String KEY_ALGORITHM = "RSA";
    public static final String defaultpassword = "888888";
    /**
     * Shared by getRegisterEcode and register; each call resets it with setInput, so one parse
     * must finish before another starts.
     */
    public static XmlPullParser parser = Xml.newPullParser();				//解析类
    /**
     * Joined in front of the serial number to form the user name. It is also reused as the channel
     * and as the prefix of version and devtype in the register URL.
     */
    public static final String Suffer = HycsConst.HycsProductType;
    
    /**
     * 默认注册
     * @param serino 机器每个盒子上特有的序列号
     * @param ip 设备的IP地址
     * @throws Exception
     */
    public static void defaultUserRegister(String serino, String ip) throws Exception{
    	String getPK_url = HycsConst.SERVER_URL_REGISTRATION + "/registration/getPK" +"?version=WEB";
		Map<String, String> map = getRegisterEcode(getPK_url);
		// An empty map means the key request or its parsing failed; registration then stops
		// without any report.
		if (!map.isEmpty()) {

			String getRT_ecode = map.get("ecode");
			String t = map.get("T");
			String r = map.get("R");
			String pk = map.get("PK");
			// ecode "0" marks a successful key request; any other or missing value ends the method
			// without registering.
			if (getRT_ecode != null && getRT_ecode.equals("0")) 
			{
						//////////////////////测试联调用。。。。。。。。。。。。。。。 //////////////////////////////////////////////////////////////////////
						System.out.println("===getPK_url  测试联调成功=============================  ");
					
						// PK holds a hex modulus and exponent separated by '#', e.g. "a1b2#3"
						// gives n = "a1b2" and e = "3". A PK without '#' makes substring(0, -1)
						// throw, and that exception leaves this method.
						String n = pk.substring(0, pk.indexOf("#"));
						String e = pk.substring(pk.indexOf("#") + 1);		
						
						String name = Suffer + serino;
						// The RSA plaintext echoes the server's T and R together with the user
						// name and the fixed default password, joined as a query-style string.
						String needrsa = "T=" + t + "&" + "R=" + r + "&" + "name="+ name+ "&"  + "passwd=" + defaultpassword;
						
						// Radix 16 matches the hex text of PK.
						PublicKey publicKey = getPublicKey(n, e, 16);
						byte[] enBytes = encode(needrsa, publicKey);
						// With PKCS#1 padding the ciphertext is as long as the modulus, so a
						// 1024-bit key gives 128 bytes, which becomes 256 hex characters.
						String shex4 = toHexString(enBytes); // 16宁制数组，待转换成字符串
						
						String crypt =shex4.toLowerCase();  
						
						// The ciphertext travels as the crypt parameter; devip and email are sent
						// empty, and userlogno repeats the user name.
						String Register_url = HycsConst.SERVER_URL_REGISTRATION+ "/registration/register" + "?" +
								"crypt=" + crypt + "&version=" + HycsConst.HycsProductType+"_"+HycsConst.device_version + "&devtype=" + HycsConst.HycsProductType+"_"+HycsConst.device_type+"&devseri=" + serino+
								"&devip="  + "&productid=" + HycsConst.productid + "&channel=" +HycsConst.HycsProductType+ "&device="  +"3"+"&email=" +"&userlogno=" +name; 
									
			            Log.d("default user register", "register_url=" + Register_url); 
						Map<String, String> map2 = register(Register_url);
						
						// register() stores only ecode, so a non-empty map always holds it and the
						// equals() call below has a non-null value.
						if(!map2.isEmpty()){
							String ecode = map2.get("ecode");
							if (ecode.equals("0")) {
								Log.d("default register  ", "注册 成功");
								// Success and failure are both reported to statistics; a failure
								// carries the server's ecode.
								Cwtv_StatisticUtil.cwtv_register("Y","",name);
							} else {
								Cwtv_StatisticUtil.cwtv_register("N",ecode,name);
							}
							
						}
			}	
		}
    }
    
    /**
     * 生成公钥
     * @param modulus
     * @param publicExponent
     * @param radix
     * @return
     * @throws Exception
     */
    public static PublicKey getPublicKey(String modulus, String publicExponent,int radix) throws Exception {
		// Both strings are parsed in the given radix; text that isn't a number in that radix
		// throws NumberFormatException.
		BigInteger m = new BigInteger(modulus, radix);
		BigInteger e = new BigInteger(publicExponent, radix);
		RSAPublicKeySpec keySpec = new RSAPublicKeySpec(m, e);
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
		PublicKey publicKey = keyFactory.generatePublic(keySpec);
		return publicKey;
	}
	
    /**
     * 生成私钥
     * @param modulus
     * @param privateExponent
     * @param radix
     * @return
     * @throws Exception
     */
	public static PrivateKey getPrivateKey(String modulus,String privateExponent,int radix) throws Exception {
		BigInteger m = new BigInteger(modulus, radix);
		BigInteger e = new BigInteger(privateExponent, radix);
		RSAPrivateKeySpec keySpec = new RSAPrivateKeySpec(m, e);
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
		PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
		return privateKey;
	}
	
	/**
	 * 加密数据
	 * @param data
	 * @param publicKey
	 * @return
	 * @throws Exception
	 */
	public static byte[] encode(String data, PublicKey publicKey)
			throws Exception {
		// PKCS#1 padding limits the plaintext to the key size in bytes minus 11, e.g. 117 bytes
		// for a 1024-bit key; data.getBytes() uses the platform default charset.
		Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		byte[] enBytes = cipher.doFinal(data.getBytes());
		return enBytes;
	}
	
	 public static byte[] decode(byte[] enBytes, PrivateKey privateKey) throws Exception {    
         // Plain "RSA" leaves the mode and padding to the provider's default.
         Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);    
         cipher.init(Cipher.DECRYPT_MODE, privateKey);  
         byte[] deBytes = cipher.doFinal(enBytes);    
         return deBytes;    
     } 

	private static char[] HEXCHAR = { '0', '1', '2', '3', '4', '5', '6', '7',
		            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	/** 
	     * 转化字节数组为16进制字串 
	     *  
	     * @param b 
	     *            字节数组 
	     * @return 16进制字串 
	     */  
    public static String toHexString(byte[] b) {  
        // Each byte becomes two lowercase hex digits, high nibble first. For byte 0xAB (-85), (b &
        // 0xf0) >>> 4 = 10 gives 'a', then b & 0x0f = 11 gives 'b'. The masks drop the sign
        // extension of negative bytes.
        StringBuilder sb = new StringBuilder(b.length * 2);  
        for (int i = 0; i < b.length; i++) {  
            sb.append(HEXCHAR[(b[i] & 0xf0) >>> 4]);  
            sb.append(HEXCHAR[b[i] & 0x0f]);  
        }  
        return sb.toString();  
    }
	
    /**
	 * 处理xml中的注册 R T 和PK值
	 * @param urlPath
	 * @return
	 */
	public static Map<String, String> getRegisterEcode(String urlPath) {
		InputStream is = null;
		Map<String, String> map = new HashMap<String, String>();
		try {
			// A failed request returns "" instead of throwing, so the parser gets empty input and
			// the map stays empty.
			String str = getMusicStrXmlClient(urlPath);
			is = new ByteArrayInputStream(str.getBytes());
			parser.setInput(is, "UTF-8");
			int pareventType = parser.getEventType();
			while (pareventType != XmlPullParser.END_DOCUMENT) {
				switch (pareventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String nodeName = parser.getName();
					if ("ecode".equals(nodeName)) {
						// nextText() moves the parser to the element's end tag, so next() resumes
						// after it. Only the four known tags are kept, and a repeated tag
						// overwrites the earlier value.
						String value = parser.nextText();
						map.put(nodeName, value);
					} else if ("T".equals(nodeName)) {
						String value = parser.nextText();
						map.put(nodeName, value);
					} else if ("R".equals(nodeName)) {
						String value = parser.nextText();
						map.put(nodeName, value);
					}else if ("PK".equals(nodeName))
					{
						String value = parser.nextText();
						map.put(nodeName, value);
					}
					break;
				}
				pareventType = parser.next();
			}
		} catch (Exception e) {
			// On a parse error the method still returns the entries collected before it.
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return map;
	}
	
	/**
	 * 处理xml中的注册ecode值
	 * @param urlPath
	 * @return
	 */
	public static Map<String, String> register(String urlPath) {
	    InputStream is = null;
		Map<String,String> map = new HashMap<String, String>();
		 try {
			// Same fetch and parse flow as getRegisterEcode, but only ecode is kept.
			String str = getMusicStrXmlClient(urlPath);
			is = new ByteArrayInputStream(str.getBytes());
			parser.setInput(is, "UTF-8");
			int pareventType=parser.getEventType();
			while (pareventType!=XmlPullParser.END_DOCUMENT) {
				switch (pareventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String nodeName = parser.getName();
					if("ecode".equals(nodeName)){
						String value=parser.nextText();
						map.put(nodeName, value);
					}
			    	break;
				}
				pareventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}  
			}
		}
		return map;
	}

	/**
	 * GET 请求并返回响应文本，请求失败时返回空字符串
	 * @param urlPath
	 * @return
	 * @throws Exception
	 */
	public static String getMusicStrXmlClient(String urlPath) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(urlPath).openConnection();
		String text = "";
		try {
			conn.connect();
			int responseCode = conn.getResponseCode();
			// A non-positive code is read like HTTP 200; any other code throws, and the catch
			// below turns that into "".
			if (responseCode <= 0 || responseCode == HttpURLConnection.HTTP_OK) {
				text = read(conn.getInputStream(), "utf-8");
			} else {
				throw new Exception("response code error : " + responseCode);
			}
			conn.disconnect();
			return text;
		} catch (Exception e) {
			// The finally block still runs after this return, so the connection is released on
			// every path.
			return "";
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * POST 请求并返回响应文本，请求失败时返回空字符串
	 * @param urlPath
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public static String getMusicStrXmlClientPost(String urlPath, String data) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(urlPath).openConnection();
		String text = "";
		try {
			// setDoOutput must come before connect(), and the body must be written before
			// getResponseCode() completes the request.
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.connect();
			OutputStream o = conn.getOutputStream();
			// The body bytes use the platform default charset.
			o.write(data.getBytes());
			int responseCode = conn.getResponseCode();
			if (responseCode <= 0 || responseCode == HttpURLConnection.HTTP_OK) {
				text = read(conn.getInputStream(), "utf-8");
				System.out.println(text);
			} else {
				throw new Exception("response code error : " + responseCode);
			}
			conn.disconnect();
			return text;
		} catch (Exception e) {
			conn.disconnect();
			return "";
		} finally {
			conn.disconnect();
		}
	}

	
	/**
	 * GET 请求并返回响应流，请求失败时返回 null
	 * @param urlPath
	 * @return
	 * @throws Exception
	 */
	public static InputStream getMusicXmlClient(String urlPath) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(urlPath).openConnection();
		InputStream is = null;
		try {
			conn.connect();
			int responseCode = conn.getResponseCode();
			// On success the stream is returned with the connection still open, so the caller must
			// read and close it; on failure the method disconnects and returns null.
			if (responseCode <= 0 || responseCode == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
			} else {
				throw new Exception("response code error : " + responseCode);
			}
			return is;
		} catch (Exception e) {
			conn.disconnect();
			return null;
		}
	}

	private static String read(InputStream in, String charset)
			throws IOException {
        // Reading stops once the running total passes 512000 bytes. The test runs after each read,
        // so with full 4096-byte reads 516096 bytes are kept and the chunk read when the test
        // fails is dropped.
        byte[] buf = new byte[4096];
		ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
		// 读取总量超过 512000 字节后停止
        int c = 0;
        for (int pos; (pos = in.read(buf)) != -1 && c <= 512000;) {
			c += pos;
			out.write(buf, 0, pos);
		}
        in.close();
        // The input stream is closed here, so callers must not reuse it; a null charset falls back
        // to the platform default.
        return charset == null ? new String(out.toByteArray()) : new String(out.toByteArray(), charset);
    }
  
}
