/*
 * Runs a one-shot check on the calling thread. It reads the playback position of a MediaPlayer or
 * a VideoView, chosen by mediaType, and calls onMediaBuffered when the position is positive.
 * Otherwise it calls onMediaNotBuffered. The media type and matching source must be set before
 * run, or the position stays -1 and the media is reported as not buffered. isRun is true only
 * while a check is executing.
 */
package com.melrivia.audio.radio.media;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.melrivia.audio.radio.utils.DebugLog;

public abstract class ACheckMediaBufferedTask implements Runnable {
	private MediaPlayer player;
	private VideoView videoView;
	private boolean isRun =  false;
	private final int BAD_MEDIA_DURATION =  -1;
	private int mediaType =  MEDIA_TYPE_UNKNOW;
	public static final int MEDIA_TYPE_UNKNOW =  -1;
	public static final int MEDIA_TYPE_AUDIO =  1;
	public static final int MEDIA_TYPE_VIDEO =  2;
	private final String LOG_TAG =  "YLEPlayer_CheckMediaStateTask";
	public abstract void onMediaBuffered();
	public abstract void onMediaNotBuffered();
	
	
	@Override
	public void run() {
		checkMediaBufferedOrNot();
	}
	
	public void setMediaType(int mediaType){
		this.mediaType = mediaType;
	}
	
	
	public void setPlayer(MediaPlayer player){
		this.player = player;
	}
	
	public void setVideoView(VideoView videoView){
		this.videoView = videoView;
	}
	
	
	private void checkMediaBufferedOrNot(){
		isRun = true;
		try {
			int position = getMediaPosition();
			// A position of 0 (started but not advanced) or -1 (not playing, failed, or unknown
			// type) both count as not buffered.
			if(position>0){
				onMediaBuffered();
			}else{
				onMediaNotBuffered();
			}
		}catch (IllegalArgumentException e) {
			
			e.printStackTrace();
		}finally{
			isRun = false;
		}
	}
	
	/**
	 * Returns -1 unless the source chosen by mediaType is non-null and playing. Exceptions from
	 * the player are printed and leave -1.
	 */
	private int getMediaPosition(){
		int posititon =  BAD_MEDIA_DURATION;
		switch (mediaType) {
		case MEDIA_TYPE_AUDIO:
			if(player != null){
				try{
					if(player.isPlaying()){ 
						posititon = player.getCurrentPosition();
					}	 
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			break;
		case MEDIA_TYPE_VIDEO:
			if(videoView != null){
				try{
					if(videoView.isPlaying()){ 
						posititon = videoView.getCurrentPosition();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			break;
		default:
			posititon =  BAD_MEDIA_DURATION;
			break;
		}
		DebugLog.d(LOG_TAG, "---CheckMediaBufferingTask position" +  posititon );
		return posititon;
	}


	public boolean isRun() {
		return isRun;
	}

}
