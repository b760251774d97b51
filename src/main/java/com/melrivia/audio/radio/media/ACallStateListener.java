/*
 * Turns phone call-state callbacks into three hooks and tracks whether a call was seen, so the
 * idle hook fires only when a call ends. While monitoring is stopped, state changes are ignored
 * and the call flag stays unchanged.
 */
package com.melrivia.audio.radio.media;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public abstract class ACallStateListener extends PhoneStateListener{
	private boolean thereIsACall = false;
	private boolean monitoring =  true;
	
	
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		if(monitoring){
    		switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					// An idle report with no call seen, such as the first report after
					// registering, does not trigger onCallStateIdel.
					if(thereIsACall){
						onCallStateIdel();
						thereIsACall = false;
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					thereIsACall = true;
					onCallStateOffhook();
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					thereIsACall = true;
					onCallStateRinging();
					break;
				default:
					break;
			}	
    	}
		super.onCallStateChanged(state, incomingNumber);
	}
	
	
	public abstract void onCallStateIdel();
	public abstract void onCallStateOffhook();
	public abstract void onCallStateRinging();
	
	public boolean isThereACall(){
		return thereIsACall;
	}
	
	/**
	 * Lets callers reset the flag, which decides whether the next idle report calls
	 * onCallStateIdel.
	 */
	public void setIsThereACall(boolean isThereACall){
		thereIsACall = isThereACall;
	}
	
	public boolean isMonitoring(){
		return monitoring;
	}
	
	public void startMonitoring(){
		monitoring = true;
	}
	
	public void stopMonitoring(){
		monitoring = false;
	}
}
