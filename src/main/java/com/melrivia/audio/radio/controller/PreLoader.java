/*
 * Prepares the shared home audio player and loads server data for a station. The constructor takes
 * the player's single instance, pauses and resets it, and attaches a prepare time-out, a network
 * handler and a state listener. doPreLoading() runs a background chain that loads config, station
 * mappings, services, the station's programs and first songs. It reports success or failure as
 * message codes that PreLoadingDoneHandler turns into onServerDataLoaded(). startPlayback()
 * records the station and starts preparing the player, whose callbacks reach the overridable
 * hooks. The playerPreparedOK flag makes sure a prepare time-out is reported at most once.
 */
package com.melrivia.audio.radio.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.melrivia.audio.radio.db.DBHelper;
import com.melrivia.audio.radio.media.AudioPlayer;
import com.melrivia.audio.radio.media.DefaultNetwerkUnavailableHandler;
import com.melrivia.audio.radio.media.DefaultOnMediaStateChangedListener;
import com.melrivia.audio.radio.media.YLEHomeMedia;
import com.melrivia.audio.radio.model.Config;
import com.melrivia.audio.radio.model.RegionalStation;
import com.melrivia.audio.radio.storage.APPData;
import com.melrivia.audio.radio.storage.APPSharedParams;
import com.melrivia.audio.radio.ui.viewbuilder.ListPrograms;
import com.melrivia.audio.radio.ui.viewbuilder.ListSongs;
import com.melrivia.audio.radio.utils.DebugLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

@SuppressLint("HandlerLeak")
public class PreLoader {
	
	private static final String TAG = "PreLoader";
	private static final String LOG_TAG = "PreLoader";
	
	/**
	 * Static, so the time-out and prepared callbacks of every PreLoader instance lock on the same
	 * object, and reading and then setting playerPreparedOK happens as one step.
	 */
	private static final byte[] PLAYER_LOCK = new byte[0];
	
	/**
	 * Handed to the player's prepare time-out handler in setLinstenerOnHomePlayer().
	 */
	private final long TIME_OUT = 60 * 1000; // 60 sec
	
	/**
	 * Result codes sent by the background load; only PreLoadingDoneHandler maps them to
	 * onServerDataLoaded(true) or onServerDataLoaded(false).
	 */
	private final int MSG_PRE_LOADING_DONE = 99;
	private final int MSG_PRE_LOADING_FAILED = 98;
	
	// true when either player prepared or prepare time out.
	private volatile boolean playerPreparedOK = false;
	
	private Activity ct;
	
	private DBHelper db;
	private AudioPlayer homePlayer;
	private DefaultOnMediaStateChangedListener homePlayerListener;
	private DefaultNetwerkUnavailableHandler networkUnavailableHandler;
	
	private RegionalStation myLastPlayingStation;
	
	private APPSharedParams appParams;
	private APPData appData;
	
	
	/************** Constructor ********************/
	public PreLoader(Activity ct, APPSharedParams appParams, APPData appData) {

		this.ct = ct;
		
		this.appParams = appParams;
		this.appData = appData;
		
		db = APPData.getDb();
		
		homePlayer = YLEHomeMedia.getInstance();
		// The player is one shared instance, so it is paused and reset before this loader attaches
		// its time-out, network handler and state listener to it.
		homePlayer.pause();
		homePlayer.reset();
		setLinstenerOnHomePlayer();
		
	}
	
	/*************** Start playback **************************/
	
	public void startPlayback(RegionalStation station) {
		
		DebugLog.d(TAG, "startPlayback() ==>");
		DebugLog.d(TAG, "station=" + station.getServiceId());
		// The station is stored in this field, in the instance's app data and in the static
		// APPData holder before the player is prepared; a null station throws at the log line
		// above.
		myLastPlayingStation = station;
		appData.setHomeCurrentPlayingStation(myLastPlayingStation);
		APPData.setYleCurrentPlayingStation(myLastPlayingStation);
		DebugLog.d(TAG, "Preparing home player..");
		prepareHomePlayer();
		DebugLog.d(TAG, "<== startPlayback()");
		
	}
		
