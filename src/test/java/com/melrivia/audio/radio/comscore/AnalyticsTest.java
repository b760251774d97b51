/*
 * Checks what the app reports to its analytics libraries. A launched app host must send page views
 * to the Spring and comScore loggers and stream events to StreamSense, and other tests cover the
 * value formatters and the Watch play timer. Robolectric's ShadowLog captures log output, and the
 * logs helper reads it back per tag. Each test that builds a host leaves it in the field so the
 * After method can stop it.
 */
package com.melrivia.audio.radio.comscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.comscore.analytics.comScore;
import com.melrivia.audio.radio.AppHost;
import com.melrivia.audio.radio.storage.APPData;
import com.melrivia.audio.radio.storage.APPSharedParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private AppHost host;

    @After
    public void stop() {
        // Only the first test creates a host, so without this guard the other tests would fail
        // while tearing down.
        if (host != null) {
            host.stop();
        }
    }

    /**
     * Collects just the message texts logged under the tag, in logging order, so whole sequences
     * can be compared with one assertEquals.
     */
    private static List<String> logs(String tag) {
        List<String> out = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    @Test
    public void pageViewsStreamEventsAndSpringEventsReachTheirLibraries() throws Exception {
        host = new AppHost(true);
        // Spring reporting is switched on in the host's api before launch, so launch logs a
        // STARTED event before the first page view.
        host.api.useSpring = true;
        // The saved favorite decides which station launch opens, and so which station names appear
        // in the Spring events and the comScore name label.
        APPSharedParams.getInstance(AppHost.app()).saveMyPlayingFavorite("ylex");
        host.launch();
        assertEquals(List.of("yle/radio-yle-radio-suomi {ac=spring.STARTED}",
                "yle/radio-yle-radio-suomi {ac=radio.radio-x}"), logs("SpringMobile"));
        assertTrue(logs("comScore").contains("start"));
        assertEquals("radio.radio-x.sivu", comScore.getLabels().get("name"));

        // Moving to another page changes the comScore name label, while the language and client
        // labels stay set from launch.
        host.tap("Lisää");
        assertEquals("radio.radio-x.ekstrat.sivu", comScore.getLabels().get("name"));
        assertEquals("fi", comScore.getLabels().get("yle_language"));
        assertEquals("androidphone.radio.1122", comScore.getLabels().get("yle_client"));

        host.tap("Soi");
        host.back();
        // Every StreamSense line must carry the same content id and station label, and only the
        // event name before the first space is kept for the sequence check.
        List<String> events = new ArrayList<String>();
        for (String event : logs("StreamSense")) {
            assertTrue(event, event.contains("ns_st_ci=10-102") && event.contains("ns_st_st=radio-x"));
            events.add(event.substring(0, event.indexOf(' ')));
        }
        assertEquals(List.of("BUFFER", "PLAY", "PLAY", "PAUSE", "END"), events);
        String pause = logs("StreamSense").get(3);
        // The fourth event, the pause after playing, must report a nonzero position, so the
        // position reflects time played.
        assertTrue(pause, !pause.startsWith("PAUSE position=0 "));
    }

    @Test
    public void comScoreValuesAreFormatted() {
        // Worked examples: the URL formatter drops '&' and turns '!' into '_'. The StreamSense
        // formatter drops '&' and '/' but keeps spaces. 'é' becomes '_' while 'Å' stays, and angle
        // brackets are removed from label values.
        assertEquals("ab_c", new ComScore().fomatURLValue("a&b!c"));
        assertEquals("Rock  Roll2", YLEStreamSense.fomat("Rock & Roll/2"));
        assertEquals("Åbo-Caf_ 1.0", YLEStreamSense.fomat("Åbo-Café 1.0"));
        HashMap<String, String> labels = new HashMap<String, String>();
        labels.put("ns_st_pr", "Yö <live>");
        assertEquals("Yö live", YLEStreamSense.formatLabelsValue(labels).get("ns_st_pr"));
        assertEquals("fi", YLEComScore.getLanguageValue(APPData.LANGUAGE_FINNISH));
        assertEquals("se", YLEComScore.getLanguageValue(APPData.LANGUAGE_SWEDISH));
        // A language code that is neither Finnish nor Swedish maps to null.
        assertNull(YLEComScore.getLanguageValue(7));
    }

    @Test
    public void watchSumsPlayedSegments() throws Exception {
        Watch watch = new Watch();
        watch.start();
        Thread.sleep(1200);
        watch.pause();
        // The second pause in a row must not add time or end a second segment; otherwise the total
        // would drift past the asserted range.
        watch.pause();
        Thread.sleep(500);
        watch.start();
        Thread.sleep(1200);
        watch.stop();
        // Seconds are summed per segment: two segments of 1.2 s give 2 s, not 2.4.
        assertEquals(2, watch.getWatchTimeInSeconds());
        // Milliseconds sum the real running time of both segments, and the 500 ms paused gap is
        // not counted.
        assertTrue(watch.getWatchTimeInMillseconds() >= 2400 && watch.getWatchTimeInMillseconds() < 2900);

        // Seeking replaces the accumulated total with the given millisecond value instead of
        // adding to it.
        watch.seekto(90, 90500);
        assertEquals(90500, watch.getWatchTimeInMillseconds());
        watch.reset();
        assertEquals(0, watch.getWatchTimeInMillseconds() + watch.getWatchTimeInSeconds());
    }
}
