/*
 * Robolectric tests of the screens reached from the "Lisää" tab: the rows its list holds for the
 * saved favourite station, the pages and activities those rows open, the audio quality choice and
 * the studio video. Each test builds an AppHost, saves its settings in APPSharedParams before
 * launch() so the app starts with them, and then drives the UI. Most steps tap visible texts,
 * while rows are tapped through their itemView. The row helpers read the MoreAdapter behind
 * R.id.list_more and find rows by their label, and the @After method stops the host.
 */
package com.melrivia.audio.radio.ui.activity.moresub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.VideoView;

import com.melrivia.audio.radio.AppHost;
import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.media.AudioPlayer;
import com.melrivia.audio.radio.media.VideoPlayer;
import com.melrivia.audio.radio.media.YLEHomeMedia;
import com.melrivia.audio.radio.storage.APPData;
import com.melrivia.audio.radio.storage.APPSharedParams;
import com.melrivia.audio.radio.ui.adapter.MoreAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {

    /**
     * JUnit makes a new instance for each test method, so every test creates its own host and
     * stop() closes that one afterwards.
     */
    private AppHost host;

    /**
     * The favourite is saved before launch() so the app starts on that station. The tests show the
     * favourite decides the rows: ten rows for "ylex", and a "Palaute" row last for "yle-radio-1".
     */
    private void startOnMore(String favorite) throws Exception {
        host = new AppHost(true);
        APPSharedParams.getInstance(AppHost.app()).saveMyPlayingFavorite(favorite);
        host.launch();
        host.tap("Lisää");
    }

    @After
    public void stop() {
        host.stop();
    }

    private MoreAdapter rows() {
        return (MoreAdapter) ((ListView) host.activity().findViewById(R.id.list_more)).getAdapter();
    }

    /**
     * Collects each row's label in adapter order and also asserts that every row has an icon
     * background, so any test using this helper fails on a row without an icon.
     */
    private List<String> rowNames() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < rows().getCount(); i++) {
            assertNotNull(rows().getItem(i).ivIcon.getBackground());
            names.add(rows().getItem(i).tvText.getText().toString());
        }
        return names;
    }

    /**
     * Rows are found by label rather than position, so reordering rows does not break a tap; each
     * call also reruns the icon check in rowNames().
     */
    private void tapRow(String name) throws Exception {
        host.tap(rows().getItem(rowNames().indexOf(name)).itemView);
    }

    @Test
    public void moreListsStudioQualityAndInteractionsThatOpenTheirPages() throws Exception {
        startOnMore("ylex");

        // The whole list is compared, so order counts: studio first, then quality, the station's
        // interactions, guide, home page and app info.
        assertEquals(Arrays.asList("Studio: Radio X", "Äänenlaatu", "Radio X - facebook", "Radio X - instagram",
                "Radio X - youtube", "Radio X - snapchat", "Radio X - twitter", "Ohjelmaopas", "Kotisivu",
                "Tietoa sovelluksesta"), rowNames());
        tapRow("Radio X - youtube");
        tapRow("Tietoa sovelluksesta");
        // openedUrls holds the addresses the app asked to open, in order: the youtube page for the
        // favourite's id, then the Finnish info page.
        assertEquals(Arrays.asList("http://config.example/pages/youtube/ylex", "http://config.example/pages/info/fi"),
                host.openedUrls);
    }

    @Test
    public void feedbackFromMorePostsTheForm() throws Exception {
        startOnMore("yle-radio-1");
        List<String> names = rowNames();
        // For this station the quality row is first, so there is no studio row, and the feedback
        // row is last.
        assertEquals("Äänenlaatu", names.get(0));
        assertEquals("Palaute", names.get(names.size() - 1));

        tapRow("Palaute");
        assertTrue(host.activity() instanceof Feedback);
        // This first send has no message and is refused with a toast; get(0) below being the later
        // form shows that nothing was posted by it.
        host.tap("Lähetä");
        assertEquals("Kirjoita ensin viesti.", ShadowToast.getTextOfLatestToast());
        host.type(R.id.et_name, "Liisa");
        host.type(R.id.et_message, "Lisää jazzia");
        host.tap("Lähetä");
        assertEquals("Kiitos palautteesta!", ShadowToast.getTextOfLatestToast());
        // The posts are looked up by station id, and the form fields are keyed by the labels
        // "Lähettäjä" and "Palaute".
        assertEquals("Liisa", host.api.feedbackPosts("yle-radio-1").get(0).get("Lähettäjä"));
        assertEquals("Lisää jazzia", host.api.feedbackPosts("yle-radio-1").get(0).get("Palaute"));
    }

    @Test
    public void qualityChangeRestartsTheHomePlayerOnTheChosenStream() throws Exception {
        // Unlike startOnMore, this saves the low HLS quality before launch so that the home
        // player's first stream can be checked.
        host = new AppHost(true);
        APPSharedParams.getInstance(AppHost.app()).saveAudioQuality(APPData.AUDIO_QUALITY_HLS_LOW);
        APPSharedParams.getInstance(AppHost.app()).saveMyPlayingFavorite("ylex");
        host.launch();
        AudioPlayer home = YLEHomeMedia.getInstance();
        // Low HLS quality maps to the 64 kbps playlist of media 10-102.
        assertEquals(DataSource.toDataSource("http://config.example/streams/10-102/HLS/64.m3u8"),
                shadowOf(home.getPlayer()).getDataSource());
        host.tap("Lisää");
        tapRow("Äänenlaatu");
        RadioGroup group = (RadioGroup) host.activity().findViewById(R.id.radiogroup_quality);
        // The quality screen opens with the saved choice already checked.
        assertEquals(R.id.radio_quality_hls_low, group.getCheckedRadioButtonId());

        // Choosing "Korkea" saves the high quality and moves the same home player to the 192 kbps
        // playlist, leaving it started.
        host.tap("Korkea");
        assertEquals(APPData.AUDIO_QUALITY_HLS_HIGH, APPSharedParams.getInstance(AppHost.app()).getAudioQuality());
        assertEquals(DataSource.toDataSource("http://config.example/streams/10-102/HLS/192.m3u8"),
                shadowOf(home.getPlayer()).getDataSource());
        assertEquals(AudioPlayer.State.STARTED, home.getState());
    }

    @Test
    public void studioPlaysTheCameraAndPausesHomeAudioUntilLeft() throws Exception {
        startOnMore("ylex");
        tapRow("Studio: Radio X");
        assertTrue(host.activity() instanceof Studio);
        // Opening the studio pauses the home audio while the camera stream of media 20-102 plays
        // in vv_studio.
        assertEquals(AudioPlayer.State.PAUSED, YLEHomeMedia.getInstance().getState());
        VideoView video = (VideoView) host.activity().findViewById(R.id.vv_studio);
        assertEquals("http://config.example/streams/20-102/HLS/master.m3u8", shadowOf(video).getVideoURIString());
        assertTrue(host.texts().contains("Ohjelma nyt"));
        assertTrue(host.texts().contains("Aiemmin soineet"));
        // The latest log under this tag must be a PLAY event whose labels name the studio stream.
        // The message is passed to assertTrue so that a failure shows it.
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("StreamSense");
        String play = events.get(events.size() - 1).msg;
        assertTrue(play, play.startsWith("PLAY ") && play.contains("ns_st_st=radio-x.studio"));

        host.waitFor(Duration.ofSeconds(5));
        host.back();
        // Home audio that the studio paused is started again when the studio is left.
        assertEquals(AudioPlayer.State.STARTED, YLEHomeMedia.getInstance().getState());

        // home audio that the user paused stays paused
        host.tap(host.activity().getString(R.string.btn_player_play));
        tapRow("Studio: Radio X");
        host.waitFor(Duration.ofSeconds(5));
        host.back();
        assertEquals(AudioPlayer.State.PAUSED, YLEHomeMedia.getInstance().getState());
    }

    @Test
    public void studioPlayerPausesAndStopsItsViewAndFetchesAgainAfterAFailedFetch() throws Exception {
        startOnMore("ylex");
        // VideoPlayer is driven directly on its own VideoView, outside the Studio screen, so that
        // each state change can be read from the shadow view.
        VideoView view = new VideoView(host.activity());
        VideoPlayer player = new VideoPlayer(host.activity(), view);
        player.setStation(APPData.getHomeStation());
        player.resume();
        host.settle();
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        player.stop();
        assertEquals(ShadowVideoView.STOP, shadowOf(view).getCurrentVideoState());

        player.resume();
        host.settle();
        // The prepared callback is fired by hand, with a null player, before pause() is checked.
        shadowOf(view).getOnPreparedListener().onPrepared(null);
        player.pause();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(view).getCurrentVideoState());

        player.stop();
        // Stopping the API server and clearing host.api makes the next fetches fail. Two resumes
        // after that must still leave the view stopped.
        host.api.stop();
        host.api = null;
        player.resume();
        host.settle();
        player.resume();
        host.settle();
        assertEquals(ShadowVideoView.STOP, shadowOf(view).getCurrentVideoState());
    }
}
