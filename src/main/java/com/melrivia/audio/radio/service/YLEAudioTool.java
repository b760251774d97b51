/*
 * Broadcasts and listens for the start and the end of audio preparation. An activity registers an
 * AudioPrepareReciever for both actions, and the send methods broadcast them. The receiver passes
 * each action to its matching handler, which by default only writes a debug log line. Monitoring
 * can be paused and resumed without unregistering the receiver.
 */
package com.melrivia.audio.radio.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melrivia.audio.radio.utils.DebugLog;

public class YLEAudioTool {
    public static final String MSG_PREPARE_START = "start prepare";
    public static final String MSG_PREPARE_END = "parepar end";
    private AudioPrepareReciever reciever;

    public class AudioPrepareReciever extends BroadcastReceiver{
        /**
         * Starts true, so a new receiver reacts at once; after stopMonitoring, onReceive drops
         * every broadcast until startMonitoring is called.
         */
        private boolean inMonitoring = true;
        
        public boolean isInMonitoring() {
			return inMonitoring;
		}

		public void startMonitoring(){
			inMonitoring = true;
		}
		
		public void stopMonitoring(){
			inMonitoring = false;
		}
		
        @Override
        public void onReceive(Context context, Intent intent) {
        	if (!inMonitoring) {
				return;
			}
        	
        	String action = intent.getAction();
        	// The filter admits only these two actions, so exactly one of the branches runs for
        	// each broadcast that gets through.
        	if (action.equals(MSG_PREPARE_START)) {
            	onRecievePrepareStartEvent();
			}else if (action.equals(MSG_PREPARE_END)) {
				onRecievePrepareEndEvent();
			}
        }

        /**
         * These hooks can be overridden in a subclass to react to preparation events; the base
         * versions only log.
         */
        public void onRecievePrepareStartEvent(){
        	 DebugLog.d(DebugLog.LOG_TAG_BORADCAST,"---onRecievePrepareStartEvent");
        }

        public void onRecievePrepareEndEvent(){
        	 DebugLog.d(DebugLog.LOG_TAG_BORADCAST,"---onRecievePrepareEndEvent");
        }
    }

    public void registerAudioPrepareReciever(Activity ct){
        // Each call replaces the held receiver, so only the most recently registered one can be
        // unregistered through this tool.
        reciever = new AudioPrepareReciever();
		IntentFilter filter = new IntentFilter();
		filter.addAction(MSG_PREPARE_START);
		filter.addAction(MSG_PREPARE_END);
        ct.registerReceiver(reciever, filter);
	}

    public void unregisterAudioPrepareReciever(Activity ct){
        // The null check makes a repeated call, or one made before registering, a no-op.
        if(reciever != null){
            ct.unregisterReceiver(reciever);
            reciever = null;
        }
    }

    public void sendPrepareStartBraodcast(Activity context){
    	Intent intent = new Intent();   
	    intent.setAction(MSG_PREPARE_START);   
	    context.sendBroadcast(intent);  
    }

    public void sendPrepareEndBraodcast(Activity context){
    	Intent intent = new Intent();   
	    intent.setAction(MSG_PREPARE_END);   
	    context.sendBroadcast(intent);  
    }
}
