/*
 * Acts as the application object and as a process-wide store. onCreate opens the database, reads
 * the audio quality and language ids from resource arrays, and builds the station tree. addStation
 * fills three indexes: topStations keeps the list order, topStationsMap holds only top-level
 * stations, and allStationsMap also holds each national station's substations. filterServices
 * drops unusable stations, and sortServices orders them and rebuilds the display-order map.
 * initAppDefaultData sets defaults separately, and static fields hold the playing station and
 * current activity.
 */
package com.melrivia.audio.radio.storage;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.db.DBHelper;
import com.melrivia.audio.radio.model.Config;
import com.melrivia.audio.radio.model.FavoriteAndDisplayedOrderPair;
import com.melrivia.audio.radio.model.NationalStation;
import com.melrivia.audio.radio.model.RegionalStation;
import com.melrivia.audio.radio.utils.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class APPData extends Application{
    public static final String TAG = "APPData";

    /**
     * Set in onCreate; getInstance returns null until the application has been created.
     */
    private static APPData instance;

    /**
     * Holds the order addStation received the stations in until sortServices reorders them by
     * display order.
     */
    private ArrayList<RegionalStation> topStations;
    private Map<String, RegionalStation> topStationsMap;
    /**
     * Keyed by service id and covers substations too, so findStation reaches every level of the
     * tree.
     */
    private Map<String, RegionalStation> allStationsMap;

    /**
     * Created only by filterServices, so findInactiveStation needs that call to have run first.
     */
    private Map<String, RegionalStation> inactiveStationsMap;

    /**
     * Rebuilt from scratch by sortServices, keyed by service id, for top-level stations and
     * substations alike.
     */
    private Map<String, FavoriteAndDisplayedOrderPair> channelsNameAndDisplayOrderMap;

    /**
     * Reset to true on every onCreate; other classes read and clear it through the static
     * accessors.
     */
    private static boolean splashOpenedWhenLunchApp = true;

    /**
     * Set together with the static homeStation by setHomeCurrentPlayingStation, so instance and
     * static readers see the same station.
     */
    private RegionalStation homeCurrentPlayingStation;
    private static RegionalStation homeStation;

    /**
     * Opened for writing in onCreate and closed in onTerminate.
     */
    private static DBHelper db;
    public static DBHelper getDb() {
        return db;
    }

    public static Context getInstance() {
    	return instance;
    }

    @Override
	public void onCreate() {
		DebugLog.d(TAG, "onCreate() ==>");
		instance = this;
		splashOpenedWhenLunchApp = true;
        db = new DBHelper(instance);
        db.openWrite();

        // The array's position fixes each meaning: index 0 HLS auto, 1 HLS low, 2 HLS high, 3 RTSP
        // low; an array shorter than four entries throws ArrayIndexOutOfBoundsException.
        int[] support_audio_quality = getResources().getIntArray(R.array.support_audio_quality);
        AUDIO_QUALITY_HLS_AUTO = support_audio_quality[0];
        AUDIO_QUALITY_HLS_LOW = support_audio_quality[1];
        AUDIO_QUALITY_HLS_HIGH = support_audio_quality[2];
        AUDIO_QUALITY_RTSP_LOW = support_audio_quality[3];

        // Index 0 gives the Finnish id and index 1 the Swedish id.
        int[] support_language_index = getResources().getIntArray(R.array.support_language_index);
        LANGUAGE_FINNISH = support_language_index[0];
        LANGUAGE_SWEDISH = support_language_index[1];

		DebugLog.d(TAG, "Initializing stations..");
        initStations(this);
        super.onCreate();
		DebugLog.d(TAG, "<== onCreate()");
	}
	
	@Override
	public void onTerminate() {
        // The database is closed before the station indexes are cleared.
        db.close();
        resetStations();
	    super.onTerminate();
	}

    public static boolean isSplashOpenedWhenLunchApp() {
        return splashOpenedWhenLunchApp;
    }

    public static void setSplashOpenedWhenLunchApp(boolean splashOpenedWhenLunchApp) {
        APPData.splashOpenedWhenLunchApp = splashOpenedWhenLunchApp;
    }


    public ArrayList<RegionalStation> getTopStations() {
        return topStations;
    }

    /**
     * Ids are collected first and removed after the loop, because removing from allStationsMap
     * while iterating its values would throw ConcurrentModificationException. A station is dropped
     * if its service fields are unset or it is not active. Only dropped stations whose fields are
     * set are kept for findInactiveStation.
     */
    public void filterServices() {
        ArrayList<String> tbr = new ArrayList<String>();
        // Replaced on every call, so it holds only the stations found inactive by the latest pass.
        inactiveStationsMap = new HashMap<String, RegionalStation>();
        for (final RegionalStation station : allStationsMap.values()) {
            if (!station.isServiceFieldsSet() ||
                    !station.isActive()) {
                if (station.isServiceFieldsSet()) {
                    inactiveStationsMap.put(station.getServiceId(), station);
                }
                tbr.add(station.getServiceId());
            }
        }
        for (int i = 0; i < tbr.size(); i++) {
            // removeStation also detaches a substation from its parent, so a filtered regional
            // station leaves its national station's list as well.
            removeStation(tbr.get(i));
        }
    }

    /**
     * Sorts by ascending display order, so orders 3, 1, 2 become 1, 2, 3. The subtraction gives
     * the right sign only while the difference of two orders fits in an int.
     */
    public void sortServices() {
        Comparator<RegionalStation>  orderComp = new Comparator<RegionalStation>() {
            public int compare(RegionalStation s1, RegionalStation s2) {
                return s1.getDisplayOrder() - s2.getDisplayOrder();
            }
        };
        // Collections.sort is stable, so stations with equal display order keep their previous
        // relative order.
        Collections.sort(topStations, orderComp);
        // Cleared first so that stations removed since the last sort leave no stale entries.
        channelsNameAndDisplayOrderMap.clear();
        for (int i = 0; i < topStations.size(); i++) {
            RegionalStation station = topStations.get(i);
            int order = station.getDisplayOrder();
            channelsNameAndDisplayOrderMap.put(
                    station.getServiceId(),
                    new FavoriteAndDisplayedOrderPair(station.getServiceId(), order));

            if (station instanceof NationalStation) {
                NationalStation nationalStation = (NationalStation) station;
                // Each national station's substations are sorted with the same rule and get their
                // own map entries under their own service ids.
                Collections.sort(nationalStation.getSubStations(), orderComp);
                for (int j = 0; j < nationalStation.getSubStations().size(); j++) {
                    RegionalStation subStation = nationalStation.getSubStations().get(j);
                    int subOrder = subStation.getDisplayOrder();
                    channelsNameAndDisplayOrderMap.put(
                            subStation.getServiceId(),
                            new FavoriteAndDisplayedOrderPair(subStation.getServiceId(), subOrder));
                }
            }
        }
    }

    public RegionalStation getHomeCurrentPlayingStation() {
        return homeCurrentPlayingStation;
    }

    /**
     * Also updates the static homeStation, so getHomeStation returns the same station without an
     * APPData reference.
     */
    public void setHomeCurrentPlayingStation(RegionalStation currentStation) {
        this.homeCurrentPlayingStation = currentStation;
        APPData.homeStation = currentStation;
    }

    public static RegionalStation getHomeStation() {
        return APPData.homeStation;
    }

    public RegionalStation findTopStation(String serviceId) {
        return topStationsMap.get(serviceId);
    }

    /**
     * Unlike findTopStation, this also finds substations, since allStationsMap indexes every
     * level.
     */
    public RegionalStation findStation(String serviceId) {
        return allStationsMap.get(serviceId);
    }

    public RegionalStation findInactiveStation(String serviceId) {
        return inactiveStationsMap.get(serviceId);
    }

    /**
     * Returns null for any id that sortServices did not record, including stations removed before
     * the last sort.
     */
    public FavoriteAndDisplayedOrderPair getFavoriteAndDisplayedOrderPair(String favoriteKey) {
        return channelsNameAndDisplayOrderMap.get(favoriteKey);
    }
    
    /**
     * Clears and nulls the three station indexes and the order map; inactiveStationsMap is left as
     * it is. Lookups throw NullPointerException until initStations recreates the collections.
     */
    public void resetStations() {
    	DebugLog.d(TAG, "resetStations() ==>");
        if (topStations != null) {
            topStations.clear();
        }
        topStations = null;

    	if (topStationsMap != null) {
    		topStationsMap.clear();
    	}
    	topStationsMap = null;

    	if (allStationsMap != null) {
            allStationsMap.clear();
        }
        allStationsMap = null;

        if (channelsNameAndDisplayOrderMap != null) {
            channelsNameAndDisplayOrderMap.clear();
        }
        channelsNameAndDisplayOrderMap = null;
    	DebugLog.d(TAG, "<== resetStations()");
    }

    /**
     * Builds a fixed tree of seven top-level stations, two of them national stations with
     * substations. It resets first, so calling it again rebuilds from empty collections instead of
     * adding duplicates.
     */
    public void initStations(Context context) {
    	DebugLog.d(TAG, "initStations() ==>");
        resetStations();
        topStations = new ArrayList<RegionalStation>();
        topStationsMap = new HashMap<String, RegionalStation>();
        allStationsMap = new HashMap<String, RegionalStation>();
        channelsNameAndDisplayOrderMap = new HashMap<String, FavoriteAndDisplayedOrderPair>();

        // All substations are attached before addStation runs, because addStation copies only the
        // substations present at that moment into allStationsMap.
        NationalStation station = new NationalStation(context, "yle-radio-suomi");
        station.addSubStation(new RegionalStation(context, "etela-karjalan-radio"));
        station.addSubStation(new RegionalStation(context, "etela-savon-radio"));
        station.addSubStation(new RegionalStation(context, "kainuun-radio"));
        station.addSubStation(new RegionalStation(context, "kymenlaakson-radio"));
        station.addSubStation(new RegionalStation(context, "lahden-radio"));
        station.addSubStation(new RegionalStation(context, "lapin-radio"));
        station.addSubStation(new RegionalStation(context, "oulu-radio"));
        station.addSubStation(new RegionalStation(context, "pohjanmaan-radio"));
        station.addSubStation(new RegionalStation(context, "pohjois-karjalan-radio"));
        station.addSubStation(new RegionalStation(context, "radio-hame"));
        station.addSubStation(new RegionalStation(context, "radio-ita-uusimaa"));
        station.addSubStation(new RegionalStation(context, "radio-keski-pohjanmaa"));
        station.addSubStation(new RegionalStation(context, "radio-keski-suomi"));
        station.addSubStation(new RegionalStation(context, "radio-perameri"));
        station.addSubStation(new RegionalStation(context, "radio-savo"));
        station.addSubStation(new RegionalStation(context, "satakunnan-radio"));
        station.addSubStation(new RegionalStation(context, "tampereen-radio"));
        station.addSubStation(new RegionalStation(context, "turun-radio"));
        station.addSubStation(new RegionalStation(context, "ylen-aikainen"));
        station.addSubStation(new RegionalStation(context, "ylen-lantinen"));
        station.addSubStation(new RegionalStation(context, "yle-sami-radio"));
        ArrayList<String> newChannelList = new ArrayList<String>(Arrays.asList(
                "yle-radio-suomi-helsinki",
                "yle-radio-suomi-hameenlinna",
                "yle-radio-suomi-joensuu",
                "yle-radio-suomi-jyvaskyla",
                "yle-radio-suomi-kajaani",
                "yle-radio-suomi-kemi",
                "yle-radio-suomi-kokkola",
                "yle-radio-suomi-kotka",
                "yle-radio-suomi-kuopio",
                "yle-radio-suomi-lahti",
                "yle-radio-suomi-lappeenranta",
                "yle-radio-suomi-mikkeli",
                "yle-radio-suomi-oulu",
                "yle-radio-suomi-pori",
                "yle-radio-suomi-rovaniemi",
                "yle-radio-suomi-pohjanmaa",
                "yle-radio-suomi-tampere",
                "yle-radio-suomi-turku"
        ));

        for (String newChannel: newChannelList) {
            station.addSubStation(new RegionalStation(context, newChannel));
        }
        NationalStation station2 = new NationalStation(context, "yle-radio-vega");
        station2.addSubStation(new RegionalStation(context, "radio-vega-osterbotten"));
        station2.addSubStation(new RegionalStation(context, "radio-vega-aboland"));
        station2.addSubStation(new RegionalStation(context, "radio-vega-vastnyland"));
        station2.addSubStation(new RegionalStation(context, "radio-vega-huvudstadsregionen"));
        station2.addSubStation(new RegionalStation(context, "radio-vega-ostnyland"));

        // This call order is the initial topStations order until sortServices reorders it.
        addStation(new RegionalStation(context, "yle-radio-1"));
        addStation(new RegionalStation(context, "ylex"));
        addStation(station);
        addStation(new RegionalStation(context, "yle-puhe"));
        addStation(new RegionalStation(context, "yle-klassinen"));
        addStation(station2);
        addStation(new RegionalStation(context, "yle-x3m"));

        DebugLog.d(TAG, "<== initSations()");
    }

    /**
     * Unknown ids are ignored. For a substation, the topStations and topStationsMap removals find
     * nothing, because only allStationsMap and the parent's list hold it.
     */
    private void removeStation(String serviceId) {
        RegionalStation station = findStation(serviceId);
        if (station != null) {
            topStations.remove(station);
            topStationsMap.remove(serviceId);
            allStationsMap.remove(serviceId);
            // Detaching from the parent keeps the national station's substation list in step with
            // the indexes.
            if (station.getParentStation() != null) {
                station.getParentStation().removeSubStation(station);
            }
        }
    }

    /**
     * A repeated service id overwrites the map entries but appends a second entry to topStations.
     */
    private void addStation(RegionalStation station) {
        DebugLog.d(TAG, "Adding station: " + station.getServiceId());
        String serviceId = station.getServiceId();
        topStationsMap.put(serviceId, station);
        allStationsMap.put(serviceId, station);
        topStations.add(station);

        if (station instanceof NationalStation) {
            DebugLog.d(TAG, "  Adding substations..");
            NationalStation nationalStation = (NationalStation)station;
            for (int i = 0; i < nationalStation.getSubStations().size(); i++) {
                RegionalStation subStation = nationalStation.getSubStations().get(i);
                DebugLog.d(TAG, "  - substation " + i + ": " + subStation.getServiceId() + "..");
                // Substations go only into allStationsMap, never into topStations or
                // topStationsMap.
                allStationsMap.put(subStation.getServiceId(), subStation);
            }
        }
    }

    /**
     * Set by initAppDefaultData, not by onCreate; until it runs they hold false, null or 0.
     */
    public static boolean LOG_ABLE;
    public static String DEFAULT_FAVORITE;

    public static int DEFAULT_LANGUAGE;
    public static int LANGUAGE_FINNISH;
    public static int LANGUAGE_SWEDISH;

    public static int DEFAULT_AUDIO_QUALITY;
    /**
     * Filled from the support_audio_quality array in onCreate.
     */
    public static int AUDIO_QUALITY_HLS_AUTO;
    public static int AUDIO_QUALITY_HLS_LOW;
    public static int AUDIO_QUALITY_HLS_HIGH;
    public static int AUDIO_QUALITY_RTSP_LOW;


    /**
     * Sets built-in defaults first, then overrides LOG_ABLE and DEFAULT_FAVORITE from the
     * app.properties asset. If the asset cannot be opened or read, the built-in values stay in
     * place.
     */
    public static void initAppDefaultData(Context context){
        DebugLog.d(TAG, "initAppDefaultData() ==>");
        LOG_ABLE = true;
        DEFAULT_FAVORITE = "yle-radio-suomi";

        Resources  res = context.getResources();

        DEFAULT_LANGUAGE = res.getInteger(R.integer.finnish);

        // Config.isOldAndroidVersion picks the default quality: RTSP low on older versions, HLS
        // auto otherwise.
        if(Config.isOldAndroidVersion()){
            DEFAULT_AUDIO_QUALITY = res.getInteger(R.integer.audio_quality_rtsp_low);
        }else {
            DEFAULT_AUDIO_QUALITY = res.getInteger(R.integer.audio_quality_hls_auto);
        }

        AssetManager assetManager = res.getAssets();
        try {
            InputStream inputStream = assetManager.open("app.properties");
            Properties properties = new Properties();
            try {
                properties.load(inputStream);
            } finally {
                inputStream.close();
            }
            String log_able = properties.getProperty("log_able");
            // Any value other than true in any letter case, including a missing key, turns logging
            // off even though it defaulted to on above.
            if ("true".equalsIgnoreCase(log_able)) {
                LOG_ABLE = true;
            } else {
                LOG_ABLE = false;
            }

            String default_favorite = properties.getProperty("default_favorite");
            // A missing key sets DEFAULT_FAVORITE to null, replacing the built-in default.
            DEFAULT_FAVORITE = default_favorite;

            DebugLog.d(DebugLog.LOG_TAG_LOCAL_STORAGE, "The properties are now loaded");
            DebugLog.d(DebugLog.LOG_TAG_LOCAL_STORAGE, "properties: " + properties);

        } catch (IOException e) {
            DebugLog.e(DebugLog.LOG_TAG_LOCAL_STORAGE, "Failed to open microlog property file");
            e.printStackTrace();
        }
        DebugLog.d(TAG, "<== initAppDefaultData()");
    }

    public static int getAppDefaultLanguage(){
        return DEFAULT_LANGUAGE;
    }

    public static boolean isLOG_ABLE() {
        return LOG_ABLE;
    }

    public static String getAppDefaultFavorite() {
        return DEFAULT_FAVORITE;
    }

    public static int getAppDefaultAudioQuality(){
        return DEFAULT_AUDIO_QUALITY;
    }

    /**
     * Static holders readable from any class; nothing in this class clears them, so the held
     * activity stays referenced until a setter replaces it.
     */
    private static RegionalStation yleCurrentPlayingStation;
    private static Activity yleCurrentActivity;

    public static RegionalStation getYleCurrentPlayingStation() {
        return yleCurrentPlayingStation;
    }

    public static void setYleCurrentPlayingStation(
			RegionalStation yleCurrentPlayingStation) {
		APPData.yleCurrentPlayingStation = yleCurrentPlayingStation;
	}

	public static Activity getYleCurrentActivity() {
        return yleCurrentActivity;
    }

    public static void setYleCurrentActivity(Activity yleCurrentActivity) {
        APPData.yleCurrentActivity = yleCurrentActivity;
    }
}
