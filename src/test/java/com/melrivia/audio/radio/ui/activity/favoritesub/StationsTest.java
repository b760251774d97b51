/*
 * Tests the station browser opened from the favorites page: its rows, icons, favorite marks,
 * preview playback, and the sub-station screen behind a national row. openStations launches with a
 * saved favorite and taps the favorites tab and its add-more item. It then waits a second for the
 * preview player to be set up and caches the stations list. Rows are built fresh from the list
 * adapter for each check, so row and level read the adapter's current state rather than views
 * already on screen. The play and favorite marks report on or off through their drawable level, 1
 * or 0.
 */
package com.melrivia.audio.radio.ui.activity.favoritesub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrivia.audio.radio.AppHost;
import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.media.AudioPlayer;
import com.melrivia.audio.radio.media.YLEHomeMedia;
import com.melrivia.audio.radio.media.YLERegionalPreviewMedia;
import com.melrivia.audio.radio.media.YLESubReginalPreviewMedia;
import com.melrivia.audio.radio.storage.APPData;
import com.melrivia.audio.radio.storage.APPSharedParams;
import com.melrivia.audio.radio.ui.activity.mainfragments.Main;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The stations and sub-stations screens, opened from the favorites page. */
@RunWith(RobolectricTestRunner.class)
public class StationsTest {

    private AppHost host;
    /**
     * Reread after every return to a stations screen, because each opening creates a new list
     * view.
     */
    private ListView list;

