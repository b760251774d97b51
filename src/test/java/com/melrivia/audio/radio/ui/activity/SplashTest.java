/*
 * Drives the app's start from a fresh host and follows it to the main screen, a sub-station dialog
 * or an error. Each test sets whether the config API is up, which favorite is saved, and optional
 * network or player conditions. Each test builds its host through start, which saves the favorite
 * before launch so the splash screen finds it on start; tearDown stops that host. assertPlays
 * checks that the home player has started and was given the stream address built from the
 * station's media id and an HLS file name, so a wrong station or quality shows up as a different
 * data source. page reads the pager's current item to tell which main tab opened.
 */
package com.melrivia.audio.radio.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

import com.melrivia.audio.radio.AppHost;
import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.media.AudioPlayer;
import com.melrivia.audio.radio.media.YLEHomeMedia;
import com.melrivia.audio.radio.model.ProgramInfo;
import com.melrivia.audio.radio.model.RegionalStation;
import com.melrivia.audio.radio.storage.APPData;
import com.melrivia.audio.radio.storage.APPSharedParams;
import com.melrivia.audio.radio.ui.activity.mainfragments.Main;
import com.melrivia.audio.radio.ui.viewbuilder.ListSongs;
import com.melrivia.audio.radio.utils.DateUtils;

import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.util.DataSource;

