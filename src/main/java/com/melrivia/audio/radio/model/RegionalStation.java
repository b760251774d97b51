/*
 * Models one station as a fixed identity, its service id and the style made from it, plus three
 * groups of fields that are filled later. Each group has its own setter, which overwrites the
 * whole group at once. Until setServiceFields runs, title and ids are null, language and
 * displayOrder are 0, and active stays true. Interactions accumulate through addInteraction and
 * are looked up by type.
 */
package com.melrivia.audio.radio.model;

import android.content.Context;

import java.util.ArrayList;

/**
 * One station of the catalogue. APPData builds it from its service id, which also picks its
 * StationStyle; ServicesParser, ConfigParser and PreLoader then fill in the service, config and
 * comScore fields.
 */
public class RegionalStation implements Cloneable {

    private final String serviceId;
    private final StationStyle style;
    private NationalStation parentStation;

    // Service fields (ServicesParser).
    private boolean serviceFieldsSet = false;
    private String title;
    private String shortTitle;
    private int language;
    private String mediaId;
    private String studioMediaId;
    private int displayOrder;
    /**
     * Stays true while setServiceFields has not run, so a station built from its id counts as
     * active until the service data says otherwise.
     */
    private boolean active = true;
    private String replacedBy;
    private ArrayList<StationInteraction> interactions = new ArrayList<StationInteraction>();

    // Config fields (ConfigParser).
    private ShoutboxInfo shoutboxInfo;
    private FeedbackInfo feedbackInfo;
    /**
     * Also true by default, so song info is enabled until setConfigFields passes false.
     */
    private boolean songInfoEnabled = true;

    // comScore fields (PreLoader).
    private String comScoreName;

    public RegionalStation(Context context, String serviceId) {
        this.serviceId = serviceId;
        // The style depends only on the service id, so it stays fixed for the station's life.
        this.style = StationStyle.createStyle(context, serviceId);
    }

    public void setServiceFields(String title, String shortTitle, int language, String mediaId,
            String studioMediaId, int displayOrder, boolean active, String replacedBy) {
        this.title = title;
        this.shortTitle = shortTitle;
        this.language = language;
        this.mediaId = mediaId;
        this.studioMediaId = studioMediaId;
        this.displayOrder = displayOrder;
        this.active = active;
        this.replacedBy = replacedBy;
        // Set last and never cleared in this class; it lets callers tell a station named by the
        // services data from one built only from its id.
        serviceFieldsSet = true;
    }

    public void setConfigFields(ShoutboxInfo shoutboxInfo, FeedbackInfo feedbackInfo, boolean songInfoEnabled) {
        this.shoutboxInfo = shoutboxInfo;
        this.feedbackInfo = feedbackInfo;
        this.songInfoEnabled = songInfoEnabled;
    }

    public void setComscoreFields(String comScoreName) {
        this.comScoreName = comScoreName;
    }

    public void addInteraction(StationInteraction interaction) {
        interactions.add(interaction);
    }

    /**
     * The first interaction of the given type, or null.
     */
    public StationInteraction getInteraction(StationInteraction.Type type) {
        // Scans in insertion order, so when two interactions share a type, the one added first is
        // returned.
        for (StationInteraction interaction : interactions) {
            if (interaction.getType() == type) {
                return interaction;
            }
        }
        return null;
    }

    public ArrayList<StationInteraction> getInteractions() {
        return interactions;
    }

    /**
     * A shallow copy: the copy shares the style, interactions and parent with this station.
     */
    @Override
    public Object clone() {
        try {
            // Because the list is shared, addInteraction on the copy also adds to the original.
            // Setters that replace a field change only the copy.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public String getServiceId() {
        return serviceId;
    }

    public StationStyle getStyle() {
        return style;
    }

    public NationalStation getParentStation() {
        return parentStation;
    }

    /**
     * Package-private. NationalStation calls it when adding or removing a sub-station, which keeps
     * this link matched to its list.
     */
    void setParentStation(NationalStation parentStation) {
        this.parentStation = parentStation;
    }

    public boolean isServiceFieldsSet() {
        return serviceFieldsSet;
    }

    public String getTitle() {
        return title;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    /**
     * APPData.LANGUAGE_FINNISH or APPData.LANGUAGE_SWEDISH.
     */
    public int getLanguage() {
        return language;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getStudioMediaId() {
        return studioMediaId;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public boolean isActive() {
        return active;
    }

    public String getReplacedBy() {
        return replacedBy;
    }

    public ShoutboxInfo getShoutboxInfo() {
        return shoutboxInfo;
    }

    public FeedbackInfo getFeedbackInfo() {
        return feedbackInfo;
    }

    public boolean isSongInfoEnabled() {
        return songInfoEnabled;
    }

    public String getComScoreName() {
        return comScoreName;
    }
}
