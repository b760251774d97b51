package com.melrivia.audio.radio.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.melrivia.audio.radio.model.NationalStation;
import com.melrivia.audio.radio.model.RegionalStation;
import com.melrivia.audio.radio.model.StationStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class APPDataTest {

    @Test
    public void applicationBuildsTheCatalogue() {
        APPData appData = (APPData) RuntimeEnvironment.getApplication();

        assertEquals(7, appData.getTopStations().size());
        RegionalStation vegaSub = appData.findStation("radio-vega-aboland");
        assertNotNull(vegaSub);
        assertSame(appData.findTopStation("yle-radio-vega"), vegaSub.getParentStation());
        assertNull(appData.findTopStation("radio-vega-aboland"));
        assertEquals(5, ((NationalStation) appData.findTopStation("yle-radio-vega")).getSubStations().size());

        StationStyle base = appData.findStation("yle-radio-suomi").getStyle();
        StationStyle regional = appData.findStation("turun-radio").getStyle();
        assertEquals(base.getPrimaryTextColor(), regional.getPrimaryTextColor());
        assertNotNull(regional.getLogo());
    }
}
