/*
 * Checks the radio page and the favorites page. On the radio page it covers the now-playing songs,
 * the program schedule, the station styling, the brand-bar link and a 30-second refresh that runs
 * only while the page is selected. On the favorites page it covers the stored order, replacements
 * and row taps. start saves a playing favorite. When a stored favorites string is given, start
 * also marks first launch done and writes the raw comma-separated list straight into the
 * preferences, so the first-launch default does not overwrite it. The main activity is kept after
 * launch for view lookups.
 */
package com.melrivia.audio.radio.ui.activity.mainfragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melrivia.audio.radio.AppHost;
import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.db.DBHelper;
import com.melrivia.audio.radio.model.ProgramInfo;
import com.melrivia.audio.radio.model.RegionalStation;
import com.melrivia.audio.radio.model.StationStyle;
import com.melrivia.audio.radio.storage.APPData;
import com.melrivia.audio.radio.storage.APPSharedParams;
import com.melrivia.audio.radio.ui.activity.favoritesub.Stations;
import com.melrivia.audio.radio.ui.adapter.FavoriteAdapter;
import com.melrivia.audio.radio.utils.DateUtils;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The radio page and the favorites page, with the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MainPagesTest {

    private AppHost host;
    private Main main;

    private void start(String favorite, String storedFavorites) throws Exception {
        host = new AppHost(true);
        APPSharedParams params = APPSharedParams.getInstance(AppHost.app());
        params.saveMyPlayingFavorite(favorite);
        if (storedFavorites != null) {
            params.setFirstLaunchDone();
            // The preferences name is the params class's package string and the key is the one the
            // stored list uses; writing it raw bypasses the save method's filtering and ordering,
            // so the load at launch has to do that work.
            AppHost.app().getSharedPreferences(APPSharedParams.class.getPackage().toString(), 0)
                    .edit().putString("my_favorite_list", storedFavorites).commit();
        }
        host.launch();
        main = (Main) host.activity();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private View tab(int child) {
        return ((ViewGroup) main.findViewById(R.id.ly_tabs)).getChildAt(child);
    }

    private TextView playingSong() {
        return (TextView) main.findViewById(R.id.tv_playing_song);
    }

    @Test
    public void radioPageShowsSongsAndProgramsInTheStationStyle() throws Exception {
        start("yle-radio-1", null);
        RegionalStation station = APPData.getHomeStation();
        StationStyle style = station.getStyle();
        List<String> texts = host.texts();

        // The current time in this format is the key for both schedule lookups: the program on air
        // now and the next two from the DB.
        String now = DateUtils.format(new Date(), "yyyy-MM-dd'T'HH:mm:ss");
        DBHelper db = APPData.getDb();
        List<ProgramInfo> next = db.getFuturePrograms("yle-radio-1", now, 2);
        assertTrue(texts.containsAll(Arrays.asList(db.getProgramByTime("yle-radio-1", now).title,
                next.get(0).title, next.get(1).title)));
        assertTrue(playingSong().getText().toString().matches(".+ - .+"));
        // Past songs show as a time of day followed by performer and title, and exactly three such
        // lines are expected.
        int past = 0;
        for (String text : texts) {
            past += text.matches("\\d\\d:\\d\\d .+ - .+") ? 1 : 0;
        }
        assertEquals(3, past);
        assertTrue(texts.contains(main.getString(R.string.song_title_next)));

        View brandBar = main.findViewById(R.id.ly_brand_bar);
        // The brand bar and the logo must be the very drawable objects held by the station style,
        // not look-alikes.
        assertSame(style.getBrandbar(), brandBar.getBackground());
        assertSame(style.getLogo(), main.findViewById(R.id.iv_logo).getBackground());
        assertEquals(Color.parseColor(style.getBackgroundColor()),
                ((ColorDrawable) main.findViewById(R.id.ly_main).getBackground()).getColor());

        host.tap(brandBar);
        // Tapping the brand bar opens the station's home page address, and the host records each
        // address that is opened.
        assertEquals(Arrays.asList("http://config.example/pages/home/yle-radio-1"), host.openedUrls);
    }

    @Test
    public void stationWithoutSongInfoShowsNoSongs() throws Exception {
        start("yle-puhe", null);
        // A station without song info has no playing-song view at all, so the lookup returns null
        // while the program section still shows.
        assertEquals(null, playingSong());
        assertFalse(host.texts().contains(main.getString(R.string.song_title_past)));
        assertTrue(host.texts().contains(main.getString(R.string.program_title_playing)));
    }

    @Test
    public void radioPageRefreshesEveryThirtySecondsOnlyWhileSelected() throws Exception {
        start("yle-radio-1", null);
        String song = playingSong().getText().toString();

        // The text is blanked so that any later value proves a refresh wrote it; after 30 seconds
        // on the radio tab the song is back.
        playingSong().setText("");
        host.waitFor(Duration.ofSeconds(30));
        assertEquals(song, playingSong().getText().toString());

        // With the favorites tab selected, a full minute passes without a refresh, and going back
        // to the radio tab refreshes at once.
        host.tap(tab(2));
        playingSong().setText("");
        host.waitFor(Duration.ofSeconds(60));
        assertEquals("", playingSong().getText().toString());

        host.tap(tab(0));
        assertEquals(song, playingSong().getText().toString());
    }

    @Test
    public void favoritesInDisplayOrderWithReplacementsAndTheirTaps() throws Exception {
        // The stored list puts the playing station last and includes an inactive id; the load
        // reorders by display order and swaps in the replacement station for the inactive id.
        start("yle-radio-1", "yle-x3m,turun-radio,yle-radio-1");
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        ListView list = (ListView) main.findViewById(R.id.list_mychannel);
        host.tap(tab(2));

        assertEquals(Arrays.asList("yle-radio-1", "yle-x3m", "yle-radio-suomi-turku"),
                APPSharedParams.getInstance(main).getMyFavorites());
        List<RegionalStation> rows = ((FavoriteAdapter) ((android.widget.HeaderViewListAdapter)
                list.getAdapter()).getWrappedAdapter()).getFavorites();
        assertEquals("yle-radio-suomi-turku", rows.get(2).getServiceId());
        assertTrue(host.texts().containsAll(Arrays.asList("R1", "X3M", "Turku")));

        // Tapping the station that is already playing only switches to the radio page, in the same
        // activity.
        host.tap("R1");
        assertEquals(0, pager.getCurrentItem());
        assertSame(main, host.activity());

        host.tap(tab(2));
        host.tap(main.getString(R.string.item_text_add_more));
        assertTrue(host.activity() instanceof Stations);
        host.back();

        // Tapping another favorite makes it both the home station and the playing favorite, and
        // the main screen's texts follow the new station.
        host.tap("X3M");
        assertTrue(host.activity() instanceof Main);
        assertEquals("yle-x3m", APPData.getHomeStation().getServiceId());
        assertEquals("yle-x3m", APPSharedParams.getInstance(main).getMyPlayingFavorite());
        assertTrue(host.texts().contains("Favoriter"));
    }
}
