/*
 * Builds a multipart/form-data body by hand from name/value pairs and posts it with
 * HttpURLConnection. sendPost2 turns the list into one string through getRequestContent2 and
 * writes it to the request stream. It reports success only for an HTTP 200 response. Each part
 * starts with the shared boundary and is filled through KEY_VALUE_FORMDATA_TEMPLATE, and the body
 * ends with CONTENT_TAILER. addKeyValuePair builds one such part on its own, URL-encoding the key
 * and value in UTF-8 first.
 */
package com.melrivia.audio.radio.utils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * This is a post util class
 */
public class MultipartPost {
	public static String addKeyValuePair(String key, String value) throws UnsupportedEncodingException{
		String bounday ="\r\n--"+ BOUNDRY +"\r\n" ;
		
        key = URLEncoder.encode(key, ENCODING);
		value = URLEncoder.encode(value, ENCODING);
		
		String eccodingKeyValue = String.format(KEY_VALUE_FORMDATA_TEMPLATE, key, value);
		
		String resultString = bounday.concat(eccodingKeyValue);
		
		return resultString;
		
	}
	
	/**
	 * Keys and values go into the template as given, with no URL encoding. For pairs (a,1),(b,2)
	 * the result is boundary, part a, boundary, part b, then the closing tailer. An empty list
	 * yields only the tailer.
	 */
	private static String getRequestContent2(List<NameValuePair> nameValuePairs) throws UnsupportedEncodingException{
		String bounday = "\r\n--"+ BOUNDRY +"\r\n" ;
		StringBuilder result= new StringBuilder();
		String key, value, keyValue;
		for (int i = 0; i < nameValuePairs.size(); i++) {
			key = nameValuePairs.get(i).getName();
			value = nameValuePairs.get(i).getValue();
			keyValue = String.format(KEY_VALUE_FORMDATA_TEMPLATE, key, value);
			result.append(bounday);
			result.append(keyValue);
		}
		result.append(CONTENT_TAILER);
		
		return result.toString();		
	}
		
	public static boolean sendPost2(String targetURL, List<NameValuePair> nameValuePairs){
		int responseCode =0;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(targetURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(10000); //miliseconds
			conn.setConnectTimeout(15000); // miliseconds
			conn.setDoOutput(true);  //于是使用URL连接进行输出	  
			conn.setDoInput(true);   //于是使用URL连接进行输入	   
			conn.setUseCaches(false);  //忽略缓存
			conn.setRequestMethod("POST");
			
			conn.setRequestProperty("Content-Type", CONTENT_TYPE);
			
			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os));
			// The body is written before connect(); getOutputStream has already opened the
			// connection, so the later connect() adds nothing.
			writer.write(getRequestContent2(nameValuePairs));
			writer.close();
			os.close();
		
			conn.connect();
			responseCode = conn.getResponseCode();			
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Also runs after a catch block returns false, so the connection is released on every
			// path.
			if(conn != null) {
				conn.disconnect();
			}
		}	
        //Status Code: 200 OK success,back 200 means success
		if(responseCode != HttpURLConnection.HTTP_OK){
			// Any status other than 200, including other 2xx codes, counts as failure.
			return false;
		}else {
			return true;		
		}			
	}

	private static final String BOUNDRY = "----WebKitFormBoundaryuIdAMytGpaPUNIjA"; // simulate Browsers produce.
	private static final String CONTENT_TYPE = "multipart/form-data;boundary="+ BOUNDRY ;
	private static final String CONTENT_TAILER = "\r\n--"+ BOUNDRY +"--\r\n";
	private static final String ENCODING = "utf-8";
	private static final String KEY_VALUE_FORMDATA_TEMPLATE = "Content-Disposition: form-data; name=%s\r\n\r\n%s";
	
	
}
