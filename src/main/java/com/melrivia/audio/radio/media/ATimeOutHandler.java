/*
 * Handler with one restartable timeout. startTimeoutTimer posts a delayed message (30 s by
 * default), and if it arrives with the timeout flag still false, onTimeOut is called once. The
 * timer stays off until enableTimeOutTimer is called.
 */
package com.melrivia.audio.radio.media;

import android.os.Handler;
import android.os.Message;

import com.melrivia.audio.radio.utils.DebugLog;

public abstract class ATimeOutHandler extends Handler{
	private final String LOG_TAG =  "YLEPlayer";
	private final long DEFAULT_TIMEOUT =  30 * 1000L;
	private boolean available =  false;
	private long timeoutDuration =  DEFAULT_TIMEOUT;
	private boolean timeout =  false;
	public final int MSG_PREPARE_TIME_OUT =  1000;
	public abstract void onTimeOut();
	
	public boolean isTimeout() {
		return timeout;
	}

	public void setTimeout(boolean timeout) {
		this.timeout = timeout;
	}

	public void enableTimeOutTimer(){
		available = true;
	}
	
	public void disableTimeOutTimer(){
		available = false;
	}
	
	
	/**
	 * Any pending timeout is removed even when the timer is disabled, so restarting always
	 * replaces the previous one.
	 */
	public void startTimeoutTimer(){
		if(hasMessages(MSG_PREPARE_TIME_OUT)){
			removeMessages(MSG_PREPARE_TIME_OUT);
			DebugLog.d(LOG_TAG, "---cancel last all timeout timer");
		}
		if(available){
			timeout = false;
			sendEmptyMessageDelayed(MSG_PREPARE_TIME_OUT, timeoutDuration);
			DebugLog.d(LOG_TAG, "---start timeout timer");
		}
	}
	
	
	public void cancelTimeOutTimerIfThereIs() {
		// Setting the flag first makes a timeout message that is already being delivered skip
		// onTimeOut.
		timeout = true;
		if(hasMessages(MSG_PREPARE_TIME_OUT)){
			removeMessages(MSG_PREPARE_TIME_OUT);
			DebugLog.d(LOG_TAG, "---cancel last all timeout timer");
		}
	} 
	

	
	
	public long getTimeOut(){
		return timeoutDuration;
	}
	
	public void setTimeOut(long timeout){
		timeoutDuration = timeout;
	}
	
	public boolean isTimeOutTimerAvailable(){
		return available;
	}
	
	@Override
	public void handleMessage(Message msg) {
		
		switch (msg.what) {
		case MSG_PREPARE_TIME_OUT:
			if(!timeout){
				onTimeOut();
			}
			// The flag is set after the callback so a repeated delivery does not fire onTimeOut
			// again.
			timeout = true;
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
}
