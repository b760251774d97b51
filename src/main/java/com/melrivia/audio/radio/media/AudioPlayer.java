/*
 * Wraps one Android MediaPlayer and keeps its own State field in step with it, because MediaPlayer
 * accepts each call only in certain states. setStation fetches a stream URL and metrics labels on
 * a background task and sets the data source. It then calls prepareAsync, after which MediaPlayer
 * callbacks move the state to PREPARED, COMLETED or ERROR and tell the registered listener and
 * helper handlers. start, pause, stop, reset and release each check the state before touching the
 * player and report to the YLEStreamObserver singleton, so stream metrics follow playback. The
 * listener and handler fields may be null, so calls on them sit behind null checks.
 */
package com.melrivia.audio.radio.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.melrivia.audio.radio.comscore.YLEStreamObserver;
import com.melrivia.audio.radio.comscore.YLEStreamSense;
import com.melrivia.audio.radio.controller.MediaParser;
import com.melrivia.audio.radio.controller.MetricsParser;
import com.melrivia.audio.radio.model.Config;
import com.melrivia.audio.radio.model.RegionalStation;
import com.melrivia.audio.radio.storage.APPData;
import com.melrivia.audio.radio.utils.DebugLog;
import com.melrivia.audio.radio.utils.SpringSingleton;
import com.melrivia.audio.radio.utils.Utils;

import java.util.HashMap;

/**
 * Audio player class, which also holds the stream sense library methods to start a stream.
 * 
 */
@SuppressLint("HandlerLeak")
public class AudioPlayer {

	private static final String TAG = "MyMediaPlayer";
	/**
	 * Supplied through setCheckMediaBufferingHandeler and kept across player rebuilds;
	 * initMediaPlayer only cancels its timer.
	 */
	private ACheckMediaBufferingHandeler checkMediaBufferingHandeler;
	/**
	 * Replaced by a new MediaPrepareTimeoutHandler on every initMediaPlayer call, so a handler
	 * given to setPrepareTimeOutHandler is dropped whenever the player is rebuilt.
	 */
	private ATimeOutHandler prepareTimeOutHandler;
	/**
	 * Cleared to null by initMediaPlayer, so network checks stop after any player rebuild until
	 * setCheckNetworkHandler is called again.
	 */
	private ANetworkUnavailableHandler networkUnavailableHander;
	/**
	 * Replaced by initMediaPlayer during reset and the setDataSource retries, so a reference to it
	 * held elsewhere can end up pointing at a released player.
	 */
	public MediaPlayer player;
	private IOnMediaStateChangedListener mediaStateChangedListener;
	/**
	 * Static, so one level is shared by every AudioPlayer; start applies it, and pause mutes
	 * without changing it.
	 */
	private static float volume = 0.4f;

	private final String LOG_TAG = "YLEPlayer";
	/**
	 * Written only through changeState under stateLock; getState and the state checks read it
	 * without the lock.
	 */
	protected Enum<State> state = State.IDLE;
	/**
	 * Empty array used only as a monitor object for changeState.
	 */
	private byte[] stateLock = new byte[] {};

	/**
	 * Toggled by startMonitoring and stopMonitoring; in this class it is only read by
	 * isMonitoring.
	 */
	private boolean monitoring = true;
	/**
	 * Null until the first doStartStream, after which it is never null, because a failed fetch
	 * stores an empty map; initStreamSense passes it to YLEStreamSense.setProgram.
	 */
	private HashMap<String,String> metricsLabels = null;

	/**
	 * When true, doStartStream skips the page event sent through SpringSingleton; the rest of the
	 * flow is the same.
	 */
	final private boolean isPreview;
	
	public enum State {
		IDLE, INITED, PREPARING, PREPARED, ERROR, END, STARTED, STOPPED, PAUSED, COMLETED
	}

	/**
	 * The player is built here, so player is non-null from construction on.
	 */
	public AudioPlayer(final boolean isPreview) {
		
		this.isPreview = isPreview;
		
		initMediaPlayer();
	}

	/**
	 * Builds a fresh MediaPlayer and installs every callback on it, but leaves state unchanged;
	 * callers set IDLE or INITED themselves after calling it.
	 */
	private void initMediaPlayer() {

		player = new MediaPlayer();
		player.setVolume(100f, 100f);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);

