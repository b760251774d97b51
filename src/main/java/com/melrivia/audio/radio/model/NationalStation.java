package com.melrivia.audio.radio.model;

import android.content.Context;

import java.util.ArrayList;

/**
 * A station with regional sub-stations. Adding a sub-station makes this its parent, and removing
 * it clears the link. The current sub-station is the one at the current index, null until one is
 * chosen.
 */
public class NationalStation extends RegionalStation {

    private ArrayList<RegionalStation> subStations = new ArrayList<RegionalStation>();
    private int curentSubStationIndex = -1;

    public NationalStation(Context context, String serviceId) {
        super(context, serviceId);
    }

    public void addSubStation(RegionalStation station) {
        station.setParentStation(this);
        subStations.add(station);
    }

    public void removeSubStation(RegionalStation station) {
        if (subStations.remove(station)) {
            station.setParentStation(null);
        }
    }

    public ArrayList<RegionalStation> getSubStations() {
        return subStations;
    }

    public void setCurentSubStationIndex(int index) {
        curentSubStationIndex = index;
    }

    public RegionalStation getCurrentSubStation() {
        if (curentSubStationIndex >= 0 && curentSubStationIndex < subStations.size()) {
            return subStations.get(curentSubStationIndex);
        }
        return null;
    }
}