	/*************** Pre Loading **************************/
	public void doPreLoading(final RegionalStation station, final Handler handler, final Activity context) {
		
		DebugLog.d(TAG, "--- START PRELOADING ---");
		
		// Set before the task starts, because the background doPreLoading(Context) reads this
		// field when it loads programs and songs.
		myLastPlayingStation = station;
		
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				return doPreLoading(context);
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				
				DebugLog.d(TAG, "--- PRELOADING FINISHED ---");
				
				// onPostExecute runs on the UI thread; the result reaches onServerDataLoaded()
				// only when the given handler is a PreLoadingDoneHandler of this loader.
				if (result) handler.sendEmptyMessage(MSG_PRE_LOADING_DONE);
				else handler.sendEmptyMessage(MSG_PRE_LOADING_FAILED);
				
				super.onPostExecute(result);
			}
			
		};
		task.execute(null, null, null);
		
	}
	
	// Runs in the background task: loads config, mappings, services and programs.
	private Boolean doPreLoading(Context context) {
		
		DebugLog.d(TAG, "doPreLoading() ==>");
		DebugLog.d(TAG, "---doPreLoading");
		
		boolean b_preloading_OK = false;
		
		// The steps run in order, and any exception stops the rest and returns false;
		// ProgramLoader catches its own errors, so a failed schedule fetch does not fail
		// preloading.
		try {
			
			/*******  GET CONFIG ********/
			DebugLog.d(TAG, "======(GET CONFIG)=====>");
			ConfigParser configParser;
			configParser = new ConfigParser(
					"http://config.example/global/apps/android/radio/configuration.json",
					context, appData);
			configParser.parse();
			DebugLog.d(TAG, "<======(GET CONFIG)=====");
			
			/******* GET MAPPINGS ********/
			DebugLog.d(TAG, "======(GET MAPPINGS)=====>");
			String uriStr = Config.getMappingsUrl();
			// Adds '?' when the URL has no query yet and '&' when it has one, unless it already
			// ends in either; for example "host/m?x=1" becomes "host/m?x=1&" before app_id is
			// appended.
			if (!uriStr.endsWith("?") && !uriStr.endsWith("&"))
				uriStr += (uriStr.indexOf('?') == -1 ? "?" : "&");
			uriStr += ("app_id=YOUR_MAPPINGS_APP_ID");
			uriStr += ("&app_key=YOUR_MAPPINGS_APP_KEY");

			// Mappings-parsing
			MappingsParser mappingsParser = new MappingsParser(uriStr, context);
			HashMap<String, String> serviceIdComscoreNameMappings = mappingsParser
					.parse();
			Iterator<Map.Entry<String, String>> it = serviceIdComscoreNameMappings
					.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pairs = it.next();
				String serviceId = pairs.getKey();
				String comscoreName = pairs.getValue();
				// Mapping entries whose service id matches no station that appData holds at this
				// point are ignored.
				RegionalStation station = appData.findStation(serviceId);
				if (station != null)
					station.setComscoreFields(comscoreName);
			}
			DebugLog.d(TAG, "<======(GET MAPPINGS)=====");
			
			
			DebugLog.d(TAG, "Loading services data..");
			requestServicesListToAPPData(appData);
			
			DebugLog.d(TAG, "Clearing programs data..");
			// Runs before the schedule fetch and insert, so the first-loop load below reads the
			// programs this fetch put into the DB.
			db.clearOldProgramList();
			
			DebugLog.d(TAG, "Requesting epg to DB..");
			ProgramLoader.requestPrograms2DB(myLastPlayingStation, db, context);
			
			DebugLog.d(TAG, "Loading initial programs data from DB..");
			ListPrograms.loadFirstLoopProgramsFromDB(db, myLastPlayingStation);
			
			// Songs are fetched only for stations that have song info enabled.
			if (myLastPlayingStation.isSongInfoEnabled()) {
				DebugLog.d(TAG, "Loading initial now playing data..");
				ListSongs.loadFirstLoopSongs(myLastPlayingStation.getServiceId(), context);
			}
			
			b_preloading_OK = true;
			
		} catch (Exception e) {
			DebugLog.d(TAG, "Preloading failed.");
			e.printStackTrace();
		}
		
		DebugLog.d(TAG, "<== doPreLoading()");
		
		return b_preloading_OK;
	}
	
	
	
	
	/************** Listener Callbacks ********************/
	
	// Uninstall all the listeners added to media player
	public void uninstallListenerOnPlayer() {
		
		// Cancels a pending prepare time-out timer and takes this loader's listener and network
		// handler off the player, unless the next screen has already put its own in their place.
		homePlayer.getPrepareTimeOutHandler().cancelTimeOutTimerIfThereIs();
		// Removes the same listener and network handler instances that setLinstenerOnHomePlayer()
		// stored in fields.
		homePlayer.unregisterMediaStateChangedListener(homePlayerListener);
		homePlayer.cancelCheckNetworkHandler(networkUnavailableHandler);
		
	}
	
	// Meant to be overridden.
	public void onServerDataLoaded(boolean preLoadingOK) {
		
	}
	
	
	
	// Meant to be overridden.
	public void onPlayerError() {
		
	}
	
	// Meant to be overridden.
	public void onPlayerPrepareTimeOut() {
		
	}
	
	// Meant to be overridden.
	public void onPlayerPrepared() {
		
	}
	
	
	
	//-------------------------------------------------------------------------------------------
	//------------------------------ Requst Data from server ------------------------------------
	//-------------------------------------------------------------------------------------------
	
	private void requestServicesListToAPPData(APPData appData) throws IOException, JSONException {
		
		DebugLog.d(TAG, "======(GET SERVICES)=====>");
		// Builds the query the same way as for mappings, plus activity=all.
		String uriStr = Config.getServicesUrl();
		if (!uriStr.endsWith("?") && !uriStr.endsWith("&"))
			uriStr += (uriStr.indexOf('?') == -1 ? "?" : "&");
		uriStr += ("app_id=YOUR_SERVICES_APP_ID");
		uriStr += ("&app_key=YOUR_SERVICES_APP_KEY");
		uriStr += ("&activity=all");

		ServicesParser servicesParser = new ServicesParser(uriStr, appData.getApplicationContext(), appData);
		int count = servicesParser.parse();
		DebugLog.d(TAG, "Got " + count + " services!");

		// Filtering runs before sorting, so only the services that are kept get ordered.
		appData.filterServices();
		appData.sortServices();
	
		DebugLog.d(TAG, "<======(GET SERVICES)=====");
		
	}
	
	//------------------------------------------

	private void setLinstenerOnHomePlayer() {

		//---------------  Listener on home player----------------
		homePlayer.getPrepareTimeOutHandler().enableTimeOutTimer();
		// Enables the player's prepare time-out and sets it to TIME_OUT, 60000 ms.
		homePlayer.getPrepareTimeOutHandler().setTimeOut(TIME_OUT);
		
		homePlayer
		.setCheckNetworkHandler(networkUnavailableHandler = new DefaultNetwerkUnavailableHandler(ct));
		
		homePlayer
		.setOnMediaStateChangedListener(homePlayerListener = new DefaultOnMediaStateChangedListener() {

			@Override
			public void onMediaError(MediaPlayer mp, int what, int extra) {
				
				DebugLog.d(TAG, "---homePlayer onError");
				
				// Errors are passed on without touching playerPreparedOK.
				PreLoader.this.onPlayerError();
		
			}

			@Override
			public void onMediaPrepareTimeOut() {

				synchronized (PLAYER_LOCK) {

					// A time-out is reported only if the player has not already prepared or timed
					// out; setting the flag blocks a second report.
					if (!playerPreparedOK) {

						DebugLog.d(TAG, "---homePlayer preparing time out");
						playerPreparedOK = true;
						PreLoader.this.onPlayerPrepareTimeOut();
					}
				}

			}

			@Override
			public void onMediaPrepared(MediaPlayer mp) {

				synchronized (PLAYER_LOCK) {

					try {
						DebugLog.d(TAG, "---homePlayer prepared");

						// Sets the flag unconditionally, so onPlayerPrepared() still runs after a
						// time-out was reported; any exception from the override is printed and
						// swallowed.
						playerPreparedOK = true;
						PreLoader.this.onPlayerPrepared();
					} catch (Exception e) {
						
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void prepareHomePlayer() {

		DebugLog.d(TAG, "prepareHomePlayer() ==>");
		
		// Cleared before setStation() so that the time-out and prepared callbacks of this new
		// prepare are handled again.
		playerPreparedOK = false;
		
		int quality = appParams.getAudioQuality();

		homePlayer.setStation(ct, myLastPlayingStation, quality);
		
		DebugLog.d(TAG, "<== prepareHomePlayer()");
	}
	
	
	
	
	
	//-------------------------------------------------------------------------------------------
	//------------------------------------- Handlers --------------------------------------------
	//-------------------------------------------------------------------------------------------
	
	final public class PreLoadingDoneHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			// Any other message code falls through to the default Handler handling.
			if (msg.what == MSG_PRE_LOADING_DONE) {
				DebugLog.d(TAG, "---doPreLoading done!!!!");
				PreLoader.this.onServerDataLoaded(true);
			} else if (msg.what == MSG_PRE_LOADING_FAILED) {
				DebugLog.d(TAG, "---doPreLoading failed!!!!");
				PreLoader.this.onServerDataLoaded(false);
			}else {
				super.handleMessage(msg);
			}
		}
	}

	
}
