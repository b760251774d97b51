/*
 * Turns connectivity broadcasts into a connected or switched-off call on a single listener.
 * onReceive ignores broadcasts while monitoring is off. It skips the first connectivity change it
 * sees, only clearing the first-time flag, and checks the active network on later ones. A listener
 * must be set before the second change arrives, because onReceive calls it without a null check.
 */
package com.melrivia.audio.radio.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * this class is a broadcast receiver to monitor the dataFlow changes and fire the according event
 */
public class NetworkConnectivityReceiver extends BroadcastReceiver{
	private ConnectivityManager connManager;
	private  IOnNetworkChangedListener listener;
	private boolean monitoring = true; 
	/**
	 * Starts true, so the first connectivity broadcast fires no callback; setting it back to true
	 * brings that skip back.
	 */
	private boolean isFirstTimeReceivedNetworkChnage = true;

	
	public NetworkConnectivityReceiver(Context context){
		connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@Override
	public void onReceive(Context con, Intent intent) {
		if(!monitoring) return;
		if(intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			if(connManager!=null && !isFirstTimeReceivedNetworkChnage) {
				NetworkInfo n = connManager.getActiveNetworkInfo();
				// No active network, or one that is not connected, both count as switched off.
				if(n!=null && n.isConnected()){
					listener.onNetworkConnected();
				}
				else{
					listener.onNetworkSwitchOff();
				}
			}
			
			// This is cleared even when connManager is null, so the skip covers one broadcast
			// only.
			isFirstTimeReceivedNetworkChnage = false;
			
		}
	}

	public boolean isFirstTimeReceivedNetworkChnage() {
		return isFirstTimeReceivedNetworkChnage;
	}

	public void setFirstTimeReceivedNetworkChnage(
			boolean isFirstTimeReceivedNetworkChnage) {
		this.isFirstTimeReceivedNetworkChnage = isFirstTimeReceivedNetworkChnage;
	}

	public ConnectivityManager getConnManager() {
		return connManager;
	}

	public void setConnManager(ConnectivityManager connManager) {
		this.connManager = connManager;
	}

	public  IOnNetworkChangedListener getListener() {
		return listener;
	}

	public void setOnNetWorkChangedListener( IOnNetworkChangedListener listener) {
		this.listener = listener;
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
	
	public interface IOnNetworkChangedListener{
		
		public void onNetworkConnected();
		
		public void onNetworkSwitchOff();
	}
	
	
}