/** The start through Splash, the sub-station choice and the start failures. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Set by start in every test and stopped in tearDown, so start must run before anything else
     * touches it.
     */
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    private APPSharedParams params() {
        return APPSharedParams.getInstance(AppHost.app());
    }

    /**
     * The favorite is saved after the host is built, so it lands in that host's application; a
     * null favorite skips the save, and the error tests use this.
     */
    private AppHost start(boolean apiUp, String favorite) throws Exception {
        host = new AppHost(apiUp);
        if (favorite != null) {
            params().saveMyPlayingFavorite(favorite);
        }
        return host;
    }

    private static APPData appData() {
        return (APPData) AppHost.app();
    }

    /** The stream address the home player was given, for the station's media id. */
    private static void assertPlays(String serviceId) {
        assertPlays(serviceId, "master.m3u8");
    }

    /**
     * The expected address joins the test config base, the station's media id, the HLS folder and
     * the file name, so only station and quality change it.
     */
    private static void assertPlays(String serviceId, String file) {
        RegionalStation station = appData().findStation(serviceId);
        AudioPlayer player = YLEHomeMedia.getInstance();
        assertEquals(AudioPlayer.State.STARTED, player.getState());
        assertEquals(DataSource.toDataSource("http://config.example/streams/" + station.getMediaId()
                + "/HLS/" + file), shadowOf(player.getPlayer()).getDataSource());
    }

    private int page() {
        return ((ViewPager) host.activity().findViewById(R.id.pager)).getCurrentItem();
    }

    @Test
    public void startLoadsTheApiPlaysTheFavoriteAndOpensTheRadioTab() throws Exception {
        start(true, "ylex");
        // Quality is saved before launch so the first stream already uses it, which is why the
        // asserted file is 192.m3u8 and not the default master playlist.
        params().saveAudioQuality(APPData.AUDIO_QUALITY_HLS_HIGH);
        host.launch();

        assertTrue(host.activity() instanceof Main);
        assertEquals(0, page());
        RegionalStation ylex = appData().findStation("ylex");
        assertEquals("Radio X", ylex.getTitle());
        assertNotNull(ylex.getStudioMediaId());
        assertEquals("radio-x", ylex.getComScoreName());
        assertPlays("ylex", "192.m3u8");
        // first launch: the default favorite of app.properties is saved
        assertTrue(params().getMyFavorites().contains(APPData.getAppDefaultFavorite()));
        // The program is looked up by the current time in the client DB date format, so the
        // asserted title is whatever the seeded schedule has on air now.
        ProgramInfo now = APPData.getDb().getProgramByTime("ylex",
                DateUtils.format(new Date(), DateUtils.FORMAT_CLIENT_DB_DATE));
        assertTrue(host.texts().contains(now.title));
        assertTrue(host.texts().contains(ListSongs.playingSongInfo.performer + " - "
                + ListSongs.playingSongInfo.title));
    }

    @Test
    public void nationalStationAsksForASubStationAndPlaysTheChoice() throws Exception {
        // A national station has sub-stations, so the splash stays open and lists them instead of
        // opening the main screen.
        start(true, "yle-radio-vega").launch();

        assertTrue(host.activity() instanceof Splash);
        assertTrue(host.texts().contains("Vega Österbotten"));
        host.tap("Vega Åboland");

        assertTrue(host.activity() instanceof Main);
        // The tapped sub-station replaces the national one as the playing favorite and is also
        // added to the favorites list.
        assertEquals("radio-vega-aboland", params().getMyPlayingFavorite());
        assertTrue(params().getMyFavorites().contains("radio-vega-aboland"));
        assertPlays("radio-vega-aboland");
        assertTrue(host.texts().contains("Nu spelas"));
    }

    @Test
    public void unknownFavoriteStartsFromTheDefaultAndARecreatedSplashGoesOn() throws Exception {
        // An unknown saved id falls back to the default favorite, and its sub-station choice is
        // what appears.
        start(true, "no-such-station").launch();
        assertTrue(host.texts().contains("Radio Suomi Kemi"));

        // Recreating the splash in the middle of the choice must not kill the process, and the
        // dialog rows must still be there to tap afterwards.
        host.recreate();
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        host.tap("Radio Suomi Kemi");
        assertTrue(host.activity() instanceof Main);
        assertPlays("yle-radio-suomi-kemi");
    }

    @Test
    public void cancellingTheSubStationChoiceEndsTheApp() throws Exception {
        start(true, "yle-radio-vega").launch();
        assertNotNull(host.dialog());

        // Backing out of the sub-station dialog counts as a cancel, and the app ends with no
        // activity left.
        host.back();

        assertNull(host.activity());
    }

    @Test
    public void inactiveStationIsSwappedForItsReplacement() throws Exception {
        // The saved station is inactive; its replacement becomes both the playing favorite and the
        // home station before playback starts.
        start(true, "turun-radio").launch();

        assertTrue(host.activity() instanceof Main);
        assertEquals("yle-radio-suomi-turku", params().getMyPlayingFavorite());
        assertEquals("yle-radio-suomi-turku", APPData.getHomeStation().getServiceId());
        assertPlays("yle-radio-suomi-turku");
    }

    @Test
    public void apiDownShowsTheConnectionErrorAndEndsTheApp() throws Exception {
        start(false, null).launch();

        assertTrue(host.texts().contains("Yhteysvirhe"));
        host.tap("OK");
        assertNull(host.activity());
    }

    @Test
    public void noNetworkShowsTheConnectionError() throws Exception {
        // The network goes off before launch, so stations are never loaded and the home station
        // keeps no title.
        start(true, null).networkOff();
        host.launch();

        assertTrue(host.texts().contains("Yhteysvirhe"));
        assertNull(APPData.getHomeStation().getTitle());
    }

    @Test
    public void failingStreamShowsStationNotAvailableThenTheFavoritesTab() throws Exception {
        // This station's stream fails, so the splash shows the not-available message; after OK the
        // main screen opens on page 1, the favorites tab.
        start(true, "yle-sami-radio").launch();

        assertTrue(host.activity() instanceof Splash);
        assertTrue(host.texts().contains(AppHost.app().getString(
                R.string.dialog_msg_current_station_is_not_aviailable_select_aother_please)));
        host.tap("OK");

        assertTrue(host.activity() instanceof Main);
        assertEquals(1, page());
    }

    @Test
    public void prepareTimeOutShowsTheConnectionError() throws Exception {
        start(true, "ylex");
        // Every source gets a one-hour duration and a negative preparation delay, which
        // Robolectric's shadow player treats as a prepare that never finishes, so only the app's
        // own timeout can end the wait.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, -1));
        host.launch();
        assertTrue(host.activity() instanceof Splash);
        assertNull(host.dialog());

        // Just over a minute is enough to pass the app's prepare timeout; the splash then shows
        // the connection error and the home player is not playing.
        host.waitFor(Duration.ofSeconds(61));

        assertTrue(host.activity() instanceof Splash);
        assertTrue(host.texts().contains("Yhteysvirhe"));
        assertFalse(YLEHomeMedia.getInstance().isPlaying());
    }
}
