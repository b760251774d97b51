/*
 * A play/pause button drives a shared audio player for the home station, and setListenerOnPlayer
 * must run before auto-start or clicks can work properly. It builds a call listener, a network
 * listener and a media-state listener, plus a prepare time-out handler and a network-unavailable
 * handler, and binds them all to the player. Player callbacks then switch the button between
 * disabled and enabled and between the play and pause look. Clicks pause, resume or prepare the
 * station saved as the playing favourite. onActivityDestory unregisters and cancels these objects
 * and nulls their fields.
 */
package com.melrivia.audio.radio.ui.viewbuilder;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.Toast;

import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.media.ACallStateListener;
import com.melrivia.audio.radio.media.ANetworkUnavailableHandler;
import com.melrivia.audio.radio.media.ATimeOutHandler;
import com.melrivia.audio.radio.media.AudioPlayer;
import com.melrivia.audio.radio.media.DefaultNetwerkUnavailableHandler;
import com.melrivia.audio.radio.media.DefaultOnMediaStateChangedListener;
import com.melrivia.audio.radio.media.IOnMediaStateChangedListener;
import com.melrivia.audio.radio.media.NetworkConnectivityReceiver;
import com.melrivia.audio.radio.media.YLEHomeMedia;
import com.melrivia.audio.radio.model.RegionalStation;
import com.melrivia.audio.radio.storage.APPData;
import com.melrivia.audio.radio.storage.APPSharedParams;
import com.melrivia.audio.radio.ui.custom.CustomToast;
import com.melrivia.audio.radio.utils.DebugLog;

public class YLEHomeMediaButton extends LayoutMediaButton {

	private final String LOG_TAG = "YLEPlayer";
	private Toast toast;
	private ACallStateListener callListener;
	private NetworkConnectivityReceiver networkConectivityReceiver;
	private IOnMediaStateChangedListener mediaStateChangedListener;
	private ATimeOutHandler prepareTimeOutHandler;
	private ANetworkUnavailableHandler networkUnavailableHander;
	private AudioPlayer homePlayer;
	/**
	 * 1000 * 60 = 60000, handed to setTimeOut on the prepare time-out handler in
	 * setListenerOnPlayer.
	 */
	private final long TIME_OUT = 1000 * 60;

	/**
	 * Defaults to the YLEHomeMedia singleton; setYLEPlayer can replace it.
	 */
	public YLEHomeMediaButton() {
		// get the instance of default player
		this.homePlayer = YLEHomeMedia.getInstance();
	}

	/**
	 * Set a player the button controls
	 * 
	 * @param player
	 *            the player to controller
	 */
	public void setYLEPlayer(AudioPlayer player) {
		// Call this before setListenerOnPlayer, because listeners and handlers are registered on
		// whichever player is held at that moment, and the callbacks and onActivityDestory use the
		// current field.
		this.homePlayer = player;
	}

