/*
 * Lists the sub-stations of one national station, chosen by an intent extra, and previews them on
 * a separate sub-regional preview player. The flow matches the top-stations screen: onCreate
 * builds the list, a delayed post attaches the player handlers, and adapter clicks go through
 * preparePrevirew and playPreview. Playing here also stops and pauses the regional preview player,
 * and onDestroy turns that player's monitoring back on but does not resume the home player. The
 * current playing station is recorded as a copy of the parent with the sub-station index set.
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
import com.melrivia.audio.radio.comscore.YLEStreamObserver;
import com.melrivia.audio.radio.localization.LocalizationUtils;
import com.melrivia.audio.radio.media.ACheckMediaBufferingHandeler;
import com.melrivia.audio.radio.media.AudioPlayer;
import com.melrivia.audio.radio.media.AudioPlayer.State;
import com.melrivia.audio.radio.media.DefaultNetwerkUnavailableHandler;
import com.melrivia.audio.radio.media.DefaultOnMediaStateChangedListener;
import com.melrivia.audio.radio.media.YLEHomeMedia;
import com.melrivia.audio.radio.media.YLERegionalPreviewMedia;
import com.melrivia.audio.radio.media.YLESubReginalPreviewMedia;
import com.melrivia.audio.radio.model.NationalStation;
import com.melrivia.audio.radio.model.RegionalStation;
import com.melrivia.audio.radio.storage.APPData;
import com.melrivia.audio.radio.storage.APPSharedParams;
import com.melrivia.audio.radio.storage.ActivityTransmitParameters;
import com.melrivia.audio.radio.ui.adapter.SubStationAdapter;
import com.melrivia.audio.radio.ui.custom.CustomToast;
import com.melrivia.audio.radio.utils.DebugLog;

public class SubStations extends Activity {

	private final String LOG_TAG = "YLEPlayer";
	private SubStationAdapter adapter;
	private ListView listView;
	/**
	 * Set in onCreate by getParentStation before initListView passes it to the adapter;
	 * preparePrevirew reads its sub-stations.
	 */
	private NationalStation parentStaion;
	/**
	 * 30 * 1000 = 30000 ms prepare timeout.
	 */
	private final long TIME_OUT = 30 * 1000;
	/**
	 * A different player from the regional one used by Stations, so both screens keep separate
	 * preview state.
	 */
	private AudioPlayer previewPlayer = YLESubReginalPreviewMedia.getInstance();
	private Toast toast;
	private ProgressDialog progressDialog;
	private final Handler listenerHandler = new Handler();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocalizationUtils.changeActivityLanguge(this, APPSharedParams
				.getInstance(this).getAPPLocale());
		setContentView(R.layout.page_stations_national_sub);
		APPData.setYleCurrentActivity(this);
		// Must run before initListView, which builds the adapter from parentStaion.
		getParentStation();
		setPagetTitle();
		initListView();
		// Listeners and startMonitoring are attached 1000 ms after onCreate. A prepare finishing
		// before then is only started if monitoring was already on. onDestroy drops the post if
		// the screen is left before it runs.
		listenerHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				setListenerOnPreviewPlayer(SubStations.this, adapter);
				
			}
		}, 1000);
	}

	private void setPagetTitle(){
		TextView title = (TextView) findViewById(R.id.ly_page_title);
		title.setText(R.string.page_title_sub_stations);
	}
	/**
	 * Looks up the top station whose id came in the NATIONAL_STATION_NAME extra and casts it to
	 * NationalStation; a station of another type throws ClassCastException.
	 */
	public void getParentStation() {
		String pid = getIntent()
				.getStringExtra(ActivityTransmitParameters.NATIONAL_STATION_NAME);
		APPData app = (APPData) getApplication();
		parentStaion = (NationalStation) app.findTopStation(pid);
	}

	private void initListView() {
		adapter = new SubStationAdapter(this, parentStaion, null) {
			public void onClickPlay(int selectedPreviewStation,
					int lastPreviewstation) {
				// The home player is paused, then the regional preview left over from the stations
				// screen is stopped and paused, so only this preview plays.
				pauseHomePlayerIfNeeded();
				YLERegionalPreviewMedia.getInstance().stopMonitoring();
				YLERegionalPreviewMedia.getInstance().pause();
				preparePrevirew(selectedPreviewStation);
			
			}

			public void onClickResume(int selectedPreviewStation,
					int lastPreviewstation) {
				playPreview(selectedPreviewStation, lastPreviewstation);
			}

			public void onClickPause(int selectedPreviewStation,
					int lastPreviewstation) {
				previewPlayer.pause();
			}
		};
		listView = (ListView) this.findViewById(R.id.list_stations);
		listView.setAdapter(adapter);
	}

	protected void onDestroy() {
		// Cancels the delayed listener setup first, then stops monitoring so a late prepare is not
		// auto-started.
		listenerHandler.removeCallbacksAndMessages(null);
		previewPlayer.stopMonitoring();
		previewPlayer.cancelCheckMediaBufferingHandlerIfThereIS();
		previewPlayer.cancelPrepareTimeOutimerIfThereIS();
		previewPlayer.cancelCheckNetworkHandlerIfThereIS();
		// A playing preview is paused and reported to the stream observer as stopped.
		if (previewPlayer.getState() == State.STARTED) {
			previewPlayer.pause();
			YLEStreamObserver.getInstance().onStopPlayback();
		}
		// Undoes the stopMonitoring from onClickPlay, so the regional preview player can
		// auto-start on prepare again once the stations screen is back in front.
		YLERegionalPreviewMedia.getInstance().startMonitoring();
		super.onDestroy();
	}

	private void setListenerOnPreviewPlayer(final Activity ct,
			final SubStationAdapter adapter) {
		toast = CustomToast.getCenterInstance(ct.getApplicationContext(),
				Toast.LENGTH_LONG);
		// Monitoring on, then a fresh timeout handler set to 30 s and enabled.
		previewPlayer.startMonitoring();
		previewPlayer.setPrepareTimeOutHandler(previewPlayer
				.new MediaPrepareTimeoutHandler());
		previewPlayer.getPrepareTimeOutHandler().setTimeOut(TIME_OUT);
		previewPlayer.getPrepareTimeOutHandler().enableTimeOutTimer();
		previewPlayer
				.setCheckNetworkHandler(new DefaultNetwerkUnavailableHandler(ct));
		previewPlayer.setOnMediaStateChangedListener(new DefaultOnMediaStateChangedListener() {
			public void onMediaStart() {
			}

			// Any pause of the player marks the selected row as paused.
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
				// Starts only while monitoring; otherwise the player stays PREPARED until a resume
				// click starts it.
				if (previewPlayer.isMonitoring()) {
					previewPlayer.start();
					DebugLog.d(LOG_TAG,
							"---previewPlayer prepared, start previewPlayer programming");
				}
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

			// Dismisses an open dialog before showing a new one; exceptions from either call are
			// ignored.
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
	 * STARTED is left alone, PREPARED or PAUSED start, other states or any exception re-prepare
	 * the selected sub-station.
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

	private void preparePrevirew(int selectedPreviewStation) {
		// A negative index, such as no selection, prepares nothing.
		if (selectedPreviewStation >= 0) {
			APPSharedParams appParams = APPSharedParams.getInstance(this);
			int aq = appParams.getAudioQuality();
			RegionalStation rs = this.parentStaion.getSubStations().get(
					selectedPreviewStation);
			previewPlayer.pause();
			previewPlayer.reset();
			// Example: index 2 sets sub-station 2 on the player, while a copy of the parent with
			// index 2 becomes the current playing station and the parent itself is not given the
			// index.
			NationalStation clonedParent = (NationalStation) parentStaion.clone();
			clonedParent.setCurentSubStationIndex(selectedPreviewStation);
			APPData.setYleCurrentPlayingStation(clonedParent);
			previewPlayer.setStation(this, rs, aq);
		}
	}

	/**
	 * Unlike the top-stations screen, no flag is kept, and nothing in this screen resumes the home
	 * player.
	 */
	private void pauseHomePlayerIfNeeded() {
		AudioPlayer homePlayer = YLEHomeMedia.getInstance();
		homePlayer.stopMonitoring();
		if (homePlayer.getState() == State.STARTED) {
			homePlayer.pause();
			YLEStreamObserver.getInstance().onStopPlayback();
			DebugLog.d(LOG_TAG, "---pause homePlayer programming");
		}
	}

}
