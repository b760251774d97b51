/*
 * Builds and refreshes the song part of a station screen: one "playing" row, up to two upcoming
 * rows and up to three past rows, each with its own label and section line. Song data lives in
 * static fields shared by every instance. loadSongsFromServer fetches a now-playing list and sorts
 * each song into these fields by its delta. refreshSongsView first paints whatever the fields
 * hold, then starts a background reload. updateViews paints caller-supplied data instead. setTheme
 * and hide act on the same row objects.
 */
package com.melrivia.audio.radio.ui.viewbuilder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;

import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.controller.NowPlayingParser;
import com.melrivia.audio.radio.model.Config;
import com.melrivia.audio.radio.model.SongInfo;
import com.melrivia.audio.radio.model.StationStyle;
import com.melrivia.audio.radio.utils.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ListSongs {

    private static final String TAG = "ListSongs";

    /**
     * Number of upcoming slots shown; it is also sent as the request's end offset.
     */
    public static final int nextItemsSize = 2;
    /**
     * Number of past slots shown; it is also sent, negated, as the request's start offset.
     */
    public static final int pastItemsSize  = 3;

    /**
     * Shared across instances and written by loadSongsFromServer; null makes the playing row fall
     * back to its default text.
     */
    public static SongInfo   playingSongInfo = null;

    /**
     * Slot i holds the song with delta i+1 for next and delta -(i+1) for past; a null slot hides
     * its row.
     */
    public static SongInfo[] nextSongInfos = new SongInfo[nextItemsSize];
    public static SongInfo[] pastSongInfos = new SongInfo[pastItemsSize];

    public SongPlaying  playingSongItem;

    public ItemLableView nextLable;
    public ItemLableView pastLable;
    public ItemSectionLine nextSectionLine;
    public ItemSectionLine pastSectionLine;
    public ArrayList<SongNextOrPast> nextSongItems;
    public ArrayList<SongNextOrPast> pastSongItems;

    private Activity activity;

    static {
        // After clearing, every slot gets an empty SongInfo rather than null, so before any load
        // the next and past rows show blank entries instead of hiding.
        resetNowPlayingSongs();
        for(int i=0; i<nextItemsSize; i++) {
            nextSongInfos[i] = new SongInfo();
        }
        for(int i=0; i<pastItemsSize; i++) {
            pastSongInfos[i] = new SongInfo();
        }
    }

    /**
     * Wraps a playing row the caller already built, where the one-argument constructor inflates
     * its own.
     */
    public ListSongs(Activity activity, SongPlaying songPlaying) {
        super();

        DebugLog.d(TAG, "ListSongs() ==>");

        this.activity = activity;
        playingSongItem = songPlaying;
        nextLable       = new ItemLableView(activity);
        pastLable       = new ItemLableView(activity);
        nextSectionLine = new ItemSectionLine(activity);
        pastSectionLine = new ItemSectionLine(activity);

        nextSongItems   = new ArrayList<SongNextOrPast>();
        pastSongItems   = new ArrayList<SongNextOrPast>();

        // Only the playing row starts visible; labels and lines stay hidden until data is painted.
        playingSongItem.show();
        nextLable.hide();
        pastLable.hide();
        nextSectionLine.hide();
        pastSectionLine.hide();

        nextLable.setLable(activity.getString(R.string.song_title_next));
        pastLable.setLable(activity.getString(R.string.song_title_past));

        playingSongItem.setSongDefaultVaue();

        DebugLog.d(TAG, "<== ListSongs()");
    }


    public ListSongs(Activity activity) {
        super();

        DebugLog.d(TAG, "ListSongs() ==>");

        this.activity = activity;

        playingSongItem = new SongPlaying(activity);
        nextLable       = new ItemLableView(activity);
        pastLable       = new ItemLableView(activity);
        nextSectionLine = new ItemSectionLine(activity);
        pastSectionLine = new ItemSectionLine(activity);

        nextSongItems   = new ArrayList<SongNextOrPast>();
        pastSongItems   = new ArrayList<SongNextOrPast>();

        playingSongItem.show();
        nextLable.hide();
        pastLable.hide();
        nextSectionLine.hide();
        pastSectionLine.hide();

        nextLable.setLable(activity.getString(R.string.song_title_next));
        pastLable.setLable(activity.getString(R.string.song_title_past));

        playingSongItem.setSongDefaultVaue();

        DebugLog.d(TAG, "<== ListSongs()");
    }


    /**
     * Nulls every slot, so later paints hide rows that no fetch refilled.
     */
    private static void resetNowPlayingSongs() {
        playingSongInfo = null;
        for(int i =0; i<nextSongInfos.length; i++) {
            nextSongInfos[i] = null;
        }
        for(int i =0; i<pastSongInfos.length; i++) {
            pastSongInfos[i] = null;
        }
    }

    /**
     * Runs the fetch on the calling thread. The slots are cleared first, so if the fetch fails
     * they stay null and the rows hide rather than showing the blank initial entries.
     */
    public static void loadFirstLoopSongs(String serviceId, Context context) {
        resetNowPlayingSongs();
        loadSongsFromServer(serviceId, context);
    }

    /**
     * Paints the current static data right away, then reloads in the background. The reload only
     * rewrites the static fields, so its songs appear on a later call to this method or to
     * updateViews.
     */
    public void refreshSongsView(String serviceId) {
        updatePlayingSong(playingSongInfo);
        updateNextSongListView(nextSongInfos);
        updatePastSongListView(pastSongInfos);
        (new LoadSongsTask()).execute(serviceId);
    }


    /**
     * Runs loadSongsFromServer off the main thread, using the owning activity as the Context.
     */
    public class LoadSongsTask extends AsyncTask<String, Integer, List<SongInfo>> {

        @Override
        protected List<SongInfo> doInBackground(String... params) {
            String serviceId = params[0];
            return loadSongsFromServer(serviceId, activity);
        }

        @Override
        protected void onPostExecute(List<SongInfo> result) {
            super.onPostExecute(result);
        }
    }


    /**
     * Both song-item lists must already hold nextItemsSize and pastItemsSize entries, because
     * get(i) is called for every index. The playing row is themed only while visible. Labels and
     * time tags share the secondary text color.
     */
    public void setTheme(StationStyle style) {
        int titleColor = Color.parseColor(style.getPrimaryTextColor());
        int timeTagColor = Color.parseColor(style.getSecondaryTextColor());
        int lableColor = Color.parseColor(style.getSecondaryTextColor());

        if(playingSongItem.isVisible()) {
            int bgColor = Color.parseColor(style.getPlayingSongBgColor());
            int textColor = Color.parseColor(style.getPlayingSongTextColor());

            playingSongItem.setTheme(bgColor, textColor);
        }

        nextLable.setTheme(lableColor);
        pastLable.setTheme(lableColor);

        for (int i = 0; i < nextItemsSize; i++)
            nextSongItems.get(i).setTheme(timeTagColor, titleColor);

        for (int i = 0; i < pastItemsSize; i++)
            pastSongItems.get(i).setTheme(timeTagColor, titleColor);
    }


    /**
     * Like setTheme, this needs both item lists filled to their fixed sizes.
     */
    public void hide() {
        playingSongItem.hide();
        nextLable.hide();
        pastLable.hide();
        nextSectionLine.hide();
        pastSectionLine.hide();
        for (int i = 0; i < nextItemsSize; i++)
            nextSongItems.get(i).hide();

        for (int i = 0; i < pastItemsSize; i++)
            pastSongItems.get(i).hide();
    }

    /**
     * Builds the request URL and parses the reply into SongInfo items. It then rewrites the static
     * slots and returns the parsed list, or null when the failure came before parse returned.
     */
    private static List<SongInfo> loadSongsFromServer(String serviceId, Context context) {
        DebugLog.d(TAG, "loadSongsFromServer() ==>");

        List<SongInfo> result = null;
        try {
            DebugLog.d(TAG, "======(GET NOWPLAYING)=====>");

            String url = Config.getNowPlayingUrl();
            // Every "$ID" marker in the configured URL is replaced by the service id.
            url = url.replace("$ID", serviceId);

            // A URL with no '?' gets '?' and one that already has a query gets '&'. When it
            // already ends in either character, nothing is added, so the parameters can always be
            // appended with no leading separator.
            if((!url.endsWith("?")) && (!url.endsWith("&"))) {
                url += (url.indexOf('?') == -1) ? "?" : "&";
            }

            url += "app_id=YOUR_APP_ID";
            url += "&app_key=YOUR_APP_KEY";
            // With the current sizes this asks for "&start=-3&end=2", which is three past songs
            // through two upcoming ones.
            url += "&start=-" + pastItemsSize;
            url += "&end=" + nextItemsSize;

            NowPlayingParser nowPlaying = new NowPlayingParser(url, context);
            result = nowPlaying.parse();
            DebugLog.d(TAG, "Got " + result.size() + " songs!");

            // The clear comes after a successful parse, so a failed request leaves the previous
            // slots unchanged.
            resetNowPlayingSongs();

            // delta 0 is the playing song, negative deltas are past songs, positive ones upcoming
            for (int i = 0; i < result.size(); i++) {

                SongInfo si = result.get(i);
                int delta = si.delta;

                if(si.delta == 0) {
                    playingSongInfo = si;
                } else if(si.delta < 0) {
                    // Delta -1 maps to past slot 0 and -3 to slot 2; -4 gives 3, which is out of
                    // range, so that song is dropped.
                    delta = -delta - 1;
                    if(delta >= 0 && delta < pastSongInfos.length) {
                        pastSongInfos[delta] = si;
                    }
                } else if(si.delta > 0) {
                    // Delta 1 maps to next slot 0 and 2 to slot 1; delta 3 is dropped.
                    delta = delta - 1;
                    if(delta >= 0 && delta < nextSongInfos.length) {
                        nextSongInfos[delta] = si;
                    }
                }
            }

            DebugLog.d(TAG, "<======(GET NOWPLAYING)=====");
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DebugLog.d(TAG, "<== loadSongsFromServer()");
        return result;
    }

    /**
     * A null song keeps the row visible but resets it to the default "playing" text.
     */
    private void updatePlayingSong(SongInfo result){
        if (result == null) {
            playingSongItem.show();
            playingSongItem.setSongDefaultVaue();
        }
        else {
            playingSongItem.show();
            playingSongItem.setSong(result);
        }
    }

    /**
     * The label and line show for any non-empty array, even when every entry is null. For example,
     * [song, null] shows the label, fills row 0 and hides row 1.
     */
    private void updateNextSongListView(SongInfo[] result) {
        if(result == null || result.length == 0) {
            nextLable.hide();
            nextSectionLine.hide();
            for (int i = 0; i < nextItemsSize; i++) {
                nextSongItems.get(i).hide();
            }
            return;
        }

        int size = result.length;
        nextLable.show();
        nextSectionLine.show();
        for (int i = 0; i < nextItemsSize; i++) {
            if(i < size && result[i] != null) {
                nextSongItems.get(i).show();
                nextSongItems.get(i).setSong(result[i], false);
            } else {
                nextSongItems.get(i).hide();
            }
        }
    }

    private void updatePastSongListView(SongInfo[] result){
        if (result == null || result.length == 0) {
            pastLable.hide();
            pastSectionLine.hide();
            for (int i = 0; i < pastItemsSize; i++) {
                pastSongItems.get(i).hide();
            }
            return;
        }

        int size = result.length;
        pastLable.show();
        pastSectionLine.show();
        for (int i = 0; i < pastItemsSize; i++) {
            if(i < size && result[i] != null) {
                pastSongItems.get(i).show();
                // True adds each past song's displaytime as a colored prefix, while upcoming rows
                // pass false and show no time.
                pastSongItems.get(i).setSong(result[i], true);
            } else {
                pastSongItems.get(i).hide();
            }
        }
    }

    /**
     * Paints caller-supplied data without touching the static slots or starting a fetch.
     */
    public void updateViews(SongInfo playing,SongInfo[] past,SongInfo[] next){
        updatePlayingSong(playing);
        updateNextSongListView(next);
        updatePastSongListView(past);
    }
}
