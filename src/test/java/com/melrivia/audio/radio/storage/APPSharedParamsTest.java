/*
 * Checks the favorites list and the one-shot change flags of the shared parameters. The tests run
 * against the Robolectric application, cast to the app's data class, so station lookups and
 * sorting act on real station objects. The first test gives four stations display orders and
 * re-sorts them. It then saves a list in another order that includes an unknown id, and expects
 * the list back in display order without that id; an empty save clears it. The second test checks
 * that each change flag reads true once after a save and false on the next read, and that
 * re-saving the same quality and relaunching reports no change.
 */
package com.melrivia.audio.radio.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class APPSharedParamsTest {

    private final APPData appData = (APPData) RuntimeEnvironment.getApplication();

    /**
     * Only the display order varies between calls; the station keeps its own id and the other
     * fields get fixed filler, so the later sort is driven by the number alone.
     */
    private void order(String serviceId, int displayOrder) {
        appData.findStation(serviceId).setServiceFields(serviceId, null, 0, "m", null, displayOrder, true, null);
    }

    @Test
    public void favoritesAreStoredInDisplayOrderWithoutUnknownKeys() {
        APPSharedParams params = new APPSharedParams(appData);
        assertEquals(0, params.getMyFavorites().size());
        order("ylex", 3);
        order("yle-x3m", 1);
        order("yle-radio-vega", 2);
        order("radio-vega-aboland", 4);
        // The expected result of the save below depends on this sort having run: the known ids
        // with orders 1, 3 and 4 give the asserted sequence, and the order-2 station is left out
        // because it was never saved.
        appData.sortServices();
        Activity activity = Robolectric.buildActivity(Activity.class).get();

        params.saveMyFavorites(new ArrayList<String>(Arrays.asList("radio-vega-aboland", "ylex",
                "no-such-radio", "yle-x3m")), activity);

        assertEquals(Arrays.asList("yle-x3m", "ylex", "radio-vega-aboland"), params.getMyFavorites());
        params.saveMyFavorites(new ArrayList<String>(), activity);
        assertEquals(0, params.getMyFavorites().size());
    }

    @Test
    public void changeChecksReportEachSaveOnce() {
        APPData.initAppDefaultData(appData);
        APPSharedParams params = new APPSharedParams(appData);
        assertEquals(APPData.getAppDefaultFavorite(), params.getMyPlayingFavorite());
        assertFalse(params.isMyPlayingFavoriteChanged());

        params.saveMyPlayingFavorite("ylex");
        assertTrue(params.isMyPlayingFavoriteChanged());
        assertFalse(params.isMyPlayingFavoriteChanged());
        // The overload that takes an id compares against the stored favorite instead of consuming
        // a flag: a different id counts as a change and the stored one does not.
        assertTrue(params.isMyPlayingFavoriteChanged("yle-x3m"));
        assertFalse(params.isMyPlayingFavoriteChanged("ylex"));

        assertFalse(params.isAudioQualityChanged());
        params.saveAudioQuality(APPData.AUDIO_QUALITY_HLS_LOW);
        assertTrue(params.isAudioQualityChanged());
        assertFalse(params.isAudioQualityChanged());
        params.saveAudioQuality(APPData.AUDIO_QUALITY_HLS_LOW);
        params.onLunchApp();
        assertFalse(params.isAudioQualityChanged());
    }
}