    @Before
    public void openStations() throws Exception {
        host = new AppHost(true);
        // The favorite is saved before launch so the home player is already playing when previews
        // start, and the tests can check that it pauses and resumes.
        APPSharedParams.getInstance(AppHost.app()).saveMyPlayingFavorite("yle-radio-1");
        host.launch();
        // Child 2 of the tab bar is the favorites tab, which holds the add-more item tapped next.
        host.tap(((ViewGroup) host.activity().findViewById(R.id.ly_tabs)).getChildAt(2));
        host.tap(host.activity().getString(R.string.item_text_add_more));
        // the screen sets up its preview player a second after it opens
        host.waitFor(Duration.ofSeconds(1));
        list = (ListView) host.activity().findViewById(R.id.list_stations);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private View row(int position) {
        // Passing null as the recycled view makes the adapter build a new row, so each call
        // reflects the adapter's data at that moment.
        return list.getAdapter().getView(position, null, list);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) row(i).findViewById(R.id.tv_text)).getText().toString());
        }
        return titles;
    }

    private void tapMark(int position, int mark) throws Exception {
        host.tap(row(position).findViewById(mark));
    }

    /** Taps a row's play mark and waits out the loading dialog of the preview. */
    private void preview(int position) throws Exception {
        tapMark(position, R.id.iv_mark_player);
        // Three seconds lets the preview's loading dialog close; the assertion fails if it is
        // still showing.
        host.waitFor(Duration.ofSeconds(3));
        assertEquals(null, host.dialog());
    }

    private int level(int position, int mark) {
        return ((ImageView) row(position).findViewById(mark)).getDrawable().getLevel();
    }

    private List<String> favorites() {
        return APPSharedParams.getInstance(AppHost.app()).getMyFavorites();
    }

    @Test
    public void topStationsWithIconsAndAFavoriteMarkThatTheFavoritesPageFollows() throws Exception {
        assertTrue(host.activity() instanceof Stations);
        // Seven top-level stations in this order; index 5 is the national row opened in the last
        // test, and index 6 is the one whose marks are toggled.
        assertEquals(Arrays.asList("R1", "X", "Suomi", "Puhe", "Klassinen", "Vega", "X3M"), titles());
        APPData app = (APPData) AppHost.app();
        assertSame(app.findStation("ylex").getStyle().getIcon(),
                row(1).findViewById(R.id.iv_icon).getBackground());

        // Tapping the favorite mark adds the station to the stored list and sets the mark's level
        // at once; going back shows it on the favorites page.
        tapMark(6, R.id.iv_mark_favorite);
        assertTrue(favorites().contains("yle-x3m"));
        assertEquals(1, level(6, R.id.iv_mark_favorite));
        host.back();
        assertTrue(host.activity() instanceof Main);
        assertTrue(host.texts().contains("X3M"));

        // A second visit builds a new stations screen, so the list field is refreshed before the
        // mark is tapped again to remove the station.
        host.tap(host.activity().getString(R.string.item_text_add_more));
        host.waitFor(Duration.ofSeconds(1));
        list = (ListView) host.activity().findViewById(R.id.list_stations);
        tapMark(6, R.id.iv_mark_favorite);
        assertFalse(favorites().contains("yle-x3m"));
        host.back();
        assertFalse(host.texts().contains("X3M"));
    }

    @Test
    public void playMarkPreviewsWhileTheHomePlayerPausesUntilLeaving() throws Exception {
        AudioPlayer home = YLEHomeMedia.getInstance();
        AudioPlayer preview = YLERegionalPreviewMedia.getInstance();

        // Starting a preview pauses the home player and makes the previewed station the current
        // playing one.
        preview(6);
        assertEquals(AudioPlayer.State.STARTED, preview.getState());
        assertEquals(AudioPlayer.State.PAUSED, home.getState());
        assertEquals("yle-x3m", APPData.getYleCurrentPlayingStation().getServiceId());
        assertEquals(1, level(6, R.id.iv_mark_player));

        // Previewing another row moves the single preview player and its on mark to that row, and
        // the earlier row's mark goes off.
        preview(3);
        assertEquals(AudioPlayer.State.STARTED, preview.getState());
        assertEquals("yle-puhe", APPData.getYleCurrentPlayingStation().getServiceId());
        assertEquals(0, level(6, R.id.iv_mark_player));
        assertEquals(1, level(3, R.id.iv_mark_player));

        // Leaving the screen pauses the preview and resumes the home player on its saved station.
        host.back();
        assertEquals(AudioPlayer.State.PAUSED, preview.getState());
        assertEquals(AudioPlayer.State.STARTED, home.getState());
        assertEquals("yle-radio-1", APPData.getYleCurrentPlayingStation().getServiceId());
    }

    @Test
    public void leavingKeepsAPauseOfTheUserAndASecondOnTheScreenIsNotNeeded() throws Exception {
        // After going back to the main screen the play button pauses the home player, and that
        // user pause must survive a visit to the stations screen.
        host.back();
        host.tap(host.activity().getString(R.string.btn_player_play));
        AudioPlayer home = YLEHomeMedia.getInstance();
        assertEquals(AudioPlayer.State.PAUSED, home.getState());
        host.tap(host.activity().getString(R.string.item_text_add_more));
        host.back();
        assertEquals(AudioPlayer.State.PAUSED, home.getState());

        // A separate stations screen runs through its lifecycle and is destroyed within its first
        // second, before its delayed preview setup; two seconds later the preview player must not
        // be monitoring.
        Robolectric.buildActivity(Stations.class).setup().pause().stop().destroy();
        host.waitFor(Duration.ofSeconds(2));
        assertFalse(YLERegionalPreviewMedia.getInstance().isMonitoring());
    }

    @Test
    public void nationalRowOpensItsSubStationsWithFavoriteMarkAndPreview() throws Exception {
        // Row 5 is the national station; tapping the row itself, rather than a mark, opens its
        // sub-stations.
        host.tap(row(5));
        assertTrue(host.activity() instanceof SubStations);
        host.waitFor(Duration.ofSeconds(1));
        list = (ListView) host.activity().findViewById(R.id.list_stations);
        assertEquals(Arrays.asList("Österbotten", "Åboland", "Västnyland", "Huvudstadsregionen", "Östnyland"),
                titles());

        tapMark(1, R.id.iv_mark_favorite);
        assertTrue(favorites().contains("radio-vega-aboland"));

        preview(1);
        // Sub-station previews use their own player, and the home player still pauses while they
        // play.
        assertEquals(AudioPlayer.State.STARTED, YLESubReginalPreviewMedia.getInstance().getState());
        assertEquals(AudioPlayer.State.PAUSED, YLEHomeMedia.getInstance().getState());
        assertEquals(1, level(1, R.id.iv_mark_player));
    }
}
