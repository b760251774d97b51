/*
 * Tests APPData, the Robolectric application object, which builds a fixed catalogue of top
 * stations with regional substations. After stations get their service fields, filterServices and
 * then sortServices drop stations without fields or marked inactive and order the rest by display
 * order. Inactive ones stay reachable through findInactiveStation with their replacement id.
 * StationStyle gives each station id its colours and images, with regional ids borrowing from
 * their parent.
 */
package com.melrivia.audio.radio.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.melrivia.audio.radio.model.NationalStation;
import com.melrivia.audio.radio.model.RegionalStation;
import com.melrivia.audio.radio.model.StationStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class APPDataTest {

    @Test
    public void applicationBuildsTheCatalogue() {
        APPData appData = (APPData) RuntimeEnvironment.getApplication();

        // Seven top stations. A regional station is found by findStation but not by
        // findTopStation, and it points back to its national parent, which holds five substations.
        assertEquals(7, appData.getTopStations().size());
        RegionalStation vegaSub = appData.findStation("radio-vega-aboland");
        assertNotNull(vegaSub);
        assertSame(appData.findTopStation("yle-radio-vega"), vegaSub.getParentStation());
        assertNull(appData.findTopStation("radio-vega-aboland"));
        assertEquals(5, ((NationalStation) appData.findTopStation("yle-radio-vega")).getSubStations().size());

        StationStyle base = appData.findStation("yle-radio-suomi").getStyle();
        StationStyle regional = appData.findStation("turun-radio").getStyle();
        // A regional station shares its parent's text colour but still gets a logo of its own.
        assertEquals(base.getPrimaryTextColor(), regional.getPrimaryTextColor());
        assertNotNull(regional.getLogo());
    }

    private static List<String> ids(List<? extends RegionalStation> stations) {
        List<String> ids = new ArrayList<String>();
        for (RegionalStation s : stations) {
            ids.add(s.getServiceId());
        }
        return ids;
    }

    @Test
    public void filterAndSortKeepActiveServicesInDisplayOrderWithTheirOrderMap() {
        APPData app = (APPData) RuntimeEnvironment.getApplication();
        String[] tops = {"yle-radio-1", "ylex", "yle-radio-suomi", "yle-puhe", "yle-klassinen", "yle-radio-vega"};
        for (int i = 0; i < tops.length; i++) {
            // The sixth argument runs from 6 for yle-radio-1 down to 1 for yle-radio-vega. The
            // sorted result reverses the array, so it acts as the display order. yle-x3m gets no
            // fields.
            app.findStation(tops[i]).setServiceFields(tops[i], tops[i], 0, "m", null, tops.length - i, true, null);
        }
        app.findStation("radio-vega-osterbotten").setServiceFields("o", "o", 1, "m", null, 3, true, null);
        app.findStation("radio-vega-ostnyland").setServiceFields("n", "n", 1, "m", null, 2, true, null);
        // This substation is marked inactive and replaced by another Vega substation.
        app.findStation("radio-vega-aboland").setServiceFields("a", "a", 1, "m", null, 1, false, "radio-vega-ostnyland");

        // Filtering runs before sorting, so removed stations never take part in the ordering.
        app.filterServices();
        app.sortServices();

        assertEquals(Arrays.asList("yle-radio-vega", "yle-klassinen", "yle-puhe", "yle-radio-suomi", "ylex",
                "yle-radio-1"), ids(app.getTopStations()));
        NationalStation vega = (NationalStation) app.findTopStation("yle-radio-vega");
        // Vega's remaining substations are ordered 2 before 3, and the inactive one is gone.
        assertEquals(Arrays.asList("radio-vega-ostnyland", "radio-vega-osterbotten"), ids(vega.getSubStations()));
        // None of Suomi's regional stations got service fields, so all are filtered out.
        assertEquals(0, ((NationalStation) app.findStation("yle-radio-suomi")).getSubStations().size());
        // A station that never got fields is gone from both lookups. The inactive one moves to the
        // inactive lookup and keeps its replacement id.
        assertNull(app.findStation("yle-x3m"));
        assertNull(app.findInactiveStation("yle-x3m"));
        assertNull(app.findStation("radio-vega-aboland"));
        assertEquals("radio-vega-ostnyland", app.findInactiveStation("radio-vega-aboland").getReplacedBy());

        // The pair carries the display order given above, 3 and 6. Inactive and removed stations
        // give null.
        assertEquals(3, app.getFavoriteAndDisplayedOrderPair("radio-vega-osterbotten").getDisplayedOrder());
        assertEquals(6, app.getFavoriteAndDisplayedOrderPair("yle-radio-1").getDisplayedOrder());
        assertNull(app.getFavoriteAndDisplayedOrderPair("radio-vega-aboland"));
        assertNull(app.getFavoriteAndDisplayedOrderPair("yle-x3m"));
    }

    @Test
    public void stationStyleForBaseRegionalAndUnknownIds() {
        APPData app = (APPData) RuntimeEnvironment.getApplication();
        // Styles are built straight from ids, without going through the catalogue lookups.
        StationStyle vega = StationStyle.createStyle(app, "yle-radio-vega");
        StationStyle aboland = StationStyle.createStyle(app, "radio-vega-aboland");
        StationStyle suomi = StationStyle.createStyle(app, "yle-radio-suomi");
        StationStyle turku = StationStyle.createStyle(app, "turun-radio");

        assertNotNull(suomi.getBrandbar());
        assertEquals("#21b8e8", suomi.getPrimaryTextColor());
        // The Turku regional style reuses Suomi's background and brand bar but has its own logo.
        assertEquals(suomi.getBackgroundColor(), turku.getBackgroundColor());
        assertEquals(suomi.getBrandbar().getConstantState(), turku.getBrandbar().getConstantState());
        assertNotEquals(suomi.getLogo().getConstantState(), turku.getLogo().getConstantState());
        // The Vega substation takes Vega's text colour, has its own brand bar and no logo. An
        // unknown id yields no style at all.
        assertNull(aboland.getLogo());
        assertEquals(vega.getPrimaryTextColor(), aboland.getPrimaryTextColor());
        assertNotEquals(vega.getBrandbar().getConstantState(), aboland.getBrandbar().getConstantState());
        assertNull(StationStyle.createStyle(app, "no-such-station"));
    }
}
