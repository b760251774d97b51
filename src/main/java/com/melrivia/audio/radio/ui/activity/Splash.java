package com.melrivia.audio.radio.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.newrelic.agent.android.NewRelic;
import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.comscore.YLEComScore;
import com.melrivia.audio.radio.controller.PreLoader;
import com.melrivia.audio.radio.localization.LocalizationUtils;
import com.melrivia.audio.radio.media.YLEHomeMedia;
import com.melrivia.audio.radio.media.YLERegionalPreviewMedia;
import com.melrivia.audio.radio.media.YLESubReginalPreviewMedia;
import com.melrivia.audio.radio.model.Config;
import com.melrivia.audio.radio.model.NationalStation;
import com.melrivia.audio.radio.model.RegionalStation;
import com.melrivia.audio.radio.service.APPService;
import com.melrivia.audio.radio.storage.APPData;
import com.melrivia.audio.radio.storage.APPSharedParams;
import com.melrivia.audio.radio.storage.ActivityTransmitParameters;
import com.melrivia.audio.radio.ui.activity.mainfragments.Main;
import com.melrivia.audio.radio.utils.DebugLog;
import com.melrivia.audio.radio.utils.SpringSingleton;
import com.melrivia.audio.radio.utils.Utils;

import java.util.ArrayList;

/**
 * Description:	Prepares app for operation. Loads all server configurations and starts the station playback. Displays a nice pretty splash screen to the user
 * while doing all this.
 */
public class Splash extends Activity {

	private static final String TAG = "Splash";

	private static final int DIALOG_END_APP = 0;
	private static final int DIALOG_CHANGE_STATION = 1;
	private static final int DIALOG_SELECT_SUB_STATION = 2;
	
	private final int END_APP = -1;	
	private int nextPage=0;
	
	private APPData appData=null;
	private APPSharedParams appParams=null;

	/**
	 * Handles the configuration loading, and media preparing
	 */
	private PreLoader preLoader = null;
	
	/**
	 * Handler used to forward information from the page preloader
	 */
	private PreLoader.PreLoadingDoneHandler preLoadingHandler;

	
	/**
	 * Holds the last station's favorite key that was played in the main page. The splash screen will automatically try to start playback
	 * to this station.
	 */
	private String lastPlayingFavorite;
	/**
	 * From the last playing station's favorite we get the actual station which was being played last time in main page. We can then use
	 * this information to check for example which of the national channels' regional channel we selected last time..
	 */
	private RegionalStation lastPlayingStation;
	

	private ImageView vRoot;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLog.d(TAG, "onCreate() ==>");
		super.onCreate(savedInstanceState);

		//Create new relic instance
		NewRelic.withApplicationToken("YOUR_NEW_RELIC_APP_TOKEN").start(getApplication());
		
		// Initialize stations first
		APPData appData = (APPData) getApplication();
		// Stations must be loaded before findStation() below.
		appData.initStations(getApplicationContext());

		/**Initialize app's default data*/
		APPData.initAppDefaultData(this);
		/**Changge activity language bases on application language set*/
		LocalizationUtils.changeActivityLanguge(this, APPSharedParams.getInstance(this).getAPPLocale());

		setContentView(R.layout.page_splash);
		
		APPData.setYleCurrentActivity(this);

		// Stop app's music playing service
		stopService(new Intent(this, APPService.class));

		vRoot = (ImageView) findViewById(R.id.root);

		appParams = APPSharedParams.getInstance(this);
		this.appData = (APPData) getApplication();
		
		/**
		 * Remember user's audio quality selection when the app is launched
		 * */
		if(APPData.isSplashOpenedWhenLunchApp()){
			// The flag is cleared first, so a re-created splash keeps the user's audio quality
			// baseline.
			APPData.setSplashOpenedWhenLunchApp(false);
			appParams.onLunchApp();
		}
		