	/**
	 * Init the button and set related listeners on media and phone
	 * 
	 * @param context
	 *            the activity context to set listener
	 */
	public void setListenerOnPlayer(Activity context) {
		// ct is kept for prepareHomePlayer, which casts it back to Activity to reach the
		// Application and the shared params.
		ct = context;
		// One toast is reused for every message, so each use sets the text and then shows it.
		toast = CustomToast.getCenterInstance(context.getApplicationContext(), Toast.LENGTH_LONG);
		// create a call listener to listen to incoming call
		callListener = new ACallStateListener() {
			@Override
			public void onCallStateIdel() {
				DebugLog.d(LOG_TAG, "---on call IDLE");
			}

			@Override
			public void onCallStateRinging() {
				// Only a playing player is paused; a call arriving during preparation is caught
				// instead by isThereACall in onMediaPrepared.
				if (homePlayer.getState() == AudioPlayer.State.STARTED) {
					DebugLog.d(LOG_TAG,
							"---on call RINGING, pause homePlayer programming");
					homePlayer.pause();
				}
			}

			@Override
			public void onCallStateOffhook() {
				if (homePlayer.getState() == AudioPlayer.State.STARTED) {
					DebugLog.d(LOG_TAG,
							"---on call OFFHOOK, pause homePlayer programming");
					homePlayer.pause();
				}
			}
		};
		// create a network listener to listen to the state of connectivity
		NetworkConnectivityReceiver.IOnNetworkChangedListener networkListener = new NetworkConnectivityReceiver.IOnNetworkChangedListener() {

			@Override
			public void onNetworkConnected() {
				DebugLog.d(LOG_TAG,
						"---network connectivity changed, notwork connected now, enable homePlayer");
				// Reconnecting only re-enables the button; playback is not restarted and the user
				// must press play.
				enableController();
			}

			@Override
			public void onNetworkSwitchOff() {
				toast.setText(R.string.toast_no_connection_to_server_check_your_internet);
				toast.show();
				// Losing the network disables the button and shows the play look, so the user
				// cannot start a stream until onNetworkConnected runs.
				disableController();
				setStatusAsPlay();
				DebugLog.d(
						LOG_TAG,
						"---network connectivity changed, no notwork connection now, disable homePlayer");
			}
		};
		// create related objects
		networkConectivityReceiver = new NetworkConnectivityReceiver(context);
		networkConectivityReceiver.setOnNetWorkChangedListener(networkListener);
		// Preparing disables the button and shows pause, and starting re-enables it with pause.
		// Pause, stop, error and prepare time-out all re-enable it and show play.
		mediaStateChangedListener = new DefaultOnMediaStateChangedListener() {
			@Override
			public void onMediaError(MediaPlayer mp, int what, int extra) {
				toast.setText(R.string.toast_no_connection_to_server_check_your_internet);
				toast.show();
				enableController();
				setStatusAsPlay();
				DebugLog.d(LOG_TAG,
						"---homePlayer onError, wating for user's operation");
			}

			@Override
			public void onMediaStartPrepare() {
				disableController();
				setStatusAsPause();
				DebugLog.d(
						LOG_TAG,
						"---homePlayer preparing, user can not do anything until prepared or on error");
			}

			@Override
			public void onMediaPrepareTimeOut() {
				toast.setText(R.string.toast_no_connection_to_server_check_your_internet);
				toast.show();
				enableController();
				setStatusAsPlay();
				DebugLog.d(LOG_TAG,
						"---homePlayer on preparing time out, wating for user's operation");
			}

			@Override
			public void onMediaPrepared(MediaPlayer mp) {
				// Preparation only leads straight to playback when no call is active and the
				// player reports isMonitoring. Otherwise the player stays prepared, and the next
				// click (state not STARTED, PAUSED or PREPARING) prepares it again through
				// prepareHomePlayer.
				if (!callListener.isThereACall()
						&& homePlayer.isMonitoring()) {
					DebugLog.d(LOG_TAG,
							"---homePlayer prepared, start player programming");
					homePlayer.start();
				} else {
					enableController();
					setStatusAsPlay();
					DebugLog.d(
							LOG_TAG,
							"---homePlayer prepared, but there is a call or player was paused, wating for user's operation");
				}
			}

			@Override
			public void onMediaStart() {
				enableController();
				setStatusAsPause();
			}

			@Override
			public void onMediaPause() {
				enableController();
				setStatusAsPlay();
			}

			@Override
			public void onMediaStop() {
				enableController();
				setStatusAsPlay();
			}
		};
		// Inner-class creation ties the time-out handler to this particular homePlayer instance.
		prepareTimeOutHandler = homePlayer.new MediaPrepareTimeoutHandler();
		networkUnavailableHander = new DefaultNetwerkUnavailableHandler(context);
		// set binder to objects
		homePlayer.registerNetworkChangedListener(context,
				networkConectivityReceiver);
		homePlayer.registerCallStatelistener(context, callListener);
		homePlayer.setPrepareTimeOutHandler(prepareTimeOutHandler);
		// The getter returns the handler set on the line above, so the handler must be set before
		// its time-out is configured and its timer enabled.
		homePlayer.getPrepareTimeOutHandler().setTimeOut(TIME_OUT);
		homePlayer.getPrepareTimeOutHandler().enableTimeOutTimer();
		homePlayer.setCheckNetworkHandler(networkUnavailableHander);
		homePlayer.setOnMediaStateChangedListener(mediaStateChangedListener);

	}

