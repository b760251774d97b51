/*
 * Shows the home station's studio video next to lists of the current and next programs and the
 * current, next and past songs, and refreshes those lists every 30 seconds. onCreate pauses the
 * home audio player, recording whether it did so. It then picks the channel and station, builds
 * the studio view, creates the list item views and applies the station style. Last it starts the
 * polling handler and runs a first refresh. The video follows onResume and onPause; back is
 * refused while the studio view reports progress. onDestroy stops polling and the video, then
 * restarts home audio only when the player is prepared or was paused by this screen.
 */
package com.melrivia.audio.radio.ui.activity.moresub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.db.DBHelper;
import com.melrivia.audio.radio.localization.LocalizationUtils;
import com.melrivia.audio.radio.media.AudioPlayer;
import com.melrivia.audio.radio.media.DefaultNetwerkUnavailableHandler;
import com.melrivia.audio.radio.media.YLEHomeMedia;
import com.melrivia.audio.radio.model.RegionalStation;
import com.melrivia.audio.radio.storage.APPData;
import com.melrivia.audio.radio.storage.APPSharedParams;
import com.melrivia.audio.radio.ui.custom.CustomToast;
import com.melrivia.audio.radio.ui.viewbuilder.ItemSectionLine;
import com.melrivia.audio.radio.ui.viewbuilder.ListPrograms;
import com.melrivia.audio.radio.ui.viewbuilder.ListSongs;
import com.melrivia.audio.radio.ui.viewbuilder.ProgramNextOrPast;
import com.melrivia.audio.radio.ui.viewbuilder.SongNextOrPast;
import com.melrivia.audio.radio.ui.viewbuilder.YLEStudioView;
import com.melrivia.audio.radio.utils.DebugLog;
import com.melrivia.audio.radio.utils.Utils;

public class Studio extends Activity {
    private final String LOG_TAG = "YLEPlayer";
    private final String TAG = "Studio";

    private DBHelper db;
    private String playingChannel;
    private RegionalStation playingStation;

    private LinearLayout lyMain;
    private View lyBrandBar;
    private ImageView ivLogo;
    private LinearLayout lyContent;
    private ListPrograms programList;
    private ListSongs songList;
    private APPSharedParams appParams;

    /**
     * It is created as the activity is constructed on the main thread, so refresh messages run on
     * the UI looper and can update the list views.
     */
    private final RefreshContentHandler refreshContentHandler = new RefreshContentHandler();
    private YLEStudioView studioView;
    /**
     * True only when pauseHomePlayer found the player STARTED and paused it; resumeHomePlayer uses
     * it to decide whether a PAUSED player should restart.
     */
    private boolean homePlayerPaused = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.d(TAG, "onCreate() ==>");
        super.onCreate(savedInstanceState);
        LocalizationUtils.changeActivityLanguge(this, APPSharedParams.getInstance(this).getAPPLocale());
        setContentView(R.layout.page_studio);
        APPData.setYleCurrentActivity(this);
        
        lyMain = (LinearLayout) findViewById(R.id.ly_main);
        lyBrandBar = findViewById(R.id.ly_brand_bar);
        ivLogo = (ImageView) findViewById(R.id.iv_logo);
        lyContent = (LinearLayout) findViewById(R.id.ly_content);
        songList = new ListSongs(this);
        programList = new ListPrograms(this);

        appParams = APPSharedParams.getInstance(this);
        db = APPData.getDb();

        // Order matters: setStationFirst must run before the three calls that take playingStation,
        // and addContentView must create the item views before any refresh fills them.
        pauseHomePlayer();
        setStationFirst();
        setVideoView(playingStation);
        addContentView(playingStation);
        changeTheme(playingStation);

        // startPolling only sets the flag, and the refresh after it is what schedules the first
        // repeat; refreshing before setting the flag would run once and stop.
        refreshContentHandler.startPolling();
        refreshContentHandler.refresh();