		player.setOnInfoListener(new OnInfoListener() {

			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return false;
			}
		});

		player.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {

				try {
					// Buffering updates reach the listener only once playback has moved past
					// position zero. isPlaying and getCurrentPosition can throw
					// IllegalStateException in some player states, and the catch keeps that inside
					// the callback.
					if (mp.isPlaying() && mp.getCurrentPosition() > 0) {

						if (mediaStateChangedListener != null) {
							mediaStateChangedListener.onBuffered(mp, percent);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		player.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {

				// COMLETED lets start restart the player and stop accept it; both timers are
				// stopped because no more data is expected.
				changeState(State.COMLETED);
				if (prepareTimeOutHandler != null) {
					prepareTimeOutHandler.cancelTimeOutTimerIfThereIs();
				}
				if (checkMediaBufferingHandeler != null) {
					checkMediaBufferingHandeler.stopCheckBufferingTask();
				}
				
				YLEStreamObserver.getInstance().onCompleted();
			}
		});

		player.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {

				// No entry point accepts ERROR directly; reset, or setStation through its non-IDLE
				// reset path, brings the player back.
				changeState(State.ERROR);

				// 检测准备超时的错误
				boolean isPrepareTimeOut = prepareTimeOutHandler != null && prepareTimeOutHandler.isTimeout();

				// If the prepare timeout has already fired, the listener is not told a second
				// time; MediaPrepareTimeoutHandler.onTimeOut already notifies it and stops the
				// buffering task.
				if (!isPrepareTimeOut) {
					if (prepareTimeOutHandler != null) {
						prepareTimeOutHandler.cancelTimeOutTimerIfThereIs();
					}
					if (checkMediaBufferingHandeler != null) {
						checkMediaBufferingHandeler.stopCheckBufferingTask();
					}
					if (mediaStateChangedListener != null) {
						mediaStateChangedListener.onMediaError(mp, what, extra);
					}
				}
				
				// the player is not reset here and the StreamSense stream is only paused
				
				YLEStreamObserver.getInstance().onPause();

				// Returning false makes MediaPlayer call the OnCompletionListener as well. So
				// after an error the state ends as COMLETED, and the observer gets onPause
				// followed by onCompleted.
				return false;
			}
		});

		player.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {

				// Only the timeout is cancelled here; the buffering task keeps running. Playback
				// does not begin until start is called, which accepts PREPARED.
				changeState(State.PREPARED);
				if (prepareTimeOutHandler != null) {
					prepareTimeOutHandler.cancelTimeOutTimerIfThereIs();
				}if (mediaStateChangedListener != null) {
					mediaStateChangedListener.onMediaPrepared(mp);
				}
				
				YLEStreamObserver.getInstance().onPrepared();
			}
		});

		// On the call from the constructor both handlers are still null. On later rebuilds this
		// stops the old player's timers before the timeout handler is replaced.
		if (prepareTimeOutHandler != null) {
			prepareTimeOutHandler.cancelTimeOutTimerIfThereIs();
		}
		if (checkMediaBufferingHandeler != null) {
			checkMediaBufferingHandeler.cancelCheckBufferingTimerIfThereIS();
		}
		prepareTimeOutHandler = new MediaPrepareTimeoutHandler();
		networkUnavailableHander = null;
	}

	/**
	 * Default timeout handler that initMediaPlayer installs. On timeout it tells the listener and
	 * stops the buffering task, but it neither resets the player nor changes state, so state stays
	 * PREPARING.
	 */
	public class MediaPrepareTimeoutHandler extends ATimeOutHandler {

		@Override
		public void onTimeOut() {

			if (mediaStateChangedListener != null) {
				mediaStateChangedListener.onMediaPrepareTimeOut();
			}
			if (checkMediaBufferingHandeler != null) {
				checkMediaBufferingHandeler.stopCheckBufferingTask();
			}
		}
	}

	/**
	 * Listens for connectivity broadcasts; a null receiver is ignored. Each registration needs a
	 * matching unregisterNetworkChangedListener on the same context.
	 */
	public void registerNetworkChangedListener(Activity context, NetworkConnectivityReceiver networkReceiver) {

		if (networkReceiver != null) {
			IntentFilter filterNetwok = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(networkReceiver, filterNetwok);
		}
	}

	public void unregisterNetworkChangedListener(Activity context, NetworkConnectivityReceiver networkReceiver) {

		if (networkReceiver != null) {
			// unregisterReceiver throws IllegalArgumentException if this receiver is not currently
			// registered.
			context.unregisterReceiver(networkReceiver);
		}
	}

	public void registerCallStatelistener(Activity context, ACallStateListener callStateListener) {

		if (callStateListener != null) {
			// 关注电话状态
			TelephonyManager telephoneManager = (TelephonyManager) context
					.getSystemService(Service.TELEPHONY_SERVICE);
			// The listener receives call state changes until unregisterCallStatelistener passes
			// LISTEN_NONE for it.
			telephoneManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	public void unregisterCallStatelistener(Activity context, ACallStateListener callStateListener) {

		TelephonyManager telephoneManager = (TelephonyManager) context
				.getSystemService(Service.TELEPHONY_SERVICE);
		if (telephoneManager != null && callStateListener != null) {
			telephoneManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		}
	}

	public void setOnMediaStateChangedListener(IOnMediaStateChangedListener lisntener) {
		mediaStateChangedListener = lisntener;
	}

	/**
	 * Clears the field only when the same instance is passed, so an old listener unregistering
	 * cannot remove a newer one.
	 */
	public void unregisterMediaStateChangedListener(IOnMediaStateChangedListener lisntener) {
		if (mediaStateChangedListener == lisntener) {
			mediaStateChangedListener = null;
		}
	}

	/**
	 * Only stored; prepareAsync and prepare start its task, and only when a media state listener
	 * is set.
	 */
	public void setCheckMediaBufferingHandeler(ACheckMediaBufferingHandeler checkBufferListener) {
		checkMediaBufferingHandeler = checkBufferListener;

	}

	/**
	 * Acts on the handler passed in, not on the field.
	 */
	public void cancelCheckMediaBufferingHandler(ACheckMediaBufferingHandeler checkBufferListener) {

		if (checkBufferListener != null) {
			checkBufferListener.cancelCheckBufferingTimerIfThereIS();
		}
	}

	public void cancelCheckMediaBufferingHandlerIfThereIS() {

		if (checkMediaBufferingHandeler != null) {
			checkMediaBufferingHandeler.cancelCheckBufferingTimerIfThereIS();
		}
	}

	public void setPrepareTimeOutHandler(ATimeOutHandler prepareTimeOutHandler) {
		this.prepareTimeOutHandler = prepareTimeOutHandler;
	}

	/**
	 * The parameter shadows the field, so this cancels the passed handler and not the stored one.
	 */
	public void cancelPrepareTimeOutimer(ATimeOutHandler prepareTimeOutHandler) {

		if (prepareTimeOutHandler != null) {
			prepareTimeOutHandler.cancelTimeOutTimerIfThereIs();
		}

	}

	public void cancelPrepareTimeOutimerIfThereIS() {

		if (prepareTimeOutHandler != null) {
			prepareTimeOutHandler.cancelTimeOutTimerIfThereIs();
		}
	}

	/**
	 * When set, prepareAsync, prepare and start first check the network through its ct context and
	 * call onNetwerkUnavailable instead of proceeding.
	 */
	public void setCheckNetworkHandler(ANetworkUnavailableHandler networkUnavailableHander) {
		this.networkUnavailableHander = networkUnavailableHander;

	}

	public void cancelCheckNetworkHandler(ANetworkUnavailableHandler listener) {
		if (networkUnavailableHander == listener) {
			networkUnavailableHander = null;
		}
	}

	public void cancelCheckNetworkHandlerIfThereIS() {

		if (networkUnavailableHander != null) {
			networkUnavailableHander = null;
		}
	}

	public void setWakeMode(Context appContext) {
		// Applies to the current player only; a player rebuilt by initMediaPlayer does not carry
		// this wake mode.
		player.setWakeMode(appContext, PowerManager.PARTIAL_WAKE_LOCK);
	}

	/**
	 * Runs on the AsyncTask background thread and makes two blocking network fetches before
	 * touching the player. Returns true only when a data source was set and state is INITED.
	 */
	private synchronized boolean doStartStream(Context context, RegionalStation station, int quality) {
		
		DebugLog.d(LOG_TAG, "serviceId=" + station.getServiceId() + ", mediaId=" + station.getMediaId());


		// ### MEDIA PARSER

		DebugLog.d(TAG, "======(GET MEDIA)=====>");
		
		boolean lowQuality = false;
		String url = Config.getMediaUrl().replace("$ID", station.getMediaId());
		if (!url.endsWith("?") && !url.endsWith("&")) {
			url = url + (url.indexOf('?') == -1 ? "?" : "&");				
		}
		url = url + "app_id=YOUR_MEDIA_APP_ID";
		url = url + "&app_key=YOUR_MEDIA_APP_KEY";

		// AUDIO_QUALITY_RTSP_LOW gives RTSP with multibitrate=false. AUDIO_QUALITY_HLS_AUTO gives
		// HLS with multibitrate=true, and any other value gives HLS with multibitrate=false.
		if (quality == APPData.AUDIO_QUALITY_RTSP_LOW) {
			lowQuality = true;
		}

		if (lowQuality) {
			url = url + "&protocol=RTSP";
			url = url + "&multibitrate=false";								
		} else {
			url = url + "&protocol=HLS";

			// multibitrate=true means auto selection of low/high quality streams while
			// multibitrate=false means force a single specific stream
			if (quality == APPData.AUDIO_QUALITY_HLS_AUTO) {
				url = url + "&multibitrate=true";					
			} else {
				url = url + "&multibitrate=false";
			}
		}
		
		Uri streamURL = null;
		
		// A parse failure is caught and leaves streamURL null, which is handled below.
		try {
			MediaParser parser = new MediaParser(url, context);
			streamURL = parser.parse(quality);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// An empty URI counts as no stream, the same as null.
		if (streamURL == null || streamURL.toString().length() == 0) {
			DebugLog.d(TAG, "Got no stream url!");
			streamURL = null;
		} else {
			DebugLog.d(TAG, "Got stream URL: " + streamURL.toString());
		}
		
		DebugLog.d(TAG, "<======(GET MEDIA)=====");

		
		// ### METRICS PARSER
		
		DebugLog.d(TAG, "======(GET METRICS)=====>");
		
		url = Config.getLabelsUrl().replace("$SID", station.getServiceId()).replace("$MID", station.getMediaId());
		if (!url.endsWith("?") && !url.endsWith("&")) {
			url = url + (url.indexOf('?') == -1 ? "?" : "&");				
		}
		url = url + "app_id=YOUR_LABELS_APP_ID";
		url = url + "&app_key=YOUR_LABELS_APP_KEY";
		
		HashMap<String,String> labels = null;
		
		try {
			MetricsParser parser = new MetricsParser(url, context);
			labels = parser.parse();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// An empty map rather than null keeps metricsLabels.get below and the later StreamSense
		// setup from failing.
		if (labels == null) {
			DebugLog.d(TAG, "No metrics labels found!");
			labels = new HashMap<String,String>();
		} else {
			DebugLog.d(TAG, "Got metrics labels.");
		}		

		metricsLabels = labels;
		
        // ### SEND THE PAGE VIEW TO SPRING ###

        if (!isPreview) {
			// The labels fetch and this page event happen even when no stream URL was found. If
			// the key is absent, get returns null and the concatenation sends the prefix followed
			// by "null".
			String spring_ns_st_st = metricsLabels.get("ns_st_st");					

            SpringSingleton.getInstance().sendPageEvent(Config.getSpringPrefix() + spring_ns_st_st);
        }
		
        DebugLog.d(TAG, "<======(GET METRICS)=====");

		
		// Because this runs in doInBackground, the listener's onMediaError arrives here off the
		// main thread, with a null player and zero codes.
		if (streamURL == null) {

			// no stream URL
			DebugLog.d(TAG, "No stream URL, can't start streaming!");
			
			if (mediaStateChangedListener != null) {
				mediaStateChangedListener.onMediaError(null, 0, 0);
			}
			
			return false;
			
		} else {
			
			boolean isAdded = false;
			// From IDLE, setDataSource is tried directly, then again after reset, then again on a
			// rebuilt player. Any other state resets first, because MediaPlayer accepts
			// setDataSource only when idle.
			if (state == State.IDLE) {
				try {
					player.setDataSource(streamURL.toString());
					changeState(State.INITED);
					isAdded = true;
				} catch (Exception e) {
					try {
						player.reset();
						player.setDataSource(streamURL.toString());
						changeState(State.INITED);
						isAdded = true;
					} catch (Exception ex) {
						// A rebuild through initMediaPlayer also replaces the timeout handler and
						// clears the network handler.
						try {
							player.release(); // try an additional time here
							initMediaPlayer();
							player.setDataSource(streamURL.toString());
							changeState(State.INITED);
							isAdded = true;
						} catch (Exception exe) {
							exe.printStackTrace();
							if (mediaStateChangedListener != null) {
								mediaStateChangedListener.onMediaError(null, 0, 0);
							}
						}
					}
				}
			} else {
				// 再次播放，需要重置player
				try {
					player.reset();
					player.setDataSource(streamURL.toString());
					changeState(State.INITED);
					isAdded = true;
				} catch (Exception e) {
					try {
						player.release(); // try an additional time here
						initMediaPlayer();
						player.setDataSource(streamURL.toString());
						changeState(State.INITED);
						isAdded = true;
					} catch (Exception ex) {
						ex.printStackTrace();
						if (mediaStateChangedListener != null) {
							mediaStateChangedListener.onMediaError(null, 0, 0);
						}
					}
				}
			}
			
			// False only when every attempt failed, and in that case the listener has already been
			// told.
			return isAdded;
			
		}
	}

	/**
	 * Returns at once; the fetch and data source setup run on an AsyncTask, and prepareAsync runs
	 * in onPostExecute on the main thread. AsyncTask must be created and executed on the main
	 * thread.
	 */
	public synchronized void setStation(final Context context, final RegionalStation station, final int quality) {

		DebugLog.d(LOG_TAG, "---setStation " + state.toString());

		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				DebugLog.d(TAG, "Starting stream..");
				return doStartStream(context, station, quality);
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					DebugLog.d(TAG, "Preparing player..");
					prepareAsync();
				} else {
					DebugLog.d(TAG, "Getting media failed.");
				}
				super.onPostExecute(result);
			}
			
		}.execute(null, null, null);
		
	}
	
	/**
	 * Accepts only INITED or STOPPED; any other state is reported as an error. Its boolean result
	 * is not used by setStation.
	 */
	private boolean prepareAsync() {
		
		boolean ok = false;
		
		DebugLog.d(LOG_TAG, "---prepareAsync state= " + state.toString());
		if (networkUnavailableHander != null && !Utils.isNetworkAvailable(networkUnavailableHander.ct)) {
			networkUnavailableHander.onNetwerkUnavailable();
		} else if (state == State.INITED || state == State.STOPPED) {
			
			try {
				changeState(State.PREPARING);
				// State becomes PREPARING before the call, so an onPrepared or onError callback
				// that follows overwrites it correctly.
				player.prepareAsync();
				if (mediaStateChangedListener != null) {
					mediaStateChangedListener.onMediaStartPrepare();
					// The timeout timer and buffering task sit inside the listener check, so with
					// no listener neither of them starts.
					if (prepareTimeOutHandler != null) {
						prepareTimeOutHandler.startTimeoutTimer();
					}
					if (checkMediaBufferingHandeler != null) {
						checkMediaBufferingHandeler.startCheckBufferingTask(player);
					}
				}
				
				initStreamSense();
		 
				YLEStreamObserver.getInstance().onBuffering();
				
				ok = true;
			} catch (Exception e) {
		
				e.printStackTrace();
				if (mediaStateChangedListener != null) {
					mediaStateChangedListener.onMediaError(player, 0, 0);
				}
			}
	
		} else {
	
			if (mediaStateChangedListener != null) {
				mediaStateChangedListener.onMediaError(player, 0, 0);
			}
		}
		
		return ok;
	}

	/**
	 * Synchronous variant: player.prepare blocks, and the timeout timer and buffering task start
	 * only after it returns. Unlike prepareAsync, a failure here also calls reset.
	 */
	public void prepare() {

		DebugLog.d(LOG_TAG, "---prepare " + state.toString());
		if (networkUnavailableHander != null && !Utils.isNetworkAvailable(networkUnavailableHander.ct)) {
			networkUnavailableHander.onNetwerkUnavailable();
		} else if (state == State.STOPPED || state == State.INITED) {

			try {
				changeState(State.PREPARING);
				player.prepare();
				if (mediaStateChangedListener != null) {
					mediaStateChangedListener.onMediaStartPrepare();
					if (prepareTimeOutHandler != null) {
						prepareTimeOutHandler.startTimeoutTimer();
					}
					if (checkMediaBufferingHandeler != null) {
						checkMediaBufferingHandeler.startCheckBufferingTask(player);
					}
				}
				
				initStreamSense();

				YLEStreamObserver.getInstance().onBuffering();				
				
			} catch (Exception e) {
				e.printStackTrace();
				if (mediaStateChangedListener != null) {
					// 准备播放时出错
					mediaStateChangedListener.onMediaError(player, 0, 0);
				}
				reset();
			}

		} else {

			if (mediaStateChangedListener != null) {
				mediaStateChangedListener.onMediaError(player, 0, 0);
			}
		}
	}

	/**
	 * Applied at once only when STARTED. In PAUSED the value is just stored, so the mute holds
	 * until start applies it.
	 */
	public void setVolume(float volume) {
		this.volume = volume;
		if (state == State.STARTED) {
			player.setVolume(volume, volume);
		}
	}

	/**
	 * PREPARED and COMLETED call player.start. PAUSED only restores the volume, because pause
	 * never stopped the player. In other states the player is not touched, but onMediaStart and
	 * the observer's onStart still fire.
	 */
	public void start() {

		DebugLog.d(LOG_TAG, "---start " + state.toString());
		if (networkUnavailableHander != null && !Utils.isNetworkAvailable(networkUnavailableHander.ct)) {
			networkUnavailableHander.onNetwerkUnavailable();
		} else {
			if (state == State.PREPARED || state == State.COMLETED) {
				player.start();
				player.setVolume(volume, volume);
				changeState(State.STARTED);
			} else if (state == State.PAUSED) {
				player.setVolume(volume, volume);
				changeState(State.STARTED);
			}
			if (mediaStateChangedListener != null) {
				mediaStateChangedListener.onMediaStart();
			}
			YLEStreamObserver.getInstance().onStart();			
		}
	}

	// pausing only mutes the player, the stream keeps running
	public boolean pause() {
		
		DebugLog.d(LOG_TAG, "---pause " + state.toString());

		boolean result = false;
		
		// Only a STARTED player can be paused; any other state returns false with no side effects.
		if (state == State.STARTED) {
			player.setVolume(0f, 0f);
			changeState(State.PAUSED);

			if (prepareTimeOutHandler != null) {
				prepareTimeOutHandler.cancelTimeOutTimerIfThereIs();
			}
			if (checkMediaBufferingHandeler != null) {
				checkMediaBufferingHandeler.stopCheckBufferingTask();
			}
			if (mediaStateChangedListener != null) {
				mediaStateChangedListener.onMediaPause();
			}
			
			YLEStreamObserver.getInstance().onPause();

			result = true;
			
		}
		
		return result;
	}

	public void reset() {
		
		try {
			if (state == State.IDLE) {
				return;
			}
			// END means the player was already released, so it is only rebuilt. A preparing player
			// is released and rebuilt. Every branch leaves an idle player, so the state moves to
			// IDLE.
			if (state == State.END) {
				initMediaPlayer();
			} else if (state == State.PREPARING) {
				player.release();
				initMediaPlayer();
			} else {
				player.reset();
			}
			changeState(State.IDLE);
			
			YLEStreamObserver.getInstance().onStopPlayback();			

		} catch (Exception e) {
			try {
				player.release();
				initMediaPlayer();
			} catch (Exception exe) {
				exe.printStackTrace();
			}
			
			YLEStreamObserver.getInstance().onStopPlayback();
			
		} finally {
			// Runs on the early return for IDLE as well, so timers are always cancelled.
			if (prepareTimeOutHandler != null) {
				prepareTimeOutHandler.cancelTimeOutTimerIfThereIs();
			}
			if (checkMediaBufferingHandeler != null) {
				checkMediaBufferingHandeler.cancelCheckBufferingTimerIfThereIS();
			}
		}
	}

	/**
	 * PREPARING and PREPARED are always reset. Other non-idle states are reset only when the
	 * player reports a positive duration. An exception, such as getDuration in an invalid state,
	 * is printed and the state is left as it was.
	 */
	public void resetItForPreparingToChangeDataSource() {
		try {
			if (state == State.PREPARING || state == State.PREPARED) {
				player.reset();
				changeState(State.IDLE);
			} else {
				if (state != State.IDLE && player.getDuration() > 0) {
					player.reset();
					changeState(State.IDLE);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (prepareTimeOutHandler != null) {
				prepareTimeOutHandler.cancelTimeOutTimerIfThereIs();
			}
			if (checkMediaBufferingHandeler != null) {
				checkMediaBufferingHandeler.stopCheckBufferingTask();
			}

		}

	}
	
	/**
	 * The observer is told stop before the state check, so it happens even when nothing is
	 * stopped.
	 */
	public boolean stop() {

		YLEStreamObserver.getInstance().onStopPlayback();
		
		boolean result = false;
		
		if (state == State.PREPARED || state == State.STARTED || state == State.PAUSED || state == State.COMLETED) {
			try {
				// STOPPED is accepted by prepareAsync and prepare, so replay can re-prepare
				// without setting a new data source.
				player.stop();
				changeState(State.STOPPED);
				if (mediaStateChangedListener != null) {
					mediaStateChangedListener.onMediaStop();
				}
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				if (mediaStateChangedListener != null) {
					mediaStateChangedListener.onMediaError(player, 0, 0);
				}
			} finally {

				if (prepareTimeOutHandler != null) {
					prepareTimeOutHandler.cancelTimeOutTimerIfThereIs();
				}
				if (checkMediaBufferingHandeler != null) {
					checkMediaBufferingHandeler.cancelCheckBufferingTimerIfThereIS();
				}
			}
			
		} else if (state == State.PREPARING) {
			try {
				player.reset();
				changeState(State.IDLE);

				if (mediaStateChangedListener != null) {
					mediaStateChangedListener.onMediaStop();
				}
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (prepareTimeOutHandler != null) {
					prepareTimeOutHandler.cancelTimeOutTimerIfThereIs();
				}
				if (checkMediaBufferingHandeler != null) {
					checkMediaBufferingHandeler.cancelCheckBufferingTimerIfThereIS();
				}
			}
		}

		return result;
	}

	public synchronized void release() {

		// Release runs on its own thread, so this returns before the player is freed. The thread
		// frees the player held now, and END is set at once, so a following reset or setStation
		// rebuilds a new player instead of using the one being freed.
		final MediaPlayer releasing = player;
		changeState(State.END);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					releasing.release();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {

					// These cancellations run on the release thread after the player has been
					// freed.
					if (prepareTimeOutHandler != null) {
						prepareTimeOutHandler.cancelTimeOutTimerIfThereIs();
					}
					if (checkMediaBufferingHandeler != null) {
						checkMediaBufferingHandeler.cancelCheckBufferingTimerIfThereIS();
					}
				}
			}
		}).start();
	}

	/**
	 * Every state write goes through here; reads elsewhere take no lock.
	 */
	private void changeState(State state) {
		synchronized (stateLock) {
			this.state = state;
		}
	}

	public float getVolume() {
		return volume;
	}

	public Enum<State> getState() {
		return state;
	}

	/**
	 * Any exception, such as one from a released player, gives false.
	 */
	public boolean isPlaying() {
		boolean result = false;
		try {
			result = player.isPlaying();
		} catch (Exception e) {
		}
		return result;
	}

	public boolean isMonitoring() {
		return monitoring;
	}

	public void startMonitoring() {
		monitoring = true;
	}

	public void stopMonitoring() {
		monitoring = false;
	}

	public ACheckMediaBufferingHandeler getCheckMediaBufferingHandeler() {
		return checkMediaBufferingHandeler;
	}

	public ATimeOutHandler getPrepareTimeOutHandler() {
		return prepareTimeOutHandler;
	}

	public MediaPlayer getPlayer() {
		return player;
	}

	/**
	 * Uses the labels from the last doStartStream and the current station and activity from
	 * APPData. Both prepare paths call it before onBuffering, so the observer's stream and watcher
	 * are reset for each preparation.
	 */
	public void initStreamSense() {
		
		YLEStreamSense.initStreamSense();
		YLEStreamSense.setProgram(APPData.getYleCurrentPlayingStation(), metricsLabels);
		YLEStreamSense.setLables(APPData.getYleCurrentActivity());
		
		YLEStreamObserver.getInstance().setStream(APPData.getYleCurrentActivity());
		YLEStreamObserver.getInstance().resetWatcher();
	}
}
