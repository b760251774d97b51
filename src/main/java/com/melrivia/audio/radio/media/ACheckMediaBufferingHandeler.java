/*
 * Polls a player until its position advances. It calls onCheckingStart when a check begins and
 * onCheckingEnd once when it ends. startCheckBufferingTask runs a first check at once. Each
 * not-buffered result schedules a recheck 3 s later, and a buffered result posts a played message
 * that ends the check. A non-null task marks a check in progress, and onBuffered clears it and
 * removes pending messages, so later stops do nothing.
 */
package com.melrivia.audio.radio.media;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Message;
import android.widget.VideoView;

import com.melrivia.audio.radio.utils.DebugLog;

@SuppressLint("HandlerLeak")
public abstract class ACheckMediaBufferingHandeler extends ATimeOutHandler{
	private static final int MSG_VIDEO_STATE_PREPARING = 2000;
	private static final int MSG_VIDEO_STATE_PLAYED = 2001;
	private MediaPlayer player;
	private VideoView videoView;
	private int mediaType =  ACheckMediaBufferedTask.MEDIA_TYPE_UNKNOW;
	private final String LOG_TAG =  "YLEPlayer";
	/**
	 * 2 × 60 × 1000 = 120000 ms. The constructor disables the timer, so startTimeoutTimer
	 * schedules this only after enableTimeOutTimer is called.
	 */
	private final long TIME_OUT = 2 * 60 * 1000L;
	private CheckMediaPlayedOrNotTask task;
	public abstract void onCheckingStart();
	public abstract void onCheckingEnd();
	
	
	public ACheckMediaBufferingHandeler(){
		super();
		super.disableTimeOutTimer();
		super.setTimeOut(TIME_OUT);
	}
	
	
	/**
	 * A timeout ends the check the same way a buffered result does.
	 */
	@Override
	public void onTimeOut() { 
		onBuffered();
	}
	
	@Override
	public void handleMessage(Message msg) {
		if(MSG_VIDEO_STATE_PREPARING == msg.what){
			reChecking();
		}else if(MSG_VIDEO_STATE_PLAYED == msg.what){
			onBuffered();
		}else{
			// The timeout message and any others go to ATimeOutHandler.
			super.handleMessage(msg);
		} 
	}
	
	public void startCheckBufferingTask(MediaPlayer player){
		DebugLog.d(LOG_TAG, "---start check audio buffering timer");
		this.player = player;
		mediaType = ACheckMediaBufferedTask.MEDIA_TYPE_AUDIO;
		startTimeoutTimer();
		onCheckingStart();
		// Clearing queued messages before the new task is created stops retries and played
		// messages from an earlier check from acting on this one.
		cancelCheckBufferingTimerIfThereIS(); 
		task =  new CheckMediaPlayedOrNotTask();
		task.setMediaType(ACheckMediaBufferedTask.MEDIA_TYPE_AUDIO);
		task.setPlayer(player);
		task.run();
	}
	
	public void startCheckBufferingTask(VideoView viedeoView){
		DebugLog.d(LOG_TAG, "---start check video buffering timer");
		videoView = viedeoView;
		mediaType = ACheckMediaBufferedTask.MEDIA_TYPE_VIDEO;
		startTimeoutTimer();
		onCheckingStart();
		cancelCheckBufferingTimerIfThereIS();
		task =  new CheckMediaPlayedOrNotTask();
		task.setMediaType(ACheckMediaBufferedTask.MEDIA_TYPE_VIDEO);
		task.setVideoView(viedeoView);
		task.run();
	}
	
	
	/**
	 * Ends an active check through onBuffered, and does nothing when none is running.
	 */
	public void stopCheckBufferingTask(){
		if(task!= null){
			onBuffered();
		} 
	}
	
	private void onBuffered(){
		if(task!= null){
			onCheckingEnd();
			cancelTimeOutTimerIfThereIs();
			cancelCheckBufferingTimerIfThereIS();
			task = null;
			DebugLog.d(LOG_TAG, "---stop check buffering timer");
		} 
	}
	
	
	private final class CheckMediaPlayedOrNotTask extends ACheckMediaBufferedTask{
		@Override
		public void onMediaNotBuffered() {
			// Retries every 3000 ms until the position advances, the check is stopped, or the
			// timeout fires.
			sendEmptyMessageDelayed(MSG_VIDEO_STATE_PREPARING, 3000);
		}
		
		@Override
		public void onMediaBuffered() {
			sendEmptyMessage(MSG_VIDEO_STATE_PLAYED);
		}
	}
	
	
	/**
	 * Reuses the current task and reapplies the stored media type and sources before probing
	 * again.
	 */
	private void reChecking(){
		task.setMediaType(mediaType);
		task.setPlayer(player);
		task.setVideoView(videoView);
		task.run();
	}
	
	public void cancelCheckBufferingTimerIfThereIS() {
		if(hasMessages(MSG_VIDEO_STATE_PREPARING)){
			removeMessages(MSG_VIDEO_STATE_PREPARING);
			DebugLog.d(LOG_TAG, "---cancel check buffering timer");
		}
		// A played message still queued from an earlier check would end the next one at once.
		removeMessages(MSG_VIDEO_STATE_PLAYED);
	} 
	
	
	
}
