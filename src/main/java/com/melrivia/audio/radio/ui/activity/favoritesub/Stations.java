/*
 * Shows the top stations as a list whose rows start, pause and resume a regional preview player,
 * pausing the home player while a preview plays and bringing it back when the screen is destroyed.
 * onCreate builds the title and list and sends an open-stations event, and a second later
 * setListenerOnPreviewPlayer attaches the timeout, network, state and buffering handlers. Adapter
 * clicks go through preparePrevirew and playPreview, and the state listener reports results back
 * as the adapter's pause status. homePlayerPaused records whether this screen paused the home
 * player, which resumeHomePlayer checks before restarting it from PAUSED.
 */
package com.melrivia.audio.radio.ui.activity.favoritesub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.comscore.YLEComScore;
import com.melrivia.audio.radio.comscore.YLEStreamObserver;
import com.melrivia.audio.radio.localization.LocalizationUtils;
import com.melrivia.audio.radio.media.ACheckMediaBufferingHandeler;
import com.melrivia.audio.radio.media.AudioPlayer;
import com.melrivia.audio.radio.media.AudioPlayer.State;
import com.melrivia.audio.radio.media.DefaultNetwerkUnavailableHandler;
import com.melrivia.audio.radio.media.DefaultOnMediaStateChangedListener;
import com.melrivia.audio.radio.media.YLEHomeMedia;
import com.melrivia.audio.radio.media.YLERegionalPreviewMedia;
import com.melrivia.audio.radio.model.RegionalStation;
import com.melrivia.audio.radio.storage.APPData;
import com.melrivia.audio.radio.storage.APPSharedParams;
import com.melrivia.audio.radio.ui.adapter.StationAdapter;
import com.melrivia.audio.radio.ui.custom.CustomToast;
import com.melrivia.audio.radio.utils.DebugLog;

import java.util.ArrayList;

public class Stations extends Activity {

	private final String LOG_TAG = "YLEPlayer";
	private StationAdapter adapter;
	private ListView listView;
	/**
	 * 60 * 1000 = 60000 ms, handed to the prepare timeout handler; SubStations uses 30000 ms for
	 * its own player.
	 */
	private final long TIME_OUT = 60 * 1000;
	/**
	 * The same YLERegionalPreviewMedia instance that SubStations stops and pauses when it plays
	 * its own preview and starts monitoring again in its onDestroy.
	 */
	private AudioPlayer previewPlayer = YLERegionalPreviewMedia.getInstance();
	private Toast toast;
	private ProgressDialog progressDialog;
	private final Handler listenerHandler = new Handler();
	/**
	 * Starts false for each screen and is set only in pauseHomePlayerIfNeeded, when the home
	 * player was STARTED and this screen paused it.
	 */
	private boolean homePlayerPaused = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The stored locale is applied before setContentView, so the layout inflated next uses
		// that language.
		LocalizationUtils.changeActivityLanguge(this, APPSharedParams
				.getInstance(this).getAPPLocale());
		setContentView(R.layout.page_stations);
		APPData.setYleCurrentActivity(this);
		setPagetTitle();
		initListView();

		YLEComScore.getInstance().sendOpenStationsEvent(this,
				APPData.getHomeStation());

