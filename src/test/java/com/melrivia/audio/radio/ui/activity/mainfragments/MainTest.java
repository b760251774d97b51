/*
 * Exercises the main screen's tab bar and its play/pause button, the foreground service and player
 * release, and pauses caused by calls or a lost network. Each test starts a host with a saved
 * favorite, launches it, and keeps the main activity and its tab bar. Tab-bar children map to
 * pager pages at an offset: favorites opens page 1, feedback or shoutbox opens page 2, and more
 * opens page 3. Only one of shoutbox and feedback is visible, depending on the station. button
 * returns the play/pause child and buttonText its label, which changes with the player's state.
 */
package com.melrivia.audio.radio.ui.activity.mainfragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrivia.audio.radio.AppHost;
import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.media.AudioPlayer;
import com.melrivia.audio.radio.media.YLEHomeMedia;
import com.melrivia.audio.radio.media.YLERegionalPreviewMedia;
import com.melrivia.audio.radio.media.YLESubReginalPreviewMedia;
import com.melrivia.audio.radio.service.APPService;
import com.melrivia.audio.radio.storage.APPData;
import com.melrivia.audio.radio.storage.APPSharedParams;
import com.melrivia.audio.radio.ui.adapter.MainPagerAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The main screen, its tab bar and the play/pause button. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private AppHost host;
    private Main main;
    private ViewGroup tabs;

    /**
     * The favorite is saved before launch, so the station decides which of the shoutbox and
     * feedback tabs appears.
     */
    private void start(String favorite) throws Exception {
        host = new AppHost(true);
        APPSharedParams.getInstance(AppHost.app()).saveMyPlayingFavorite(favorite);
        host.launch();
        main = (Main) host.activity();
        tabs = (ViewGroup) main.findViewById(R.id.ly_tabs);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    // tab bar children: radio, play/pause, favorites, shoutbox, feedback, more
    private View button() {
        return tabs.getChildAt(1);
    }

    private String buttonText() {
        return ((TextView) button().findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void tabsAndSwipesStayInStepAndFeedbackIsTheThirdPage() throws Exception {
        start("yle-radio-1");
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);

        // Child 2 opens page 1 and child 4 opens page 2, so tab indexes and page indexes must not
        // be mixed up.
        host.tap(tabs.getChildAt(2));
        assertEquals(1, pager.getCurrentItem());
        host.tap(tabs.getChildAt(4));
        assertEquals(2, pager.getCurrentItem());
        assertTrue(((MainPagerAdapter) pager.getAdapter()).getItem(2) instanceof FragmentFeedback);

        // Swiping works the other way too: setting page 3 selects child 5 and clears child 4,
        // while the shoutbox tab stays hidden for this station.
        pager.setCurrentItem(3);
        host.settle();
        assertTrue(tabs.getChildAt(5).isSelected());
        assertFalse(tabs.getChildAt(4).isSelected());
        assertEquals(View.GONE, tabs.getChildAt(3).getVisibility());
    }

    @Test
    public void shoutboxStationHasTheShoutboxTab() throws Exception {
        start("ylex");
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);

        // For this station the shoutbox tab replaces feedback and takes page 2.
        assertEquals(View.VISIBLE, tabs.getChildAt(3).getVisibility());
        assertEquals(View.GONE, tabs.getChildAt(4).getVisibility());
        host.tap(tabs.getChildAt(3));
        assertEquals(2, pager.getCurrentItem());
        assertTrue(((MainPagerAdapter) pager.getAdapter()).getItem(2) instanceof FragmentShoutbox);
    }

    @Test
    public void serviceRunsInForegroundAndBackReleasesEverything() throws Exception {
        start("yle-radio-1");
        assertTrue(host.service() instanceof APPService);
        // The service shows a foreground notification whose tap intent opens the main screen.
        Notification n = shadowOf(host.service()).getLastForegroundNotification();
        assertNotNull(n);
        assertEquals(Main.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        AudioPlayer home = YLEHomeMedia.getInstance();
        AudioPlayer preview = YLERegionalPreviewMedia.getInstance();
        AudioPlayer subPreview = YLESubReginalPreviewMedia.getInstance();
        // Back from the main screen ends the activity and the service and releases all three
        // player singletons, so the next getInstance calls return new objects.
        host.back();
        assertNull(host.activity());
        assertNull(host.service());
        assertNotSame(home, YLEHomeMedia.getInstance());
        assertNotSame(preview, YLERegionalPreviewMedia.getInstance());
        assertNotSame(subPreview, YLESubReginalPreviewMedia.getInstance());

        // a player reset right after its release gets a new one, not the one being freed
        home = YLEHomeMedia.getInstance();
        // The sleep gives the release time to finish, and the player must still read idle
        // afterwards in both the app's state and the shadow player's.
        home.release();
        home.reset();
        Thread.sleep(200);
        assertEquals(AudioPlayer.State.IDLE, home.getState());
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(home.getPlayer()).getState());
    }

    @Test
    public void playButtonPausesResumesAndPreparesAStoppedPlayerAgain() throws Exception {
        start("yle-radio-1");
        AudioPlayer home = YLEHomeMedia.getInstance();
        assertEquals(AudioPlayer.State.STARTED, home.getState());
        String playing = buttonText();

        // Pausing also sets the underlying player's volume to 0, and the label switches to the
        // pause text.
        host.tap(button());
        assertEquals(AudioPlayer.State.PAUSED, home.getState());
        assertEquals(0f, shadowOf(home.getPlayer()).getLeftVolume(), 0f);
        assertEquals(main.getString(R.string.btn_player_pause), buttonText());

        host.tap(button());
        assertEquals(AudioPlayer.State.STARTED, home.getState());
        assertEquals(playing, buttonText());

        // After a stop the button has to prepare the player again, and playback restarts on the
        // same home station.
        home.stop();
        host.settle();
        host.tap(button());
        assertEquals(AudioPlayer.State.STARTED, home.getState());
        assertEquals("yle-radio-1", APPData.getHomeStation().getServiceId());
    }

    @Test
    public void ringingOrOffHookCallPausesThePlayer() throws Exception {
        start("yle-radio-1");
        AudioPlayer home = YLEHomeMedia.getInstance();
        TelephonyManager tm = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);

        // A ringing call pauses the home player once settle has let the call-state handling run.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        host.settle();
        assertEquals(AudioPlayer.State.PAUSED, home.getState());

        // The button restarts play after the call ends, so the off-hook case starts from a playing
        // state.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        host.tap(button());
        assertEquals(AudioPlayer.State.STARTED, home.getState());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        host.settle();
        assertEquals(AudioPlayer.State.PAUSED, home.getState());
    }

    @Test
    public void losingTheNetworkShowsTheToastAndDisablesTheButton() throws Exception {
        start("yle-radio-1");
        // Losing the network keeps the main screen open, shows the no-connection toast and
        // disables the play icon.
        host.networkOff();
        assertEquals(main.getString(R.string.toast_no_connection_to_server_check_your_internet),
                ShadowToast.getTextOfLatestToast());
        assertFalse(button().findViewById(R.id.iv_icon).isEnabled());
        assertSame(main, host.activity());
    }
}
