/*
 * Runs the JSON parsers the app uses at start against a local HttpServer that serves small bodies
 * by request path. ConfigParser fills the static Config and the stations held by APPData. The
 * services test parses config first because the info-page interactions it checks take their URLs
 * from the config's app info block. serve registers a body and returns its URL, so each test
 * registers its answers before constructing a parser with that URL.
 */
package com.melrivia.audio.radio.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.melrivia.audio.radio.model.Config;
import com.melrivia.audio.radio.model.ProgramInfo;
import com.melrivia.audio.radio.model.RegionalStation;
import com.melrivia.audio.radio.model.SongInfo;
import com.melrivia.audio.radio.model.StationInteraction;
import com.melrivia.audio.radio.model.StationInteraction.Type;
import com.melrivia.audio.radio.storage.APPData;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInApi;

/** The rules of the parsers that the start runs through, on small answers of a local server. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    /**
     * Every endpoint gets a short distinct marker value, so an assertion can tell which JSON field
     * reached which getter. The comscore block comes last so one regex can cut it off.
     */
    private static final String API = "'apiConfig':{'programsApi':{'servicesUrl':'S','nowPlayingUrl':'N',"
            + "'currentProgramUrl':'C'},'mediaApi':{'playoutsUrl':'M'},'shoutboxApi':{'infoUrl':'SI',"
            + "'getUrl':'SG','postUrl':'SP'},'feedbackApi':{'postUrl':'F/$SERVICE'},"
            + "'ninchat':{'channelUrl':'NC'},'appInfo':{'infoUrl':{'fi':'IFI','sv':'ISV'}},"
            + "'metricsApi':{'labelsUrl':'L','mappingsUrl':'MA'},'comscore':{'pixelUrl':'PX'}";

    private HttpServer server;
    /**
     * Keyed by the request path alone, and written before each parser request is made.
     */
    private final Map<String, String> answers = new HashMap<String, String>();
    private APPData appData;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which serve and the returned URLs read back
        // from the server address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = answers.get(ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // The Robolectric application object is the app's APPData, and it is handed to the parsers
        // so their results can be read back through it.
        appData = (APPData) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Serves json (single quotes for double) at path and returns its address. */
    private String serve(String path, String json) {
        // Swapping quotes lets the JSON be written without escapes inside Java strings, so values
        // here cannot contain a single quote.
        answers.put(path, json.replace('\'', '"'));
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void config(String json) throws Exception {
        new ConfigParser(serve("/config", json), appData, appData).parse();
    }

    @Test
    public void configParserSetsEndpointsAndTheOptionalServiceBlocks() throws Exception {
        // ylex gets all three optional blocks, yle-puhe gets an empty block, and an id with no
        // matching station must not break parsing.
        config("{" + API + ",'useSpring':true,'springAppName':'a-{stationName}','springPrefix':'p.'},"
                + "'services':{'ylex':{'shoutbox':{'service':'x','apikey':'k'},'feedback':{'service':'fx'},"
                + "'songinfo':false},'yle-puhe':{},'no-such-radio':{'songinfo':false}}}");

        assertEquals("S", Config.getServicesUrl());
        assertEquals("M", Config.getMediaUrl());
        assertEquals("IFI", Config.getAppInfoUrl(APPData.LANGUAGE_FINNISH));
        assertEquals("ISV", Config.getAppInfoUrl(APPData.LANGUAGE_SWEDISH));
        assertTrue(Config.isSpringEnabled());
        assertEquals("p.", Config.getSpringPrefix());
        RegionalStation ylex = appData.findStation("ylex");
        // The $SERVICE placeholder in the feedback post URL is replaced by the station's feedback
        // service, so 'F/$SERVICE' with 'fx' gives 'F/fx'.
        assertEquals("F/fx", ylex.getFeedbackInfo().getPostUrl());
        assertTrue(ylex.getShoutboxInfo() != null);
        assertFalse(ylex.isSongInfoEnabled());
        RegionalStation puhe = appData.findStation("yle-puhe");
        // An empty service block leaves shoutbox and feedback null and song info on, so each block
        // is optional and song info defaults to enabled.
        assertNull(puhe.getShoutboxInfo());
        assertNull(puhe.getFeedbackInfo());
        assertTrue(puhe.isSongInfoEnabled());
    }

    @Test
    public void configParserDefaultsSpringAndSkipsABrokenApiConfig() throws Exception {
        // With no Spring keys in apiConfig, Spring is disabled and the app name becomes an empty
        // string rather than null.
        config("{" + API.replace("'S'", "'S2'") + "},'services':{}}");
        assertEquals("S2", Config.getServicesUrl());
        assertFalse(Config.isSpringEnabled());
        assertEquals("", Config.getSpringAppName());

        // no comscore block: nothing is set, not even the services
        config("{" + API.replaceAll(",'comscore'.*", "")
                + "},'services':{'ylex':{'songinfo':false}}}");
        // 'S2' from the previous call survives, so a rejected config leaves the earlier values in
        // place instead of clearing them.
        assertEquals("S2", Config.getServicesUrl());
        assertTrue(appData.findStation("ylex").isSongInfoEnabled());
    }

    /**
     * Builds one interaction object with only a Finnish title, the shape used for social links,
     * the program guide and the homepage.
     */
    private static String interaction(String type, String title, String provider, String url) {
        return "{'type':'" + type + "','title':{'fi':'" + title + "'},'serviceProvider':'" + provider
                + "','url':'" + url + "'}";
    }

    @Test
    public void servicesParserKeepsKnownServicesAndClassifiesInteractions() throws Exception {
        // Config is parsed first so the app info URLs used for the appended info pages are set.
        config("{" + API + "},'services':{}}");
        String url = serve("/services", "{'data':["
                + "{'id':'ylex','type':'RadioChannel','language':['fi'],'title':{'fi':'Radio X'},"
                + "'shortTitle':{'fi':'X'},'displayOrder':2,"
                + "'outlet':[{'type':'Broadcast'},{'type':'Webcast','media':{'id':'10-1','type':'AudioObject'}}],"
                + "'hasVersion':[{'type':'TVChannel','title':{'fi':'Studio'},"
                + "'outlet':[{'type':'Webcast','media':{'id':'20-1','type':'VideoObject'}}]}],"
                + "'interaction':[" + interaction("WebPage", "F", "facebook", "http://f") + ","
                + interaction("NativeAppURL", "I", "instagram", "http://i") + ","
                + interaction("WebPage", "Y", "youtube", "http://y") + ","
                + interaction("WebPage", "S", "snapchat", "http://s") + ","
                + interaction("WebPage", "T", "twitter", "http://t") + ","
                + interaction("WebPage", "B", "blog", "http://b") + ","
                + interaction("Email", "E", "mail", "mailto:e") + ","
                + interaction("WebPage", "N", "twitter", "") + "],"
                + "'programGuide':[" + interaction("WebPage", "G", "yle", "http://g") + ","
                + interaction("WebPage", "G2", "yle", "http://g2") + "],"
                + "'homepage':" + interaction("WebPage", "H", "yle", "http://h") + "},"
                + "{'id':'radio-vega-aboland','type':'WebcastService','language':['sv'],"
                + "'title':{'fi':'Vega Turunmaa','sv':'Vega Åboland'},'active':false,"
                + "'replacedBy':['radio-vega-vastnyland']},"
                + "{'id':'no-such-radio','type':'RadioChannel','title':{'fi':'U'}},"
                + "{'id':'yle-puhe','type':'TVChannel','title':{'fi':'P'}},"
                + "{'id':'yle-klassinen','type':'RadioChannel','title':{'fi':''}},"
                + "{'id':'yle-x3m','title':{'fi':'X3M'}}]}");

        // The count of 2 matches the two entries whose fields get set. The wrong type, the empty
        // title and the missing type in the last entries leave those stations unset.
        assertEquals(2, new ServicesParser(url, appData, appData).parse());

        RegionalStation ylex = appData.findStation("ylex");
        assertEquals("Radio X", ylex.getTitle());
        assertEquals("X", ylex.getShortTitle());
        assertEquals(APPData.LANGUAGE_FINNISH, ylex.getLanguage());
        // The media id comes from the Webcast outlet's media, and the Broadcast outlet without
        // media is passed over. The studio id comes from the TV version's outlet.
        assertEquals("10-1", ylex.getMediaId());
        assertEquals("20-1", ylex.getStudioMediaId());
        assertEquals(2, ylex.getDisplayOrder());
        List<Type> types = new ArrayList<Type>();
        for (StationInteraction i : ylex.getInteractions()) {
            types.add(i.getType());
        }
        // The five social entries map to their provider types in input order, and the blog page
        // becomes INFOPAGE. The email entry and the entry with an empty URL are dropped. Then come
        // the first program guide, the homepage and an appended info page, nine in all.
        assertEquals(java.util.Arrays.asList(Type.FACEBOOK, Type.INSTAGRAM, Type.YOUTUBE, Type.SNAPCHAT,
                Type.TWITTER, Type.INFOPAGE, Type.PROGRAMGUIDE, Type.HOMEPAGE, Type.INFOPAGE), types);
        // Of two program guide entries only the first is kept.
        assertEquals("http://g", ylex.getInteraction(Type.PROGRAMGUIDE).getURL());
        // Index 8 is the appended info page, carrying the Finnish app info URL because the
        // station's language is Finnish.
        assertEquals("IFI", ylex.getInteractions().get(8).getURL());

        RegionalStation aboland = appData.findStation("radio-vega-aboland");
        // The station's language is Swedish, so the Swedish title is chosen over the Finnish one.
        assertEquals("Vega Åboland", aboland.getTitle());
        assertEquals(APPData.LANGUAGE_SWEDISH, aboland.getLanguage());
        assertFalse(aboland.isActive());
        assertEquals("radio-vega-vastnyland", aboland.getReplacedBy());
        // A missing displayOrder defaults to 999999, and no outlet leaves the media id null. Its
        // first interaction is the Swedish app info page.
        assertEquals(999999, aboland.getDisplayOrder());
        assertNull(aboland.getMediaId());
        assertEquals("ISV", aboland.getInteractions().get(0).getURL());

        assertFalse(appData.findStation("yle-puhe").isServiceFieldsSet());
        assertFalse(appData.findStation("yle-klassinen").isServiceFieldsSet());
        assertFalse(appData.findStation("yle-x3m").isServiceFieldsSet());
    }

    /**
     * Parses the playouts at url and returns the stream chosen for the given quality setting.
     */
    private Uri media(String url, int quality) throws Exception {
        return new MediaParser(url, appData).parse(quality);
    }

    @Test
    public void mediaParserPicksByQualityAndDecryptsTheUrl() throws Exception {
        // Stream URLs are served encrypted, so a match on the plain URL proves the parser decrypts
        // them. The 32 kbps entry has no URL at all.
        String url = serve("/playouts", "{'data':["
                + "{'protocol':'HLS','url':'" + StandInApi.encryptUrl("http://s/first") + "','audioBitrateKbps':128},"
                + "{'protocol':'HLS','url':'" + StandInApi.encryptUrl("http://s/low") + "','audioBitrateKbps':64},"
                + "{'protocol':'HLS','url':'" + StandInApi.encryptUrl("http://s/video") + "','audioBitrateKbps':64,"
                + "'videoBitrateKbps':480},"
                + "{'protocol':'HLS','audioBitrateKbps':32},"
                + "{'protocol':'HLS','url':'" + StandInApi.encryptUrl("http://s/high") + "','audioBitrateKbps':192}]}");

        // AUTO takes the first entry in list order. HIGH returns the entry that has a video
        // bitrate, not the 192 kbps audio one. Both LOW settings give the 64 kbps audio entry, so
        // the lower 32 kbps entry without a URL is never chosen.
        assertEquals(Uri.parse("http://s/first"), media(url, APPData.AUDIO_QUALITY_HLS_AUTO));
        assertEquals(Uri.parse("http://s/video"), media(url, APPData.AUDIO_QUALITY_HLS_HIGH));
        assertEquals(Uri.parse("http://s/low"), media(url, APPData.AUDIO_QUALITY_HLS_LOW));
        assertEquals(Uri.parse("http://s/low"), media(url, APPData.AUDIO_QUALITY_RTSP_LOW));
        // An empty data array yields null rather than an exception.
        assertNull(media(serve("/none", "{'data':[]}"), APPData.AUDIO_QUALITY_HLS_AUTO));
    }

    @Test
    public void schedulesAndNowPlayingSkipMalformedEntries() throws Exception {
        // Of three programs only the first survives: one lacks a service and one has an
        // unparseable start time, and both are skipped without failing the parse.
        List<ProgramInfo> programs = new SchedulesParser(serve("/schedules", "{'data':["
                + "{'id':'p1','service':{'id':'ylex'},'content':{'title':{'fi':'Aamu'}},"
                + "'startTime':'2024-03-05T10:00:00+0000','endTime':'2024-03-05T11:00:00+0000'},"
                + "{'id':'p2','content':{'title':{'fi':'No service'}},"
                + "'startTime':'2024-03-05T11:00:00+0000','endTime':'2024-03-05T12:00:00+0000'},"
                + "{'id':'p3','service':{'id':'ylex'},'content':{'title':{'fi':'Bad time'}},"
                + "'startTime':'tomorrow','endTime':'2024-03-05T13:00:00+0000'}]}"), appData).parse();
        assertEquals(1, programs.size());
        assertEquals("Aamu", programs.get(0).title);
        assertEquals("ylex", programs.get(0).station);
        // The day string is year, month and day joined by dashes with leading zeros dropped.
        assertEquals("2024-3-5", programs.get(0).day);

        // Only entries of type NowPlaying with at least one performer are kept, and the first
        // performer is taken. The advert and the performerless song are skipped.
        List<SongInfo> songs = new NowPlayingParser(serve("/nowplaying", "{'data':["
                + "{'type':'NowPlaying','startTime':'2024-03-05T10:00:00+0000','delta':0,"
                + "'content':{'title':{'fi':'Song'},'performer':[{'name':'Band'},{'name':'Other'}]}},"
                + "{'type':'Advert','startTime':'2024-03-05T10:03:00+0000','delta':1,"
                + "'content':{'title':{'fi':'Ad'},'performer':[{'name':'Ad'}]}},"
                + "{'type':'NowPlaying','startTime':'2024-03-05T10:06:00+0000','delta':2,"
                + "'content':{'title':{'fi':'Nobody'},'performer':[]}}]}"), appData).parse();
        assertEquals(1, songs.size());
        assertEquals("Band", songs.get(0).performer);
        assertEquals("Song", songs.get(0).title);
    }
}