	/**
	 * Try to start player when open activty, if success then set the status of
	 * the button to "pause", or set it to "play"
	 */
	public void startPlayerAutomatically() {
		// Auto-start never prepares a stream; it only starts one that is already PREPARED, and
		// otherwise leaves the button enabled showing play.
		if (homePlayer.getState() == AudioPlayer.State.PREPARED) {
			DebugLog.d(LOG_TAG,
					"---homePlayer prepared, start homePlayer programming");
			homePlayer.start();
		} else {
			DebugLog.d(LOG_TAG,
					"---homePlayer prepared, wating for user's operation");
			enableController();
			setStatusAsPlay();
		}
	}

	/**
	 * Releasing related objects and free memory
	 * 
	 * @param context
	 *            the activity context
	 */
	public void onActivityDestory(Activity context) {
		// Each call here undoes a registration or handler set in setListenerOnPlayer, using the
		// same objects.
		homePlayer.unregisterCallStatelistener(context, callListener);
		homePlayer.unregisterNetworkChangedListener(context,
				networkConectivityReceiver);
		homePlayer.unregisterMediaStateChangedListener(mediaStateChangedListener);
		homePlayer.cancelCheckMediaBufferingHandlerIfThereIS();
		homePlayer.cancelCheckNetworkHandler(networkUnavailableHander);
		homePlayer.cancelPrepareTimeOutimer(prepareTimeOutHandler);
		// After these are nulled, the button gets no player events until setListenerOnPlayer is
		// called again.
		callListener = null;
		networkConectivityReceiver = null;
		mediaStateChangedListener = null;
		networkUnavailableHander = null;
		prepareTimeOutHandler = null;
	}

	@Override
	public void onClickView() {

		try {
			// STARTED pauses, PAUSED resumes, and PREPARING is ignored so a second tap cannot
			// restart a pending preparation. Any other state prepares the favourite station anew.
			if (homePlayer.getState() == AudioPlayer.State.STARTED) {
				DebugLog.d(LOG_TAG, "---user pause homePlayer manually");
				homePlayer.pause();
			} else if (homePlayer.getState() == AudioPlayer.State.PAUSED) {
				DebugLog.d(LOG_TAG, "---user resume homePlayer manually");
				homePlayer.start();
			} else if (homePlayer.getState() != AudioPlayer.State.PREPARING) {
				// stop the current playback and prepare the home player
				DebugLog.d(LOG_TAG, "---user start homePlayer manually");
				prepareHomePlayer();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from the player falls back to a fresh preparation of the favourite
			// station.
			prepareHomePlayer();
			DebugLog.d(LOG_TAG, "---homePlayer exception, start homePlayer manually");
		}

	}

	/**
	 * Looks up the station by the saved favourite key, records it as current both on the
	 * Application and in the static field, then pauses the old stream before setStation prepares
	 * the new one at the saved audio quality.
	 */
	private void prepareHomePlayer() {
		APPSharedParams appParams = APPSharedParams.getInstance(ct);
		APPData appData = (APPData) ((Activity) ct).getApplication();
		String myPlayingFavorite = appParams.getMyPlayingFavorite();
		RegionalStation station = appData.findStation(myPlayingFavorite);
		int quality = appParams.getAudioQuality();
		// update the current playing and listening station
		appData.setHomeCurrentPlayingStation(station);
		APPData.setYleCurrentPlayingStation(station);
		// stop the player and start playing the new one
		DebugLog.d(LOG_TAG, "---stop homePlayer programming");
		homePlayer.pause();
		homePlayer.setStation(ct, station, quality);
	}

}