		// Use the last station played as the channel to play now. Note, this is the last station base on station hierarchy so it could be
		// a national station too...
		lastPlayingFavorite = appParams.getMyPlayingFavorite();
		DebugLog.d(TAG, "Last playing favorite key: \"" + lastPlayingFavorite + "\"");

		// Null when the key matches no loaded station.
		lastPlayingStation = appData.findStation(lastPlayingFavorite);
		if (lastPlayingStation != null) {
			DebugLog.d(TAG, "Last playing station id: \"" + lastPlayingStation.getServiceId() + "\"");
		} else {
			// A key that matches no station is treated like no key: the default favorite plays.
			DebugLog.d(TAG, "Last playing station not found.");
			lastPlayingStation = appData.findStation(APPData.getAppDefaultFavorite());
		}
		appData.setHomeCurrentPlayingStation(lastPlayingStation);
		APPData.setYleCurrentPlayingStation(lastPlayingStation);
		/**set applicaiton language as last playing station's language*/
		LocalizationUtils.changeActivityLanguge(this, APPSharedParams.getInstance(this).getAPPLocale());
		
		/**Set theme based on last playing station*/
		setTheme(lastPlayingStation);

		// Let's post the page preloader start so the screen can be displayed first
		new Handler().postDelayed(new Runnable() {

			// Posted with delay 0, so it runs after onCreate returns and the splash layout is
			// shown first.
			public void run() {
				if (Utils.isNetworkAvailable(Splash.this) == false) {
					DebugLog.d(TAG, "No network, closing app..");
					showDialog(DIALOG_END_APP);
				} else {
					DebugLog.d(TAG, "Starting pre-loader..");
					doPreloading();
				}
			}
		}, 0);
		DebugLog.d(TAG, "<== onCreate()");
	}
	
	/**
	 * Set correct theme based on station style
	 * @param station
	 */
	private void setTheme(RegionalStation station) {

		if (station != null && station.getStyle() != null) {
			vRoot.setImageDrawable(station.getStyle().getSplashscreen());
		}
	}
	
	/**
	 * Starts the preloader.
	 */
	private void doPreloading() {

		DebugLog.d(TAG, "doPreloading() =====>");
		if (preLoader == null) {

			// Each callback moves to the UI thread with runOnUiThread before it shows dialogs or
			// starts activities.
			preLoader = new PreLoader(this, appParams, appData) {
				@Override
				public void onServerDataLoaded(boolean wasSuccesfull) {
					
					if (wasSuccesfull == false) {
						DebugLog.d(TAG, "Preloading server data failed!");
						Splash.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showDialog(DIALOG_END_APP);
							}
						});
					} else {
						// We have loaded the server configs without a problem, let's start the playback for the currently active station

						Splash.this.runOnUiThread(new Runnable() {
							public void run() {
								
								DebugLog.d(TAG, "onServerDataLoaded() ==>");
								
								/**
								 * 1/If current playing station has no media id but has a parent station, we will replace it with the parent station
								 * 2/If current playing station is not available, we will replace it wit the one which replaced it
								 * */
								if(lastPlayingStation.getMediaId()==null && lastPlayingStation.getParentStation()!=null){
									lastPlayingStation= lastPlayingStation.getParentStation();
								}

								if(!lastPlayingStation.isActive()){
									String replacedBy= lastPlayingStation.getReplacedBy();
									// If the replacement is not found, the inactive station is
									// kept.
									RegionalStation station= appData.findStation(replacedBy);
									if(station!=null){
										lastPlayingStation=station;
										saveAsMyPlayingFavorite(station);
									}
								}
								
								/**Set APP's language base on last playing saton's language*/
								DebugLog.d(TAG, "Setting application language..");
								appParams.setAPPLanguage(lastPlayingStation.getLanguage());

								/**
								 * Initialize and sending comscore start event
								 * */
								DebugLog.d(TAG, "Initializing comscore..");
								YLEComScore.getInstance().initialize(getApplicationContext());
								YLEComScore.getInstance().sendAppStartUpEvent();
								
								/**
								 * Initialize and sending spring start event
								 * */
								boolean springEnabled=Config.isSpringEnabled();
								String springAppName=Config.getSpringAppName();
								String variant=APPData.getAppDefaultFavorite();
								//Put the default favorite into the Spring app name
						    	if(springAppName!=null && variant!=null && springEnabled){
						    		// Replaces the "{stationName}" placeholder with the default
						    		// favorite key. init runs only when Spring is enabled and both
						    		// values are non-null, but setEnabled and sendStartEvent
						    		// always run.
						    		springAppName=springAppName.replace("{stationName}", variant);
						    		SpringSingleton.getInstance().init(Splash.this, springAppName);
						    	}
						    	SpringSingleton.getInstance().setEnabled(springEnabled);
								SpringSingleton.getInstance().sendStartEvent();

								/**Selct sub station if current playing station is a national station
								 * */
								boolean lpNational=lastPlayingStation instanceof NationalStation;
								// Read before setFirstLaunchDone(); in the reverse order it would
								// always be false.
								boolean firstLaunch=appParams.isFristLaunch();
								appParams.setFirstLaunchDone();
								if(lpNational){

									// The selection dialog opens when getCurrentSubStation() is
									// null; when a sub station is chosen, playback starts directly.
									boolean subNotSelected= ((NationalStation)lastPlayingStation).getCurrentSubStation()==null;
									if(subNotSelected){
										DebugLog.d(TAG, "Sub channel not selected, launching substation selection dialog..");
										showDialog(DIALOG_SELECT_SUB_STATION);
									}
									else{
										/** Launch music playback */
										DebugLog.d(TAG, "Starting playback..");
										preLoader.startPlayback(lastPlayingStation);
									}
								}else{
									// The default favorite is added only on first launch and only
									// for non-national stations.
									if(firstLaunch){
										DebugLog.d(TAG, "First launch, setting regional default favorite..");
										saveStationToMyFavorite(APPData.getAppDefaultFavorite());
									}
									/** Launch music playback */
									DebugLog.d(TAG, "Starting playback..");
									preLoader.startPlayback(lastPlayingStation);
								}
								DebugLog.d(TAG, "<== onServerDataLoaded()");								
							}
						});
					}
				}

				@Override
				public void onPlayerPrepared() {
					// Page pre-loying is done, we can go now and prepare for the main UI
					Splash.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							gotoMainPage(0);
						}
					});
				}

				@Override
				public void onPlayerError() {

					/**
					 * When current playing station is not available, we will show a dialog and then go to the main page
					 * */
					Splash.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showDialog(DIALOG_CHANGE_STATION);
						}
					});
				}

				@Override
				public void onPlayerPrepareTimeOut() {
					Splash.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showDialog(DIALOG_END_APP);
						}
					});
				}
			};
			// Created once together with the preloader; later doPreloading calls reuse both.
			preLoadingHandler = preLoader.new PreLoadingDoneHandler();
		}
		DebugLog.d(TAG, "Starting preloader..");
		preLoader.doPreLoading(lastPlayingStation, preLoadingHandler, this);

		DebugLog.d(TAG, "<===== doPreloading()");
	}


	/**
	 * Consumes every key, including back, so the splash cannot be left by a key press.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stop from closing with a button
		return true;
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DIALOG_END_APP:
				dialog = createEndAppDialog();
				break;
			case DIALOG_CHANGE_STATION:
				dialog=createCurentStationNotAviailableDialog();
				break;
			case DIALOG_SELECT_SUB_STATION:
				// The cast holds because this dialog is only requested when lastPlayingStation is
				// a NationalStation.
				dialog=createSubStationListView((NationalStation)lastPlayingStation);
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	private AlertDialog createEndAppDialog() {
		//Network error
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_connction_error).setMessage(
				R.string.dialog_msg_app_will_close_because_of_no_connection).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				endAPP();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				endAPP();
			}
		});
		return builder.create();
	}

	private AlertDialog createCurentStationNotAviailableDialog() {
		//Current station not available
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(
				R.string.dialog_msg_current_station_is_not_aviailable_select_aother_please).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				gotoMainPage(1);
			}
		});		
		AlertDialog dialog=builder.create();
		// Not cancelable, so only OK leads on to the main page (tab 1).
		dialog.setCancelable(false);
		return dialog;
	}
	
	private AlertDialog createSubStationListView(final NationalStation station){

		DebugLog.d(TAG, "createSubStationListView() ==>");
		
		String [] subStationTitles=new String [station.getSubStations().size()];
		for(int i=0; i<station.getSubStations().size(); i++){
			subStationTitles[i]=station.getSubStations().get(i).getTitle();
		}
		
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
        // Cancelling the sub-station choice ends the app.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				endAPP();
				dialog.dismiss();
			}
		}).setSingleChoiceItems(subStationTitles, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
            	
            	RegionalStation regStation= station.getSubStations().get(item);
            	
            	// The choice is stored as a favorite and as the playing station before playback
            	// starts; onPlayerPrepared then opens the main page.
            	saveStationToMyFavorite(regStation.getServiceId());
            	saveAsMyPlayingFavorite(regStation);
            	
            	dialog.dismiss();
            	DebugLog.d(TAG, "New home channel selected: "+ regStation.getServiceId());
            	
        		// Launch music playback
        		preLoader.startPlayback(regStation);            	
            }
        }).setTitle(R.string.page_title_select_state_radio);
		
		DebugLog.d(TAG, "<== createSubStationListView()");		
        return builder.create();
	}
	
	/**
	 * Looks the station up again by service id, then updates the stored favorite, the language and
	 * both current-station holders.
	 */
	private void saveAsMyPlayingFavorite(RegionalStation station){
		
    	String serviceId=station.getServiceId();

    	lastPlayingFavorite = serviceId;
		lastPlayingStation = appData.findStation(lastPlayingFavorite);

    	appParams.saveMyPlayingFavorite(serviceId);
    	appParams.setAPPLanguage(station.getLanguage());
		appData.setHomeCurrentPlayingStation(lastPlayingStation);
		APPData.setYleCurrentPlayingStation(lastPlayingStation);
	}

	/**
	 * Writes only when the id is not already in the list, so no duplicates are stored.
	 */
	private void saveStationToMyFavorite(String serviceId){
    	
    	ArrayList<String> myFavorites=appParams.getMyFavorites();
    	if(!myFavorites.contains(serviceId)){
    		myFavorites.add(serviceId);
    		appParams.saveMyFavorites(myFavorites, this);
    	}
	}
	
	private void endAPP() {
		
		// END_APP tells onDestroy to kill the process.
		nextPage=END_APP;
		
		YLEHomeMedia.release();
		YLERegionalPreviewMedia.release();
		YLESubReginalPreviewMedia.release();
		stopService(new Intent(this, APPService.class));
		finish();
	}

	/**
	 * Launches the main page
	 * 
	 * @param selectedTabIndex
	 *            Index of the tab to focus right away
	 */
	private void gotoMainPage(int selectedTabIndex) {
		
		// A non-negative value keeps onDestroy from killing the process.
		nextPage=selectedTabIndex;
		
		Intent i = new Intent();
		i.setClass(this, Main.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra(ActivityTransmitParameters.DEFAULT_TAB, selectedTabIndex);
		startActivity(i);
		
		
		/**
		 * Send comscore home event
		 * */
		YLEComScore.getInstance().sendOpenHomeEvent(getApplicationContext(), APPData.getHomeStation());
		
		finish();
	}
	
	@Override
	protected void onDestroy() {
		
		if(preLoader!=null){
			// Detaches the player listener so later player callbacks do not reach this finished
			// activity.
			preLoader.uninstallListenerOnPlayer();
		}
		
		if(END_APP==nextPage){
			// Only after endAPP(); going to the main page keeps the process alive.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		
		super.onDestroy();
	}

}
