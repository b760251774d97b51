/*
 * Reads a services JSON document whose "data" array lists services, turns each acceptable entry
 * into an inner Service value with its own Interaction list, and then copies those values onto the
 * matching RegionalStation objects held in APPData. parse works in two passes. The first pass uses
 * handleService, which calls handleInteraction and getMediaIdFromOutlet, to filter and extract
 * every entry. Only after the whole array has been read does updateStation write to any station,
 * so a JSONException that reaches parse's own catch leaves every station untouched. The returned
 * count is the number of stations that were updated.
 */
package com.melrivia.audio.radio.controller;

import android.content.Context;
import android.content.res.Configuration;

import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.model.Config;
import com.melrivia.audio.radio.model.RegionalStation;
import com.melrivia.audio.radio.model.StationInteraction;
import com.melrivia.audio.radio.storage.APPData;
import com.melrivia.audio.radio.utils.DebugLog;
import com.melrivia.audio.radio.utils.StringUtils;
import com.melrivia.audio.radio.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicesParser extends JSONRequestParser {

    private static final String TAG = "ServicesParser";

    /**
     * Looked up by service id both when a service is filtered in handleService and again when it
     * is applied in parse.
     */
    APPData appData = null;
    /**
     * Used only in updateStation, to resolve the localized name of the default info page.
     */
    Context context = null;

    /**
     * The only statement that can throw the declared IOException and JSONException is the
     * superclass call, which receives the URL and context; parse later reads the root object
     * through getRootObject.
     */
    public ServicesParser(String requestURL, Context context, APPData appData) throws IOException, JSONException {
        super(requestURL, context);
        this.context = context;
        this.appData = appData;
    }

    /**
     * Returns how many parsed services found a station and were applied to it. It returns 0 when
     * there is no root object or when reading "data" fails. Example: "data" has 5 entries,
     * handleService rejects 1, and 3 of the remaining 4 ids are found in appData, so 3 stations
     * are updated and 3 is returned.
     */
    public int parse() {
        int finalStationsCount = 0;

        JSONObject jsonObj = getRootObject();
        if (jsonObj != null) {
            List<Service> parsedServices = new ArrayList<Service>();
            int skippedServicesCount = 0;

            // A missing "data" array, or an element that is not an object, throws here and returns
            // 0 before any station changes.
            try {
                // *** STEP 1: Extract service info from JSON ***
                JSONArray servicesList = jsonObj.getJSONArray("data");
                DebugLog.d(TAG, "Handling services (" + servicesList.length() + ")..");

                for (int s = 0; s < servicesList.length(); s++) {
                    JSONObject serviceObj = servicesList.getJSONObject(s);
                    // The empty default keeps the skip log working for entries without an id;
                    // handleService itself uses getString and rejects such entries.
                    String serviceId = serviceObj.optString("id", "");

                    // Handle service..
                    Service parsedService = handleService(serviceObj);
                    if (parsedService != null) {
                        parsedServices.add(parsedService);
                    } else {
                        DebugLog.d(TAG, "  - Service #" + s + " skipped: id=\"" + serviceId + "\"");
                        skippedServicesCount++;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return finalStationsCount;
            }

            // *** STEP 2: Match services to regional stations and update stations ***
            DebugLog.d(TAG, "Services: accepted=" + parsedServices.size() + " / skipped=" + skippedServicesCount);
            finalStationsCount = 0;
            for (int i = 0; i < parsedServices.size(); i++) {
                Service parsedService = parsedServices.get(i);

                DebugLog.d(TAG, "  - Service #" + i + " (" + parsedService.getId() + "): \"" + parsedService.getTitle() + "\"");

                // Find regional station from the stations list..
                RegionalStation findStation = appData.findStation(parsedService.getId());
                // handleService only accepts ids that appData already knows, so this second lookup
                // normally finds the same station it found there.
                if (findStation != null) {

                    updateStation(findStation, parsedService);

                    finalStationsCount++;
                } else {
                    DebugLog.d(TAG, "    Service skipped: station not found: " + parsedService.getId());
                }
            }
        }

        return finalStationsCount;
    }

    /**
     * Maps a parsed Service onto a station. Only the language "sv" becomes Swedish; every other
     * value, including the default "fi", becomes Finnish. The interactions are appended in list
     * order, and one extra info page interaction is appended last.
     */
    private void updateStation(RegionalStation station, Service service) {
        // Language field.
        int stationLanguage = APPData.LANGUAGE_FINNISH;
        if (service.getLanguage().equals("sv")) {
            stationLanguage = APPData.LANGUAGE_SWEDISH;
        }

        // shortTitle, the media id and the studio camera media id may each be null at this point,
        // because handleService accepts services without them.
        station.setServiceFields(service.getTitle(), service.getShortTitle(), stationLanguage, service.getMediaId(), service.getStudioCameraMediaId(), service.getDisplayOrder(),
            service.isActive, service.replacedBy
        );

        // Add interactions to the station..
        for (int j = 0; j < service.getInteractions().size(); j++) {
            Interaction serviceInteraction = service.getInteractions().get(j);
            StationInteraction stationInteraction = null;
            // handleInteraction only admits these two types, so the skip branch below only logs if
            // a list was built some other way.
            if (serviceInteraction.getType().equals("WebPage") || "NativeAppURL".equals(serviceInteraction.getType())) {
                // Program guide and homepage interactions keep the local type given by
                // handleService. Those from the general "interaction" array carry UNKNOWN and are
                // classified by a case-sensitive substring check on the provider, where the first
                // match wins. For example, the provider "facebook" gives FACEBOOK, while
                // "Facebook" or "example" falls through to INFOPAGE.
                if (serviceInteraction.getLocalType() == StationInteraction.Type.PROGRAMGUIDE || serviceInteraction.getLocalType() == StationInteraction.Type.HOMEPAGE) {
                    stationInteraction = new StationInteraction(serviceInteraction.getLocalType(), serviceInteraction.getTitle(), serviceInteraction.getUrl());
                } else {
                    if (serviceInteraction.getProvider().contains("facebook")) {
                        stationInteraction = new StationInteraction(StationInteraction.Type.FACEBOOK, serviceInteraction.getTitle(), serviceInteraction.getUrl());
                    } else if (serviceInteraction.getProvider().contains("instagram")) {
                        stationInteraction = new StationInteraction(StationInteraction.Type.INSTAGRAM, serviceInteraction.getTitle(), serviceInteraction.getUrl());
                    } else if (serviceInteraction.getProvider().contains("youtube")) {
                        stationInteraction = new StationInteraction(StationInteraction.Type.YOUTUBE, serviceInteraction.getTitle(), serviceInteraction.getUrl());
                    } else if (serviceInteraction.getProvider().contains("snapchat")) {
                        stationInteraction = new StationInteraction(StationInteraction.Type.SNAPCHAT, serviceInteraction.getTitle(), serviceInteraction.getUrl());
                    } else if (serviceInteraction.getProvider().contains("twitter")) {
                        stationInteraction = new StationInteraction(StationInteraction.Type.TWITTER, serviceInteraction.getTitle(), serviceInteraction.getUrl());
                    } else {
                        stationInteraction = new StationInteraction(StationInteraction.Type.INFOPAGE, serviceInteraction.getTitle(), serviceInteraction.getUrl());
                    }
                }
            } else {
                DebugLog.d(TAG, "Skipping interaction: type=" + serviceInteraction.getType() + ", name=" + serviceInteraction.getTitle());
            }

            if (stationInteraction != null) {
                station.addInteraction(stationInteraction);
            }
        }

        // Add default info page interaction, named in the station's language.
        Configuration stationConfig = new Configuration(context.getResources().getConfiguration());
        stationConfig.setLocale(new Locale(context.getResources().getStringArray(R.array.support_language_string)[station.getLanguage()]));
        String infoName = context.createConfigurationContext(stationConfig).getString(R.string.more_item_info);
        StationInteraction infoInteraction = new StationInteraction(StationInteraction.Type.INFOPAGE, infoName, Config.getAppInfoUrl(station.getLanguage()));
        station.addInteraction(infoInteraction);
    }

    /**
     * Returns null when the service is skipped. That happens when "id" or "type" is missing (the
     * JSONException is caught), when the id is not known to appData, when the localized title is
     * empty, or when the type is neither RadioChannel nor WebcastService. A service with no audio
     * media, no studio camera media and no interactions is still accepted.
     */
    private Service handleService(JSONObject serviceObj) {
        Service result = null;

        try {
            String serviceId = serviceObj.getString("id");

            // Check whether the service is listed in our stations config..
            RegionalStation stationLinked = appData.findStation(serviceId);
            if (stationLinked == null) {
                DebugLog.d(TAG, "  Service skipped: id not listed in config: " + serviceId);
                return result;
            }

            // The first listed language wins. For example, ["sv","fi"] gives "sv", while a missing
            // or empty list keeps "fi". This value then selects the localized title, the short
            // title and the interaction titles.
            String serviceLanguage = "fi";
            if (serviceObj.has("language")) {
                JSONArray languagesList = serviceObj.getJSONArray("language");
                if (languagesList.length() > 0) {
                    serviceLanguage = languagesList.getString(0);
                }
            }

            String serviceTitle = Utils.getLocalizedStringFrom(serviceObj, "title", serviceLanguage);
            if (serviceTitle.length() == 0) {
                DebugLog.d(TAG, "  Service skipped: no title.");
                return result;
            }

            String shortTitle = Utils.getLocalizedStringFrom(serviceObj, "shortTitle", serviceLanguage);
            // An empty short title is stored as null rather than as an empty string.
            if (StringUtils.isEmpty(shortTitle)) {
                shortTitle = null;
            }


            // The title is checked before the type, so an entry with no title is logged as
            // untitled even when its type is also wrong.
            String serviceType = serviceObj.getString("type");
            if (!serviceType.equals("RadioChannel") && !serviceType.equals("WebcastService")) {
                DebugLog.d(TAG, "  Service skipped: wrong type: \"" + serviceType + "\"");
                return result;
            }

            String parentId = null;
            String audioMediaId = null;

            // Service outlet has media data.
            JSONArray outletsList = serviceObj.optJSONArray("outlet");
            // The audio media id comes from the first outlet that getMediaIdFromOutlet accepts as
            // an "AudioObject" webcast. If none qualifies, mediaId stays null.
            if (outletsList != null && outletsList.length() > 0) {
                for (int o = 0; o < outletsList.length(); o++) {
                    JSONObject outletObj = outletsList.getJSONObject(o);

                    // Get media ID from this outlet..
                    audioMediaId = getMediaIdFromOutlet(outletObj, "AudioObject");

                    if (audioMediaId != null) {
                        // Accept the first one.
                        break;
                    }
                }
            }

            // Media ID for studio camera.
            String studioCameraMediaId = null;
            // The studio camera id is searched only in versions of type TVChannel that have a
            // non-empty localized title. Inside each such version, the first outlet yielding a
            // "VideoObject" webcast id is taken.
            JSONArray versionsList = serviceObj.optJSONArray("hasVersion");
            if (versionsList != null && versionsList.length() > 0) {
                for (int v = 0; v < versionsList.length(); v++) {
                    JSONObject versionObj = versionsList.getJSONObject(v);

                    String versionType = versionObj.optString("type");
                    if (!versionType.equals("TVChannel")) {
                        DebugLog.d(TAG, "  Version skipped: wrong type \"" + versionType + "\"");
                        continue;
                    }

                    String versionTitle = Utils.getLocalizedStringFrom(versionObj, "title", serviceLanguage);
                    if (versionTitle.length() == 0) {
                        DebugLog.d(TAG, "  Version skipped: no title.");
                        continue;
                    }

                    // Extract studio camera stream ID from outlet.
                    JSONArray outletList = versionObj.optJSONArray("outlet");
                    if (outletList != null) {
                        for (int oi = 0; oi < outletList.length(); oi++) {
                            JSONObject outletObj = outletList.getJSONObject(oi);

                            // Check video type.
                            studioCameraMediaId = getMediaIdFromOutlet(outletObj, "VideoObject");
                            if (studioCameraMediaId != null) {
                                DebugLog.d(TAG, "  Got studio camera media ID: " + studioCameraMediaId);
                                break;
                            } else {
                                DebugLog.d(TAG, "No media for version outlet");
                            }
                        }
                    }

                    // Stops at the first version that produced an id, so later TVChannel versions
                    // are ignored.
                    if (studioCameraMediaId != null) {
                        DebugLog.d(TAG, "  Studio camera media accepted: " + studioCameraMediaId);
                        break;
                    }
                }
            }


            // parentId is the id of the first "versionOf" entry. It stays null when the list is
            // absent or empty, or when that entry has no id.
            JSONArray versionOfList = serviceObj.optJSONArray("versionOf");
            if (versionOfList != null && versionOfList.length() > 0) {
                JSONObject parentObj = versionOfList.getJSONObject(0); // Use first.
                parentId = parentObj.optString("id", null);
            }


            // The order here is the order in which updateStation adds the interactions to the
            // station: general interactions first, then at most one program guide, then the
            // homepage.
            List<Interaction> interactionsList = new ArrayList<Interaction>();

            // Other interactions.
            JSONArray servicesInteractionList = serviceObj.optJSONArray("interaction");
            if (servicesInteractionList != null && servicesInteractionList.length() > 0) {
                for (int i = 0; i < servicesInteractionList.length(); i++) {
                    JSONObject interactionObj = servicesInteractionList.getJSONObject(i);
                    // UNKNOWN leaves the classification to updateStation, which then decides by
                    // provider.
                    Interaction interaction = handleInteraction(interactionObj, StationInteraction.Type.UNKNOWN, serviceLanguage);
                    if (interaction != null) {
                        interactionsList.add(interaction);
                    }
                }
            }

            // EPG interaction (only the first valid one is accepted).
            JSONArray interactionsEPGList = serviceObj.optJSONArray("programGuide");
            if (interactionsEPGList != null && interactionsEPGList.length() > 0) {
                for (int i = 0; i < interactionsEPGList.length(); i++) {
                    JSONObject epgObj = interactionsEPGList.getJSONObject(i);
                    // Invalid program guide entries are passed over until one is accepted.
                    Interaction epgInteraction = handleInteraction(epgObj, StationInteraction.Type.PROGRAMGUIDE, serviceLanguage);
                    if (epgInteraction != null) {
                        interactionsList.add(epgInteraction);
                        break;
                    }
                }
            }

            // Homepage interaction.
            JSONObject homepageObj = serviceObj.optJSONObject("homepage");
            if (homepageObj != null) {
                // A homepage must meet the same rules as any interaction, including a non-empty
                // serviceProvider, or it is dropped.
                Interaction homepageInteraction = handleInteraction(homepageObj, StationInteraction.Type.HOMEPAGE, serviceLanguage);
                if (homepageInteraction != null) {
                    interactionsList.add(homepageInteraction);
                }
            }


            // A missing displayOrder falls back to the large value 999999. A missing "active"
            // counts as active.
            int displayOrder = serviceObj.optInt("displayOrder", 999999);

            // isActive.
            boolean isActive = serviceObj.optBoolean("active", true);

            // replacedBy
            String replacedBy = null;
            // Only the first "replacedBy" entry is kept. It is null when the list is absent or
            // empty.
            JSONArray replacedByList = serviceObj.optJSONArray("replacedBy");
            if (replacedByList != null && replacedByList.length() > 0) {
                replacedBy = replacedByList.getString(0);
            }

            // The constructor takes interactions before isActive and replacedBy, which is not the
            // order the fields are declared in.
            result = new Service(serviceId, parentId, serviceTitle, shortTitle, serviceLanguage, audioMediaId, studioCameraMediaId, displayOrder, interactionsList, isActive, replacedBy);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns null unless the type is WebPage or NativeAppURL and the localized title,
     * serviceProvider and url are all non-empty. localType is stored unchanged, so the caller
     * decides between UNKNOWN, PROGRAMGUIDE and HOMEPAGE.
     */
    private Interaction handleInteraction(JSONObject interactionObj, StationInteraction.Type localType, String serviceLanguage) {
        Interaction result = null;

        String interactionType = interactionObj.optString("type", "");
        if (!interactionType.equals("WebPage") && !"NativeAppURL".equals(interactionType)) {
            DebugLog.d(TAG, "  Interaction skipped: wrong type: " + interactionType);
            return result;
        }

        String interactionTitle = Utils.getLocalizedStringFrom(interactionObj, "title", serviceLanguage);
        if (interactionTitle == null || interactionTitle.length() == 0) {
            DebugLog.d(TAG, "  Interaction skipped: no title");
            return result;
        }

        String interactionProvider = interactionObj.optString("serviceProvider", "");
        if (interactionProvider == null || interactionProvider.length() == 0) {
            DebugLog.d(TAG, "  Interaction skipped: no provider");
            return result;
        }

        String interactionUrl = interactionObj.optString("url", "");
        if (interactionUrl == null || interactionUrl.length() == 0) {
            DebugLog.d(TAG, "  Interaction skipped: no url");
            return result;
        }

        result = new Interaction(interactionType, interactionTitle, interactionProvider, interactionUrl, localType);

        return result;
    }


    // Helper: get media ID from a "Webcast" outlet JSON-object whose media matches the given type
    private String getMediaIdFromOutlet(JSONObject outletObj, String mediaType) {
        // Returns the media id only when three things hold: the outlet type is "Webcast", the
        // "media" object has a non-empty id, and that object's type equals mediaType. For example,
        // a Webcast outlet whose media type is "VideoObject" gives null when "AudioObject" is
        // requested, so one outlet list can be searched separately for audio and for video.
        String result = null;

        String outletType = outletObj.optString("type", "");
        if (!outletType.equals("Webcast")) {
            DebugLog.d(TAG, "  Outlet skipped: wrong type: \"" + outletType + "\"");
            return result;
        }

        // Outlet has media data, a webcast stream entity contains "media" node which
        // again contains an "id" field. This is the media ID we are looking for.
        JSONObject mediaObj = outletObj.optJSONObject("media");
        if (mediaObj == null || mediaObj.optString("id").length() == 0) {
            DebugLog.d(TAG, "  Outlet skipped: no media.");
            return result;
        }

        String mediaId = mediaObj.optString("id");

        String mediaObjectType = mediaObj.optString("type", "");
        if (!mediaObjectType.equals(mediaType)) {
            DebugLog.d(TAG, "  Outlet skipped: wrong media type: \"" + mediaType + "\"");
            return result;
        }

        result = mediaId;

        return result;
    }


    /**
     * Holds the fields extracted by handleService. The interactions list is stored by reference,
     * not copied. Being a non-static inner class, each instance also holds a reference to the
     * parser that created it.
     */
    public class Service {
        public final String id;
        public final String parentId;
        public final String title;
        public final String shortTitle;
        public final String language;
        public final String mediaId;
        public final String studioCameraMediaId;
        public final int displayOrder;
        public final boolean isActive;
        public final String replacedBy;
        public final List<Interaction> interactions;

        public Service(String id, String parentId, String title, String shortTitle, String language, String mediaId, String studioCameraMediaId, int displayOrder, List<Interaction> interactions, boolean isActive, String replacedBy) {
            this.id = id;
            this.parentId = parentId;
            this.title = title;
            this.shortTitle = shortTitle;
            this.language = language;
            this.mediaId = mediaId;
            this.studioCameraMediaId = studioCameraMediaId;
            this.displayOrder = displayOrder;
            this.interactions = interactions;
            this.isActive = isActive;
            this.replacedBy = replacedBy;
        }

        public String getId() {
            return id;
        }

        public String getParentId() {
            return parentId;
        }

        public String getTitle() {
            return title;
        }

        public String getLanguage() {
            return language;
        }

        public String getMediaId() {
            return mediaId;
        }

        public String getStudioCameraMediaId() {
            return studioCameraMediaId;
        }

        public int getDisplayOrder() {
            return displayOrder;
        }

        public List<Interaction> getInteractions() {
            return interactions;
        }

        public String getShortTitle() {
            return shortTitle;
        }
    }

    /**
     * type keeps the raw JSON type (WebPage or NativeAppURL), and localType records which part of
     * the service the entry came from. updateStation uses both, together with provider, to choose
     * the station interaction type.
     */
    public class Interaction {
        public final String type;
        public final String title;
        public final String provider;
        public final String url;
        public final StationInteraction.Type localType;

        public Interaction(String type, String title, String provider, String url, StationInteraction.Type localType) {
            this.type = type;
            this.title = title;
            this.provider = provider;
            this.url = url;
            this.localType = localType;
        }

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getProvider() {
            return provider;
        }

        public String getUrl() {
            return url;
        }

        public StationInteraction.Type getLocalType() {
            return localType;
        }
    }
}
