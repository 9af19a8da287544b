/*
 * Requests the message list from the server with a GET and turns the XML reply into a Response
 * whose messages field holds Xml_Message objects. getMessages returns null when the request or the
 * parse throws, or when the parser yields nothing.
 */
package com.norvazo.android.util;

import com.norvazo.android.HycsConst;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class MessageUtil {
	
	public static class Response{
		public static final String xmlName = "response";
		public static final String messageName = "message";
		
		/**
		 * Filled by the parser from the message elements of the reply.
		 */
		public List<Xml_Message> messages;
		
		@Override
		public String toString() {
			return HYCSUtil.ConvertClassToString(Response.class, this);
		}
	}
	

	/**
	 * Built once at class load from HycsConst values and appended to SERVER_URL on each call.
	 */
	static final String message_url = "/message/getmessages?productid=" + HycsConst.productid + "&devicetype=" + HycsConst.device_type + "&versionno=" + HycsConst.version;
    /**
     * 得到消息列表，若不能得到，返回null
     */
    public static Response getMessages(){
    	
    	String url = HycsConst.SERVER_URL + message_url;
    	
    	Response messageResponse = null;
    	
    	InputStream is = null;
    	HycsXmlPullParser parser = new HycsXmlPullParser();
    	try {

        	System.out.println(url);
        	
        	URL myurl = new URL(url);
        	HttpURLConnection conn;
        	
        	conn = (HttpURLConnection)myurl.openConnection();
        	conn.setConnectTimeout(10 * 1000);
        	conn.setRequestMethod("GET");
        	// Only a 200 reply opens the input stream; any other status leaves is null.
        	int code = conn.getResponseCode();
        	if(code == HttpURLConnection.HTTP_OK){  //如果打开连接成功
        		is = conn.getInputStream();
        	}

        	
        	// The aliases tell the parser which class to build for the response and message
        	// elements.
        	parser.alias("response",Response.class);
        	parser.alias("message", Xml_Message.class);
        	messageResponse = (Response)parser.fromXML(is);
        	
        	if(messageResponse==null){
        		
        		return null;    //如果服务器返回数据异常
        	}
        	else{
        		//解析成功
        		System.out.println(messageResponse);
        	}
		} catch (Exception e) {
			e.printStackTrace();
			return null;  //请求或解析失败
		}   
        finally {
        	if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
        return messageResponse;
    }
}
