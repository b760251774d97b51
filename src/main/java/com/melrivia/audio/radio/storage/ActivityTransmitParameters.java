/*
 * Defines shared key strings for intent extras, so sending and receiving activities use identical
 * names.
 */
package com.melrivia.audio.radio.storage;

/**
 * Description: Parameters transmitted between activities
 */
public class ActivityTransmitParameters {

	public static final String DEFAULT_TAB="default_tab";
	public static final String STUDIO_URL="studio_url";
	public static final String NATIONAL_STATION_NAME="national_station_name";
	
}
