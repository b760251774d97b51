package com.melrivia.audio.radio.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.VideoView;

import com.melrivia.audio.radio.comscore.YLEStreamObserver;
import com.melrivia.audio.radio.comscore.YLEStreamSense;
import com.melrivia.audio.radio.controller.MediaParser;
import com.melrivia.audio.radio.controller.MetricsParser;
import com.melrivia.audio.radio.model.Config;
import com.melrivia.audio.radio.model.RegionalStation;
import com.melrivia.audio.radio.storage.APPData;
import com.melrivia.audio.radio.utils.DebugLog;

import java.util.HashMap;

/**
 * Plays an HLS stream in a VideoView for the set station and reports state changes to a listener
 * and to YLEStreamObserver. Call setStation before start().
 */
public class VideoPlayer {
	private final static String TAG= "VideoPlayer";
	protected Enum<State> state = State.IDLE;
	private Uri streamUri;
	
	/**
	 * A zero-length array used only as the lock for writes to state. Reads of state are not
	 * synchronized.
	 */
	private byte[] stateLock = new byte[0];
	private Context ct;
	public VideoView videoView;
	private boolean monitoring;
	private RegionalStation station;
	private HashMap<String, String> metricsLabels = null; 
	private DefaultOnMediaStateChangedListener videoStateChangedlistener;

	
	public VideoPlayer(Context _ct, VideoView vView){
		ct = _ct;
		monitoring = false;
		videoView = vView;
		videoStateChangedlistener = new DefaultOnMediaStateChangedListener();
		
		setListenerOnVideoView();

		initStreamSense();
		YLEStreamObserver.getInstance().onBuffering();
	}
	
	public DefaultOnMediaStateChangedListener getListener() {
		return videoStateChangedlistener;
	}
	
	public void setListener(DefaultOnMediaStateChangedListener listener){
		videoStateChangedlistener = listener;
	}
	
