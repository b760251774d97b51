/*
 * Singleton that turns player lifecycle callbacks into timed stream events: each callback starts,
 * pauses or stops a Watch and passes the accumulated milliseconds with the stored context to the
 * matching YLEStreamSense sender. It also holds a seek bar touch state and a seek position for
 * callers to read. setStream must come first, since appContext stays null until then.
 */
package com.melrivia.audio.radio.comscore;

import android.content.Context;

public class YLEStreamObserver
{
	public final static int IN_NO_TRACKING_TOUCH = 0;
	public final static int IN_START_TRACKING_TOUCH = 1;
	public final static int IN_TOUCHING = 2;
	public final static int IN_STOP_TRACKING_TOUCH = 3;
	
	private Context appContext;
	private Watch watch = new Watch();
	/**
	 * Public and lazily created, so code reading the field directly sees null before the first
	 * getInstance call.
	 */
	public static YLEStreamObserver instance;
	private int seekbarStatus = IN_NO_TRACKING_TOUCH;
	private int seekpos;

	public static YLEStreamObserver getInstance() {
		if (instance == null) {
			instance = new YLEStreamObserver();
		}
		return instance;
	}

	public void setStream(Context appContext) {
		this.appContext = appContext;
	}

	public void resetWatcher() {
		watch.reset();
	    watch.start();
	}
	
	public void onBuffering()
	{
		watch.start();
		// The total only grows at pause or stop, so play and buffering reports carry time up to
		// the last pause, not the interval just begun.
		YLEStreamSense.sendBuffering(appContext,watch.getWatchTimeInMillseconds());
	}

	public void onStart() {
		watch.start();
		YLEStreamSense.sendPlay(appContext,watch.getWatchTimeInMillseconds());
	}

	public void onPrepared() {
		watch.start();
		YLEStreamSense.sendPlay(appContext,watch.getWatchTimeInMillseconds());
	}

	public void onSeekTo(int msec) {
		// Replaces the totals with the seek target, so 90500 ms sets 90 s and 90500 ms.
		watch.seekto(msec / 1000, msec);
		YLEStreamSense.sendPlay(appContext,watch.getWatchTimeInMillseconds());
	}

	public void onPause() {
		watch.pause();
		YLEStreamSense.sendPause(appContext,watch.getWatchTimeInMillseconds());
	}

	public void onResume() {
		watch.start();
		YLEStreamSense.sendPlay(appContext,watch.getWatchTimeInMillseconds());
	}

	public void onCompleted() {
		watch.stop();
		YLEStreamSense.sendEnd(appContext,watch.getWatchTimeInMillseconds());
	}

	public void onStopPlayback() {
		watch.stop();
		YLEStreamSense.sendEnd(appContext,watch.getWatchTimeInMillseconds());
	}

	public void onDestory() {
		watch.stop();
		YLEStreamSense.sendDestory(appContext,watch.getWatchTimeInMillseconds());
	}

	public int getSeekbarStatus() {
		return seekbarStatus;
	}

	public void startSeek() {
		seekbarStatus = IN_START_TRACKING_TOUCH;
	}
	public void stopSeek() {
		seekbarStatus = IN_STOP_TRACKING_TOUCH;
	}
	public void changeToSeeking() {
		seekbarStatus = IN_TOUCHING;
	}
	public void resetSeek() {
		seekbarStatus = IN_NO_TRACKING_TOUCH;
	}

	public int getSeekpos() {
		return seekpos;
	}
	public void setSeekpos(int seekpos) {
		this.seekpos = seekpos;
	}
}