		// startMonitoring and every listener are attached only here, 1000 ms after onCreate. Until
		// then the preview player keeps the monitoring state left by an earlier onDestroy, which
		// is stopped. onDestroy drops the post if the screen is left before it runs.
		listenerHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				setListenerOnPreviewPlayer(Stations.this, adapter);
			}
		}, 1000);
	}

	private void setPagetTitle() {
		TextView title = (TextView) findViewById(R.id.ly_page_title);
		title.setText(R.string.page_title_stations);
	}

	private void initListView() {
		APPData app = (APPData) getApplication();
		ArrayList<RegionalStation> stations = app.getTopStations();
		APPSharedParams appParamas = APPSharedParams.getInstance(this);
		listView = (ListView) this.findViewById(R.id.list_stations);
		// Anonymous adapter subclass whose click callbacks drive the preview player; the list is
		// the application's top stations.
		adapter = new StationAdapter(this, stations, appParamas, null) {
			public void onClickPlay(int selectedPreviewStation,
					int lastPreviewStation) {
				// The home player is paused before preparing, so the two don't play at once; the
				// preview itself starts later in onMediaPrepared.
				pauseHomePlayerIfNeeded();
				preparePrevirew(selectedPreviewStation);
			}

			public void onClickResume(int selectedPreviewStation,
					int lastPreviewStation) {
				// Resume reuses a PREPARED or PAUSED player and only re-prepares in other states.
				playPreview(selectedPreviewStation, lastPreviewStation);
			}

			public void onClickPause(int selectedPreviewStation,
					int lastPreviewStation) {
				previewPlayer.pause();
			}
		};
		listView.setAdapter(adapter);
	}

	protected void onDestroy() {
		// Monitoring is stopped first, so a prepare that completes during teardown is not started
		// by onMediaPrepared, whose start depends on isMonitoring.
		previewPlayer.stopMonitoring();
		// Drops the delayed listener setup if the screen closes within the first second.
		listenerHandler.removeCallbacksAndMessages(null);
		previewPlayer.cancelCheckMediaBufferingHandlerIfThereIS();
		previewPlayer.cancelPrepareTimeOutimerIfThereIS();
		previewPlayer.cancelCheckNetworkHandlerIfThereIS();
		// Only a playing preview is paused and reported as stopped to the stream observer; then
		// the home player is handed back.
		if (previewPlayer.getState() == State.STARTED) {
			previewPlayer.pause();
			YLEStreamObserver.getInstance().onStopPlayback();
		}
		resumeHomePlayer();
		super.onDestroy();
	}

	/**
	 * ct is used for the progress dialog and network handler, while the toast is built from the
	 * application context.
	 */
	private void setListenerOnPreviewPlayer(final Activity ct,
			final StationAdapter adapter) {
		toast = CustomToast.getCenterInstance(
				ct.getApplicationContext(), Toast.LENGTH_LONG);
		// Turns on monitoring, which onMediaPrepared checks before auto-starting.
		previewPlayer.startMonitoring();
		// A new timeout handler is created on the player for each setup, given TIME_OUT (60 s),
		// then enabled.
		previewPlayer.setPrepareTimeOutHandler(previewPlayer.new MediaPrepareTimeoutHandler());
		previewPlayer.getPrepareTimeOutHandler().setTimeOut(TIME_OUT);
		previewPlayer.getPrepareTimeOutHandler().enableTimeOutTimer();
		previewPlayer
				.setCheckNetworkHandler(new DefaultNetwerkUnavailableHandler(ct));
		previewPlayer.setOnMediaStateChangedListener(new DefaultOnMediaStateChangedListener() {

			public void onMediaStart() {
			}

			// Pausing the player, from any source, marks the selected row as paused.
			public void onMediaPause() {
				adapter.setPlayerInPauseStatus(adapter
						.getSelectedPreviewStation());
			}

			@Override
			public void onMediaPrepareTimeOut() {
				toast.setText(R.string.toast_no_connection_to_server_check_your_internet);
				toast.show();
				adapter.setPlayerInPauseStatus(adapter
						.getSelectedPreviewStation());
				DebugLog.d(LOG_TAG,
						"---previewPlayer preparing time out, wating for user's operation");
			}

			@Override
			public void onMediaError(MediaPlayer mp, int what, int extra) {
				toast.setText(R.string.toast_no_connection_to_server_check_your_internet);
				toast.show();
				adapter.setPlayerInPauseStatus(adapter
						.getSelectedPreviewStation());
				DebugLog.d(LOG_TAG,
						"---previewPlayer onError, wating for user's operation");
			}

			@Override
			public void onMediaPrepared(MediaPlayer mp) {
				// Without monitoring the player stays PREPARED; a later resume click then hits the
				// PREPARED branch of playPreview and starts it.
				if (previewPlayer.isMonitoring()) {
					previewPlayer.start();
					DebugLog.d(LOG_TAG,
							"---previewPlayer prepared, start previewPlayer programming");
				}
				// The list is refreshed whether or not playback started.
				adapter.notifyDataSetChanged();
			}

		
		});
		previewPlayer.setCheckMediaBufferingHandeler(new ACheckMediaBufferingHandeler() {

			@Override
			public void onCheckingStart() {
				this.showProgress();

			}

			@Override
			public void onCheckingEnd() {
				dimissProgressIfThereIs();
			}

			// An open dialog is dismissed before a new one is shown, so progressDialog refers to a
			// single dialog; any exception from dismiss or show is ignored.
			private void showProgress() {
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					progressDialog = ProgressDialog
							.show(
									ct,
									null,
									getString(R.string.loading_dialog_msg_loading));

				} catch (Exception e) {
				}

			}

			private void dimissProgressIfThereIs() {
				try {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
				}

			}
		});
	}

	/**
	 * Example: state PAUSED or PREPARED calls start, STARTED does nothing, any other state
	 * re-prepares the selected station, and an exception from any of these also falls back to
	 * re-preparing.
	 */
	private void playPreview(int selectedPreviewStation, int lastPrevireStation) {
		try {
			if (previewPlayer.getState() != State.STARTED) {
				if (previewPlayer.getState() == State.PREPARED) {
					previewPlayer.start();
				} else if (previewPlayer.getState() == State.PAUSED) {
					previewPlayer.start();
				} else {
					DebugLog.d(LOG_TAG, "---reprepare previewPlayer");
					preparePrevirew(selectedPreviewStation);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			preparePrevirew(selectedPreviewStation);
			DebugLog.d(LOG_TAG,
					"---on exception, start previewPlayer programmly");
		}

	}

	/**
	 * The station is read from the adapter's list at the selected index; a null entry leaves the
	 * player untouched.
	 */
	private void preparePrevirew(int selectedPreviewStation) {
		APPSharedParams appParams = APPSharedParams.getInstance(this);
		RegionalStation rs = adapter.getStations().get(
				selectedPreviewStation);
		if (rs != null) {
			int aq = appParams.getAudioQuality();
			// The player is paused and reset before the new station is set, and the chosen station
			// is recorded as the current playing station.
			previewPlayer.pause();
			previewPlayer.reset();
			APPData.setYleCurrentPlayingStation(rs);
			previewPlayer.setStation(this, rs, aq);
		}
	}

	/**
	 * Monitoring on the home player is switched off even when it is not playing; resumeHomePlayer
	 * switches it back on.
	 */
	private void pauseHomePlayerIfNeeded() {
		AudioPlayer homePlayer = YLEHomeMedia.getInstance();
		homePlayer.stopMonitoring();
		if (homePlayer.getState() == State.STARTED) {
			homePlayer.pause();
			homePlayerPaused = true;
			YLEStreamObserver.getInstance().onStopPlayback();
			DebugLog.d(LOG_TAG, "---pause homePlayer programming");
		}
	}

	/**
	 * The home station becomes the current playing station again in every case, but playback
	 * restarts only from PREPARED, or from PAUSED when this screen paused it, with
	 * initStreamSense called before start.
	 */
	private void resumeHomePlayer() {
		APPData.setYleCurrentPlayingStation(APPData.getHomeStation());

		AudioPlayer homePlayer = YLEHomeMedia.getInstance();
		// Re-enables the monitoring that pauseHomePlayerIfNeeded turned off, whether or not
		// playback restarts.
		homePlayer.startMonitoring();
		if (homePlayer.getState() != State.STARTED
				&& ((homePlayer.getState() == State.PAUSED && homePlayerPaused)
						|| (homePlayer.getState() == State.PREPARED))) {
			homePlayer.initStreamSense();
			homePlayer.start();
			DebugLog.d(LOG_TAG, "---resume homePlayer programming");
		}

	}
}