	/**
	 * Runs off the main thread. Returns true only when a non-empty stream URI was found, and only
	 * then sets streamUri, metricsLabels and monitoring.
	 */
	private Boolean doStartStream(Context context, RegionalStation station, int quality) {
		DebugLog.d(TAG, "doStartStream() ==>");
		DebugLog.d(TAG, "serviceId="+station.getServiceId()+", mediaId="+station.getStudioMediaId());
		Boolean result = false;
		
		// Step 1. Fetch the media manifest and extract the playback URL
		String mediaURL;
		Uri mediaUri = null;
		DebugLog.d(TAG, "======(GET MEDIA)=====>");
		mediaURL = Config.getMediaUrl().replace("$ID", station.getStudioMediaId());
		// Adds a separator only when needed: none after a trailing ? or &, ? if the URL has none,
		// otherwise &. So .../media?x=1 becomes .../media?x=1&app_id=...
		mediaURL += mediaURL.endsWith("?") ? "" : (mediaURL.endsWith("&") ? "" : (mediaURL.indexOf('?') == -1 ? "?" : "&"));
		mediaURL += "app_id=YOUR_MEDIA_APP_ID";
		mediaURL += "&app_key=YOUR_MEDIA_APP_KEY";
		mediaURL += "&protocol=HLS";
		mediaURL += "&multibitrate=true";

		try {
			MediaParser mediaParser = new MediaParser(mediaURL, ct);
			mediaUri = mediaParser.parse(quality);
		} catch (Exception e) {
			DebugLog.d(TAG, "Getting stream URL failed.");
			e.printStackTrace();	
		}
		
		if (mediaUri != null && mediaUri.toString().length() != 0) {
			DebugLog.d(TAG, "Got stream URL: " + mediaUri.toString());
			DebugLog.d(TAG, "<======(GET MEDIA)=====");
			
			// Step 2. Fetch ComScore state labels
			DebugLog.d(TAG, "======(GET METRICS)=====>");
			String labelsURL = Config.getLabelsUrl().replace("$SID", station.getServiceId()).replace("$MID", station.getStudioMediaId());
			labelsURL += labelsURL.endsWith("?") ? "" : (labelsURL.endsWith("&") ? "" : (labelsURL.indexOf('?') == -1 ? "?" : "&"));
			labelsURL += "app_id=YOUR_METRICS_APP_ID";
			labelsURL += "&app_key=YOUR_METRICS_APP_KEY";
			HashMap<String, String> labels = null;
			try {
				MetricsParser metricsParser = new MetricsParser(labelsURL, ct);
				labels = metricsParser.parse();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			// Failed or missing labels do not stop playback; an empty map is used.
			if (labels == null) {
				DebugLog.d(TAG, "No metrics labels found!");
				labels = new HashMap<String, String>();
			} else {
				DebugLog.d(TAG, "Got metrics labels.");
			}
			
			metricsLabels = labels;
			DebugLog.d(TAG, "<======(GET METRICS)=====");
			
			streamUri = mediaUri;
			// Set only once a stream is found, so resume() after a failed fetch fetches again.
			monitoring = true;
			DebugLog.d(TAG, "<== doStartStream()");
			result = true;
		} else {
			DebugLog.d(TAG, "No media found!");
		}

		return result;
	}
	
	/**
     * start a new play 
     */
    public void start(){
    	DebugLog.d(TAG, "start() ==>");
    	// Always requests the HLS auto quality level.
    	final int quality = APPData.AUDIO_QUALITY_HLS_AUTO;
		
		// Network fetches run in doInBackground. The VideoView is touched only in onPostExecute,
		// on the main thread.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				DebugLog.d(TAG, "Starting stream..");
				return doStartStream(ct, station, quality);
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
				
					DebugLog.d(TAG, "Preparing player..");
		 		    
					DebugLog.d(TAG, "Starting video stream: URL=" + streamUri.toString());
					videoView.setVideoURI(streamUri);
					videoView.setVisibility(View.VISIBLE);
					videoView.requestFocus();
					videoView.start();
						
					// Stays PREPARING until the OnPrepared listener sets PREPARED.
					changeMediaState(State.PREPARING);
		    	
					videoStateChangedlistener.onMediaStartPrepare();
					// The labels fetched with the stream go to StreamSense before the start event.
					initStreamSense();
					YLEStreamObserver.getInstance().onStart();
					
				} else {
					DebugLog.d(TAG, "Getting media failed.");
				}

				super.onPostExecute(result);
			}
			
		}.execute(null, null, null);
    
		DebugLog.d(TAG, "<== start()");
    	
    }

    /**
     * resume playing
     */
    public void  resume(){
    	// monitoring stays true from the first found stream until stop(), so this reuses the loaded
    	// URI instead of fetching again.
    	if(monitoring){
    		restart();
    	}else{
    		start();
    	}
    }
    /**
     * pause current playing
     */
    public void pause(){
    	// The view plays once it is prepared, as start() and restart() start it before that, so a
    	// preparing, prepared or started player is paused on the view. State still becomes PAUSED
    	// and listeners are notified in every case.
    	if(state == State.STARTED || state == State.PREPARED || state == State.PREPARING){
			try {
				videoView.pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
		changeMediaState(State.PAUSED);
		videoStateChangedlistener.onMediaPause();
		YLEStreamObserver.getInstance().onPause();
    }
    /**
     * stop playing
     */
    public void stop(){
    	// Cleared first, so the next resume() fetches the stream again.
    	monitoring = false;
		// stopPlayback runs only in states that may hold a preparing or prepared player. Other
		// states just become STOPPED.
		if (state== State.PREPARING || state== State.PREPARED || state == State.STARTED || state == State.PAUSED || state == State.COMLETED) {
			try {
				videoView.stopPlayback();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		changeMediaState(State.STOPPED);
		videoStateChangedlistener.onMediaStop();
		YLEStreamObserver.getInstance().onStopPlayback();
    }
    /**
     * restart the old play
     */
    private void restart(){
    	// Restarts the URI already set on the view without fetching it again.
    	videoView.start();
		changeMediaState(State.PREPARING);
		videoStateChangedlistener.onMediaStartPrepare();
		YLEStreamObserver.getInstance().onStart();
    }
    
    public void setStation(RegionalStation station){
    	this.station = station;
    }
	
	public boolean isMonitoring(){
		return monitoring;
	}
	
	 private enum State {
		    IDLE, INITED, PREPARING, PREPARED, ERROR, END, STARTED, STOPPED, PAUSED, COMLETED;
	 }
	 
	 private void changeMediaState(State newState){
		 synchronized (stateLock) {
			 state = newState;
		 }
	 }
	 
	 private void setListenerOnVideoView(){	 
		 // null removes the playback controls from the view.
		 videoView.setMediaController(null);
		 videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					changeMediaState(State.PREPARED);
					videoStateChangedlistener.onMediaPrepared(mp);
					YLEStreamObserver.getInstance().onPrepared();
				}
			});
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					changeMediaState(State.ERROR);
					videoStateChangedlistener.onMediaError(mp, what, extra);
					YLEStreamObserver.getInstance().onPause();
					// Returning false lets VideoView run its default error handling.
					return false;
				}
			});
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Completion puts state back to PREPARED, so a later stop() still calls
					// stopPlayback.
					changeMediaState(State.PREPARED);
					videoStateChangedlistener.onMediaCompletion(mp);
					YLEStreamObserver.getInstance().onCompleted();
				}
			});
	 }

	 
	 private void initStreamSense(){
	 		
      	YLEStreamSense.initStreamSense();
      	// From the constructor, before doStartStream, metricsLabels is still null here; start()
      	// runs it again with the fetched labels.
      	YLEStreamSense.setProgram(APPData.getYleCurrentPlayingStation(), metricsLabels);
      	YLEStreamSense.setLables(APPData.getYleCurrentActivity());
      	
      	YLEStreamObserver.getInstance().setStream(APPData.getYleCurrentActivity());
      	YLEStreamObserver.getInstance().resetWatcher();
	 }
}
