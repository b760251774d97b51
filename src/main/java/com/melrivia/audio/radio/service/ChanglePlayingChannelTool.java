/*
 * Lets one activity close others through broadcasts. An activity registers a
 * FinishSelfActivityReciever for the finish action, and sendFinishActivityBoradcast then makes
 * each registered activity finish itself. The open-home-tab action can be sent, but no receiver
 * here listens for it. One tool holds one receiver and one activity, so register and unregister
 * through the same instance.
 */
package com.melrivia.audio.radio.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ChanglePlayingChannelTool {
	public static final String ACTION_FINISH = "finish";	
	private FinishSelfActivityReciever finishSelfReceiver;
    private Activity ct;

	public class FinishSelfActivityReciever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_FINISH)) {
				ct.finish();
			}
		}
	}
	

	public static final String ACTION_OPEN_HOME_TAB = "open home tab";

	
	public static final String ACTION_START_SPLASH_ACTIVITY = "action_start_splash_activity"; 

	
	public void registerFinishSelfActivityReciever(Activity ct){
        // Remembered so the receiver knows which activity to finish; registering again on the same
        // tool replaces both the activity and the held receiver.
        this.ct=ct;
        finishSelfReceiver = new FinishSelfActivityReciever();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_FINISH);
        ct.registerReceiver(finishSelfReceiver, filter);
	}
	
	public void unregisterFinishSelfActivityReciever(Activity ct){
        // The null check makes unregistering twice, or before registering, a no-op.
        if(finishSelfReceiver != null){
            ct.unregisterReceiver(finishSelfReceiver);
            finishSelfReceiver = null;
        }
	}
	
	public void sendOpenHomeTabBoradcast(Activity context){
		Intent intent = new Intent();   
	    intent.setAction(ACTION_OPEN_HOME_TAB);   
	    context.sendBroadcast(intent);  
	}
	
	public void sendFinishActivityBoradcast(Activity context){
		Intent intent = new Intent();   
	    intent.setAction(ACTION_FINISH);   
	    context.sendBroadcast(intent);  
	}
	

}