        DebugLog.d(TAG, "<== onCreate()");
    }

    @SuppressLint("HandlerLeak")
    private class RefreshContentHandler extends Handler {
        final static int REFRESH_MSG = 0;

        boolean isRefreshInPolling = false;

        @Override
        public void handleMessage(Message msg) {
            // Only REFRESH_MSG triggers a refresh; any other message goes to the base Handler.
            if (msg.what == REFRESH_MSG)
                refresh();
            else
                super.handleMessage(msg);
        }

        /**
         * Reloads the program list from the database for playingChannel and the song list for the
         * station's service id, then re-queues itself while polling is on.
         */
        private void refresh() {
            DebugLog.d(TAG, "refresh() ==>");
            programList.refreshProgramListView(db, playingChannel);
            songList.refreshSongsView(playingStation.getServiceId());
            // While polling, schedule the next refresh in 30 seconds
            if (isRefreshInPolling)
                this.sendEmptyMessageDelayed(REFRESH_MSG, 30000);
            DebugLog.d(TAG, "<== refresh()");
        }

        /**
         * Only sets the flag and posts nothing; the caller must call refresh to start the cycle.
         */
        public void startPolling() {
            if (!isRefreshInPolling)
                isRefreshInPolling = true;
        }

        /**
         * Removing the queued REFRESH_MSG stops the 30-second cycle, so no refresh runs on this
         * activity after onDestroy.
         */
        public void stopPolling() {
            if (isRefreshInPolling) {
                isRefreshInPolling = false;
                this.removeMessages(REFRESH_MSG);
            }
        }
    }

    @Override
    protected void onResume() {
        // When there is no network, the unavailable handler is shown and the video is not resumed.
        if (!Utils.isNetworkAvailable(this)) {
            new DefaultNetwerkUnavailableHandler(this).onNetwerkUnavailable();
        } else {
            studioView.yleVideoView.resume();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        studioView.yleVideoView.pause();
        super.onPause();
    }
    
    @Override
    public void onBackPressed() {
        // Back is refused while the studio view is loading; a loading toast is shown and the
        // activity stays open.
        if( studioView.isInProgress()){
            Toast toast = CustomToast.getBottomInstance(getApplicationContext(), Toast.LENGTH_SHORT);
            toast.setText(R.string.loading_dialog_msg_loading);
            toast.show();
        }else{
            super.onBackPressed();
        }
    }
    
    @Override
    protected void onDestroy() {
        // Polling stops first so no queued refresh runs during teardown; the video is stopped
        // before home audio resumes.
        refreshContentHandler.stopPolling();
        studioView.yleVideoView.stop();
        resumeHomePlayer();
        super.onDestroy();
    }

    private void setVideoView(RegionalStation station) {
        DebugLog.d(TAG, "setVideoView() ==>");
        DebugLog.d(TAG, "station="+station.getServiceId()+", mediaId="+station.getStudioMediaId());
        View lyStudio = findViewById(R.id.ly_studio_view);
        studioView = new YLEStudioView(this, lyStudio, station);
        DebugLog.d(TAG, "<== setVideoView()");
    }

    private void addContentView(RegionalStation station) {
        // FILL_PARENT width throughout; the two section params are 1 pixel high so they draw as
        // lines. Edge items get a 20-pixel top margin, near items none, and the edge-section line
        // gets 20 pixels below as well.
        LinearLayout.LayoutParams lpMarginEdge = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lpMarginNearly = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lpMarginSection = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
        LinearLayout.LayoutParams lpMarginEdgeSection = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);

        lpMarginEdge.setMargins(20, 20, 20, 0);
        lpMarginNearly.setMargins(20, 0, 20, 0);
        lpMarginSection.setMargins(20, 20, 20, 0);
        lpMarginEdgeSection.setMargins(20, 20, 20, 20);
        // Views are added in screen order: playing song, program label, playing program, a line,
        // the next programs, a line, then the next songs and past songs, each group with its label
        // and a closing line.
        lyContent.removeAllViews();

        lyContent.addView(songList.playingSongItem.lyItem);

        lyContent.addView(programList.playingLable.tvLable, lpMarginEdge);
        lyContent.addView(programList.playingProgramItem.vItem, lpMarginNearly);
        lyContent.addView(programList.playingSectionLine.ivLine, lpMarginEdgeSection);

        // Exactly two next-program items are created; with i < 1 only the first is followed by a
        // line, giving one line between them.
        for (int i = 0; i < 2; i++) {
            programList.nextProgramItems.add(new ProgramNextOrPast(this));
            lyContent.addView(programList.nextProgramItems.get(i).vItem, lpMarginNearly);

            // Section lines only between the next programs, not after the last one
            if (i < 1) {
                programList.nextSectionLines.add(new ItemSectionLine(this));
                lyContent.addView(programList.nextSectionLines.get(i).ivLine, lpMarginEdgeSection);
            }
        }
        lyContent.addView(programList.nextSectionLine.ivLine, lpMarginSection);

        lyContent.addView(songList.nextLable.tvLable, lpMarginEdge);
        // The number of next and past song rows comes from ListSongs.nextItemsSize and
        // pastItemsSize, and the rows are stored in the lists that refreshSongsView fills.
        for (int i = 0; i < ListSongs.nextItemsSize; i++) {
            songList.nextSongItems.add(new SongNextOrPast(this));
            lyContent.addView(songList.nextSongItems.get(i).vItem, lpMarginNearly);
        }
        lyContent.addView(songList.nextSectionLine.ivLine, lpMarginSection);

        lyContent.addView(songList.pastLable.tvLable, lpMarginEdge);
        for (int i = 0; i < ListSongs.pastItemsSize; i++) {
            songList.pastSongItems.add(new SongNextOrPast(this));
            lyContent.addView(songList.pastSongItems.get(i).vItem, lpMarginNearly);
        }
        lyContent.addView(songList.pastSectionLine.ivLine, lpMarginSection);
    }

    private void changeTheme(RegionalStation station) {
        // The logo, brand bar and background come from the station style; Color.parseColor throws
        // IllegalArgumentException if the style's color string is not in a form it accepts.
        ivLogo.setBackgroundDrawable(station.getStyle().getLogo());
        lyBrandBar.setBackgroundDrawable(station.getStyle().getBrandbar());
        lyMain.setBackgroundColor(Color.parseColor(station.getStyle().getBackgroundColor()));

        programList.setTheme(station.getStyle());
        songList.setTheme(station.getStyle());
    }

    private void setStationFirst() {
        // The saved playing favorite is the channel key for the program query, while the station
        // is always the home station.
        playingChannel = appParams.getMyPlayingFavorite();

        playingStation = APPData.getHomeStation();
    }

    private void pauseHomePlayer() {
        AudioPlayer player = YLEHomeMedia.getInstance();
        // Monitoring stops whatever the player state is, and resumeHomePlayer always starts it
        // again.
        player.stopMonitoring();
        // Only a STARTED player is paused, and only then is homePlayerPaused set, so a player the
        // user had already paused stays paused after this screen.
        if (player.getState() == AudioPlayer.State.STARTED) {
            player.pause();
            homePlayerPaused = true;
            DebugLog.d(LOG_TAG, "---pause homePlayer programming");
        }

    }

    private void resumeHomePlayer() {
        // The current playing station is set back to the home station before the home player is
        // restarted.
        APPData.setYleCurrentPlayingStation(APPData.getHomeStation());

        AudioPlayer player = YLEHomeMedia.getInstance();
        player.startMonitoring();
        // Playback restarts only from PREPARED, or from PAUSED when this screen paused it; other
        // states are left as they are. initStreamSense runs before start.
        if (player.getState() != AudioPlayer.State.STARTED &&
                ((player.getState() == AudioPlayer.State.PAUSED && homePlayerPaused) || player.getState() == AudioPlayer.State.PREPARED)) {
            player.initStreamSense();
            player.start();
            DebugLog.d(LOG_TAG, "---resume homePlayer programming");
        }

    }
}
