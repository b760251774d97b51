/*
 * One layout item shows a station's video stream, with a placeholder image and a progress bar
 * covering it while it loads. The constructor creates a VideoPlayer on the item's vv_studio
 * VideoView and attaches a listener. When preparation finishes while the player is monitoring, a
 * buffering-check handler runs on the video view. When that check ends it calls onMediePlayed on
 * the player's listener, which hides the placeholder and progress bar. Pause, stop, error and
 * completion cancel a pending check, and error and completion bring the placeholder back.
 */
package com.melrivia.audio.radio.ui.viewbuilder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.media.ACheckMediaBufferingHandeler;
import com.melrivia.audio.radio.media.DefaultOnMediaStateChangedListener;
import com.melrivia.audio.radio.media.VideoPlayer;
import com.melrivia.audio.radio.model.RegionalStation;
import com.melrivia.audio.radio.utils.DebugLog;

public class YLEStudioView {

	/**
	 * THE LOG TAGE
	 */
	private static final String TAG = "YLEStudioView";
	/**
	 * The view item
	 */
	private View vItem;
	/**
	 * The video player that plays the station stream
	 */
	public VideoPlayer yleVideoView;
	/**
	 * The handler to check whether the buffering is ending and thus start and
	 * show the video
	 */
	private CheckViedoStateHandeler checkVideoStatehandler;

	/**
	 * lyItem must contain vv_studio, pr_bar and iv_placeholder. The handler is created before the
	 * player so listener callbacks can always reach it.
	 */
	public YLEStudioView(Activity context, View lyItem,
			RegionalStation station) {
		DebugLog.d(TAG, "YLEStudioView() ==>");
		this.vItem = lyItem;
		// init the handler
		checkVideoStatehandler = new CheckViedoStateHandeler();
		// init the player
		yleVideoView = new VideoPlayer(context, (VideoView) vItem
				.findViewById(R.id.vv_studio));
		// set station
		yleVideoView.setStation(station);
		// set the listener to listen its state
		yleVideoView.setListener(new YLEStudioListener());

		DebugLog.d(TAG, "<== YLEStudioView()");
	}

	public View getvItem() {
		return vItem;
	}

	/**
	 * True from the start of preparation until playback, an error or completion hides the bar.
	 */
	public boolean isInProgress() {
		ProgressBar progress = (ProgressBar) vItem.findViewById(R.id.pr_bar);
		int progressVisibility = progress.getVisibility();
		return progressVisibility == View.VISIBLE;
	}

	private void showPlaceHolder() {
		vItem.findViewById(R.id.iv_placeholder).setVisibility(View.VISIBLE);
	}

	private void hidePlaceHolder() {
		vItem.findViewById(R.id.iv_placeholder).setVisibility(View.GONE);
	}

	private void showLoadingProgress() {
		((ProgressBar) vItem.findViewById(R.id.pr_bar))
				.setVisibility(View.VISIBLE);
	}

	private void hideLoadingProgress() {
		((ProgressBar) vItem.findViewById(R.id.pr_bar))
				.setVisibility(View.GONE);
	}

	/**
	 * A non-static inner handler is used so it can reach yleVideoView, and the annotation silences
	 * lint's warning about this.
	 */
	@SuppressLint("HandlerLeak")
	final class CheckViedoStateHandeler extends ACheckMediaBufferingHandeler {

		@Override
		public void onCheckingStart() {
		}

		@Override
		public void onCheckingEnd() {
			// The handler goes through the player's listener rather than touching views, so one
			// onMediePlayed path both cancels the timer and hides the overlays.
			yleVideoView.getListener().onMediePlayed();
		}
	}

	final class YLEStudioListener extends DefaultOnMediaStateChangedListener {

		@Override
		public void onMediaStartPrepare() {
			showPlaceHolder();
			showLoadingProgress();
		}

		@Override
		public void onMediaPrepared(MediaPlayer mp) {
			// When not monitoring, no check starts and the placeholder and progress bar stay
			// visible.
			if (yleVideoView.isMonitoring()) {
				checkVideoStatehandler
						.startCheckBufferingTask(yleVideoView.videoView);
			}
		}

		@Override
		public void onMediePlayed() {
			// The timer is cancelled first so the buffering check cannot report again after
			// playback has begun.
			checkVideoStatehandler.cancelCheckBufferingTimerIfThereIS();
			hidePlaceHolder();
			hideLoadingProgress();
		}

		@Override
		public void onMediaPause() {
			checkVideoStatehandler.cancelCheckBufferingTimerIfThereIS();
		}

		@Override
		public void onMediaStop() {
			checkVideoStatehandler.cancelCheckBufferingTimerIfThereIS();
		}

		@Override
		public void onMediaError(MediaPlayer mp, int what, int extra) {
			// Outside monitoring, errors leave the views as they are.
			if (yleVideoView.isMonitoring()) {
				checkVideoStatehandler.cancelCheckBufferingTimerIfThereIS();
				showPlaceHolder();
				hideLoadingProgress();
			}
		}

		@Override
		public void onMediaCompletion(MediaPlayer mp) {
			if (yleVideoView.isMonitoring()) {
				checkVideoStatehandler.cancelCheckBufferingTimerIfThereIS();
				showPlaceHolder();
				hideLoadingProgress();
			}
		}

	}

}
