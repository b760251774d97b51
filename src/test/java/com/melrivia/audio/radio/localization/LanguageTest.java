/*
 * Launches the app with a Swedish regional station as favorite and checks that the UI language
 * follows the playing station. Tabs, a validation toast, the More list rows and the sub-screens
 * they open all show Swedish, and playing a Finnish station turns the texts back to Finnish.
 */
package com.melrivia.audio.radio.localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.melrivia.audio.radio.AppHost;
import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.storage.APPSharedParams;
import com.melrivia.audio.radio.ui.activity.moresub.Feedback;
import com.melrivia.audio.radio.ui.activity.moresub.RadioQuality;
import com.melrivia.audio.radio.ui.adapter.MoreAdapter;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    private AppHost host;

    @After
    public void stop() {
        // The one test always sets host, so no null check is needed here.
        host.stop();
    }

    /**
     * Taps the row view that the More list's adapter holds at that position, reading the adapter
     * afresh from the current activity.
     */
    private void tapMoreRow(int position) throws Exception {
        MoreAdapter rows = (MoreAdapter) ((ListView) host.activity().findViewById(R.id.list_more)).getAdapter();
        host.tap(rows.getItem(position).itemView);
    }

    @Test
    public void swedishStationShowsSwedishScreensAndFinnishOneFinnish() throws Exception {
        host = new AppHost(true);
        APPSharedParams.getInstance(AppHost.app()).saveMyPlayingFavorite("radio-vega-aboland");
        host.launch();
        List<String> texts = host.texts();
        assertTrue(texts.containsAll(List.of("Nu spelas", "Program nu", "Favoriter", "Respons", "Mer")));

        host.tap("Respons");
        host.tap("Skicka");
        // Sending feedback with no text shows a toast in the station's language.
        assertEquals("Skriv ett meddelande först.", ShadowToast.getTextOfLatestToast());

        host.tap("Mer");
        MoreAdapter rows = (MoreAdapter) ((ListView) host.activity().findViewById(R.id.list_more)).getAdapter();
        assertEquals("Ljudkvalitet", rows.getItem(0).tvText.getText().toString());
        // The second-to-last More row is the about page, and the last row opens Feedback.
        assertEquals("Om appen", rows.getItem(rows.getCount() - 2).tvText.getText().toString());
        tapMoreRow(0);
        assertTrue(host.activity() instanceof RadioQuality);
        assertTrue(host.texts().containsAll(List.of("Ljudkvalitet", "Hög")));
        host.back();
        tapMoreRow(rows.getCount() - 1);
        assertTrue(host.activity() instanceof Feedback);
        assertTrue(host.texts().containsAll(List.of("Respons", "Skicka")));
        host.back();

        host.tap("Favoriter");
        // Picks a Finnish regional station through the favorites screen, and the texts change as
        // soon as it is chosen.
        host.tap("Suomi");
        host.tap("Radio Suomi Kemi");
        assertTrue(host.texts().containsAll(List.of("Nyt soi", "Ohjelma nyt", "Suosikit", "Palaute", "Lisää")));
    }
}
