/*
 * Wraps the d, i and e calls of android.util.Log so that each message is written only when
 * APPData.isLOG_ABLE() returns true. The flag is read again on every call, so changing it in
 * APPData affects the next message with no restart.
 */
package com.melrivia.audio.radio.utils;

import android.util.Log;

import com.melrivia.audio.radio.storage.APPData;

public class DebugLog {
	
 /**
  * DO NOT SHOW LOGCAT IN RELEASE VERSION.
  *
  */
	public static final String LOG_TAG_HTTP = "http";
	public static final String LOG_TAG_SHOUTBOX = "shoutbox";
	public static final String LOG_TAG_NORMAL = new String("com.melrivia.audio");
	public static final String LOG_TAG_TEST = new String("testRunner");
	public static final String LOG_TAG_PARSER = new String("parser");
	final public static String LOG_TAG_LOCAL_STORAGE = new String("localstorage");
	final public static String LOG_TAG_LOGCATUTIL = new String("logcatutil");
	final public static String LOG_TAG_BORADCAST = new String("boradcast");
	final public static String LOG_TAG_FRAGMENT = new String("fragment");
	
	/**
	 * is LOG_ABLE return true, LOGCAT will showed, or will not show LOGCAT.
	 */
	private static boolean LOG_ABLE;

	public static void d(String tag,String msg) {
		if(isLogAble()){
		    Log.d(tag,msg);			
		}else {
			return;
		}
	}
	
	public static void i(String tag,String msg) {
		if(isLogAble()){
		    Log.i(tag,msg);			
		}else {
			return;
		}
	}

	public static void e(String tag,String msg) {
		if(isLogAble()){
			Log.e(tag,msg);
		}else{
			return;
		}
		
	}
	/**
	 * Copies the current APPData flag into LOG_ABLE and returns it. The returned value, not the
	 * field, is what gates each log call.
	 */
	private static boolean isLogAble(){
		LOG_ABLE = APPData.isLOG_ABLE();
		return LOG_ABLE;
	}

}
