/*
 * Builds comScore page-view labels for the radio app and sends them through the inherited view
 * sender. Every send method starts from getPersistentLabels, which gives a fresh map holding the
 * station's language code and a client string made from device type and app version. It then adds
 * a counter name of the form radio.[COMP].SCREEN.sivu, and for hidden interaction events
 * ns_type=hidden plus a flag label. One shared instance is handed out by getInstance.
 */
package com.melrivia.audio.radio.comscore;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.model.RegionalStation;
import com.melrivia.audio.radio.storage.APPData;
import com.melrivia.audio.radio.utils.DebugLog;

import java.util.HashMap;

public class YLEComScore extends ComScore 
{
	/**
	 * Created by getInstance on first use and reused after that.
	 */
	private static YLEComScore yleComScore;

	public static YLEComScore getInstance() {
		if (yleComScore == null) {
			yleComScore = new YLEComScore();
		}
		return yleComScore;
	}
	
	public static String getLanguageValue(int intlan) {
		// Any language code other than the two recognised ones returns null, which then goes into
		// the yle_language label as a null value.
		String lan = null;
		if (intlan == APPData.LANGUAGE_FINNISH) 
			lan = "fi";
		else if (intlan == APPData.LANGUAGE_SWEDISH) 
			lan = "se";
		return lan;
	}
	
	private String getVersionNameAsValue(Context con) {
		PackageInfo packageInfo;
		try {
		    packageInfo = con.getPackageManager().getPackageInfo(con.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		    return "unknown";
		}
		// Dots are removed, so version "1.1.22" becomes "1122"; if the package lookup fails the
		// value is "unknown".
		return packageInfo.versionName.replaceAll("\\.", "");
	}
	
	private HashMap<String, String> getPersistentLabels(Context context, RegionalStation station) {
		// A new map is built on every call, so labels added by one send method never carry over
		// into the next.
		String playerVersion = getPlayerVer(context);
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("yle_language", getLanguageValue(station.getLanguage()));
		// For a phone running version 1.1.22 the client label is "androidphone.radio.1122".
		map.put("yle_client", playerVersion + ".radio." + getVersionNameAsValue(context));
		return map;
	}

	/*
	 * open home 	radio.[COMP].sivu
	 */
	public void sendOpenHomeEvent(Context con, RegionalStation station)
	{
		DebugLog.d(TAG, "sendOpenHomeEvent: service=" + station.getServiceId());
		// The station's comScore name is used as given, so "abc" yields the counter
		// "radio.abc.sivu".
		String channel = station.getComScoreName();
		String counterName = "radio." + channel + ".sivu";
		HashMap<String, String> map = getPersistentLabels(con, station);
		// Persistent labels are put first and the name added after, so each page view carries
		// language, client and counter together.
		map.put("name", counterName);
		sendViewAppliocationEvent(getPIXEL_URL(), map);
	}
	
    /*
     * Hidden event for a message sent to the shoutbox
     */
	public void sendNinchatMessageEvent(Context con, RegionalStation station, String sk)
	{
		DebugLog.d(TAG, "sendNinchatMessageEvent: service=" + station.getServiceId());
		String channel;
		String subchannel = null;
		// split takes a regex, so the dot is escaped; "abc.def" gives station abc and subchannel
		// def, and any parts after the second are ignored.
		String[] split = station.getComScoreName().split("\\.");
		// Zero parts only happens when the name consists of dots alone, since split drops trailing
		// empty strings; an empty name still yields one empty part and is sent.
		if (split.length == 0) {
			DebugLog.e(TAG, "invalid comscoreName: " + station.getComScoreName());
			return;
		}
		else if (split.length == 1) {
			channel = split[0];
		} else {
			channel = split[0];
			subchannel = split[1];
		}
		// Unlike the page-view senders this event carries no name label; it is identified by
		// yle_interaction and marked hidden.
		HashMap<String, String> map = getPersistentLabels(con, station);
		map.put("yle_interaction", "shoutbox-sendmessage");
		map.put("yle_station", channel);
		map.put("ns_type", "hidden");
		// For a single-part name the subchannel label is left out entirely rather than sent empty.
		if (subchannel != null)
			map.put("yle_subchannel", subchannel);
		map.put("yle_sk", sk);
		DebugLog.d(TAG, "channel: " + channel);
		DebugLog.d(TAG, "subchannel: " + subchannel);
		DebugLog.d(TAG, "yle_sk: " + sk);
		sendViewAppliocationEvent(getPIXEL_URL(), map);	
	}

	/*
	 * open favorite	radio.omat_kanavat.sivu
	 */
	public void sendOpenFavoriteEvent(Context con, RegionalStation station)
	{
		DebugLog.d(TAG, "sendOpenFavoriteEvent: service=" + station.getServiceId());
		// This counter is fixed and does not depend on the station; the station is still used for
		// the language label.
		String counterName = "radio.omat_kanavat.sivu";
		HashMap<String, String> map = getPersistentLabels(con, station);
		map.put("name", counterName);
		sendViewAppliocationEvent(getPIXEL_URL(), map);
	}

	/*
	 * open quality		radio.äänenlaatu.sivu
	 */
	public void sendOpenQualityEvent(Context con, RegionalStation station)
	{
		DebugLog.d(TAG, "sendOpenQualityEvent: service=" + station.getServiceId());
		// Same counter as sendChangeAudioQualityEvent; only the extra labels there tell a quality
		// change apart from opening the screen.
		String counterName = "radio.äänenlaatu.sivu";
		HashMap<String, String> map = getPersistentLabels(con, station);
		map.put("name", counterName);
		sendViewAppliocationEvent(getPIXEL_URL(), map);
	}
	
	/*
	 * open stations	radio.suosikit.sivu
	 */
	public void sendOpenStationsEvent(Context con, RegionalStation station)
	{
		DebugLog.d(TAG, "sendOpenStationsEvent: service=" + station.getServiceId());
		// Fixed counter like the favourites screen; only the language label varies by station.
		String counterName = "radio.suosikit.sivu";
		HashMap<String, String> map = getPersistentLabels(con, station);
		map.put("name", counterName);
		sendViewAppliocationEvent(getPIXEL_URL(), map);
	}


	/* ----------------------------------------------------
		[STATION] NAVIGATION
	 ---------------------------------------------------- */

	/*
	 * open program guide	radio.[COMP].ekstrat.ohjelmaopas.sivu
	 */
	public void sendOpenProgramGuideEvent(Context con, RegionalStation station)
	{
		DebugLog.d(TAG, "sendOpenProgramGuideEvent: service=" + station.getServiceId());
		String channel = station.getComScoreName();
		// For comScore name "abc" the counter is "radio.abc.ekstrat.ohjelmaopas.sivu".
		String counterName = "radio." + channel + ".ekstrat.ohjelmaopas.sivu";
		HashMap<String, String> map = getPersistentLabels(con, station);
		map.put("name", counterName);
		sendViewAppliocationEvent(getPIXEL_URL(), map);
	}
	
	/*
	 * open facebook	radio.[COMP].ekstrat.facebook1.sivu
	 */
	public void sendOpenFacebookEvent(Context con, RegionalStation station)
	{
		DebugLog.d(TAG, "sendOpenFacebookEvent: service=" + station.getServiceId());
		String channel = station.getComScoreName();
		// The extras sub-pages all share the "radio.[COMP].ekstrat." prefix and differ only in the
		// segment before "sivu".
		String counterName = "radio." + channel + ".ekstrat.facebook1.sivu";
		HashMap<String, String> map = getPersistentLabels(con, station);
		map.put("name", counterName);
		sendViewAppliocationEvent(getPIXEL_URL(), map);
	}
	
	/*
	 * open twitter		radio.[COMP].ekstrat.twitter.sivu
	 */
	public void sendOpenTwitterEvent(Context con, RegionalStation station)
	{
		DebugLog.d(TAG, "sendOpenTwitterEvent: service=" + station.getServiceId());
		String channel = station.getComScoreName();
		String counterName = "radio." + channel + ".ekstrat.twitter.sivu";
		HashMap<String, String> map = getPersistentLabels(con, station);
		map.put("name", counterName);
		sendViewAppliocationEvent(getPIXEL_URL(), map);
	}
	
	/*
	 * open youtube		radio.[COMP].ekstrat.youtube.sivu
	 */
	public void sendOpenYoutubeEvent(Context con, RegionalStation station)
	{
		DebugLog.d(TAG, "sendOpenYoutubeEvent: service=" + station.getServiceId());
		String channel = station.getComScoreName();
		// The channel is inserted without escaping, so any dots in the comScore name add extra
		// segments to the counter.
		String counterName = "radio." + channel + ".ekstrat.youtube.sivu";
		HashMap<String, String> map = getPersistentLabels(con, station);
		map.put("name", counterName);
		sendViewAppliocationEvent(getPIXEL_URL(), map);
	}

	/*
	 * open instagram	radio.[COMP].ekstrat.instagram.sivu
	 */
	public void sendOpenInstagramEvent(Context con, RegionalStation station)
	{
		DebugLog.d(TAG, "sendOpenInstagramEvent: service=" + station.getServiceId());
		String channel = station.getComScoreName();
		String counterName = "radio." + channel + ".ekstrat.instagram.sivu";
		HashMap<String, String> map = getPersistentLabels(con, station);
		map.put("name", counterName);
		sendViewAppliocationEvent(getPIXEL_URL(), map);
	}

	/*
	 * open snapchat	radio.[COMP].ekstrat.snapchat.sivu
	 */
	public void sendOpenSnapchatEvent(Context con, RegionalStation station)
	{
		DebugLog.d(TAG, "sendOpenSnapchatEvent: service=" + station.getServiceId());
		String channel = station.getComScoreName();
		String counterName = "radio." + channel + ".ekstrat.snapchat.sivu";
		HashMap<String, String> map = getPersistentLabels(con, station);
		map.put("name", counterName);
		sendViewAppliocationEvent(getPIXEL_URL(), map);
	}

	/*
	 * open station home		radio.[COMP].ekstrat.kotisivut.sivu
	 */
	public void sendOpenStationHomeEvent(Context con, RegionalStation station)
	{
		DebugLog.d(TAG, "sendOpenStationHomeEvent: service=" + station.getServiceId());
		String channel = station.getComScoreName();
		String counterName = "radio." + channel + ".ekstrat.kotisivut.sivu";
		HashMap<String, String> map = getPersistentLabels(con, station);
		map.put("name", counterName);
		sendViewAppliocationEvent(getPIXEL_URL(), map);
	}

	/*
	 * open info	radio.[COMP].ekstrat.info.sivu
	 */
	public void sendOpenInfoEvent(Context con, RegionalStation station)
	{
		DebugLog.d(TAG, "sendOpenInfoEvent: service=" + station.getServiceId());
		String channel = station.getComScoreName();
		// An empty comScore name gives "radio..ekstrat.info.sivu", since no check is made on it
		// here.
		String counterName = "radio." + channel + ".ekstrat.info.sivu";
		HashMap<String, String> map = getPersistentLabels(con, station);
		map.put("name", counterName);
		sendViewAppliocationEvent(getPIXEL_URL(), map);
	}

	/*
	 * change audio quality at quality screen
	 * 	radio.äänenlaatu.sivu & yle_ss_brchoice=1.
	 * ns_type=hidden 
	 */
	public void sendChangeAudioQualityEvent(Context con, RegionalStation station)
	{
		DebugLog.d(TAG, "sendChangeAudioQualityEvent: service=" + station.getServiceId());
		String counterName = "radio.äänenlaatu.sivu";
		HashMap<String, String> map = getPersistentLabels(con, station);
		map.put("name", counterName);
		// yle_ss_brchoice=1 together with ns_type=hidden sends this as a hidden event rather than
		// a page view, which separates the change from the plain screen opening.
		map.put("yle_ss_brchoice", "1");
		map.put("ns_type", "hidden");
		sendViewAppliocationEvent(getPIXEL_URL(), map);
	}

	/*
	 * open shoutbox	radio.[COMP].shoutbox.sivu
	 */
	public void sendOpenShoutboxEvent(Context con, RegionalStation station)
	{
		DebugLog.d(TAG, "sendOpenShoutboxEvent: service=" + station.getServiceId());
		String channel = station.getComScoreName();
		// Shares its counter with sendSendShoutMsgEvent, which adds yle_shoutboxmsg=1 and
		// ns_type=hidden.
		String counterName = "radio." + channel + ".shoutbox.sivu";
		HashMap<String, String> map = getPersistentLabels(con, station);
		map.put("name", counterName);
		sendViewAppliocationEvent(getPIXEL_URL(), map);
	}
	
	/*
	 * open live streaming	 radio.[COMP].live.sivu
	 */
	public void sendOpenStudio(Context con, RegionalStation station)
	{
		DebugLog.d(TAG, "sendOpenShoutboxEvent: service=" + station.getServiceId());
		String channel = station.getComScoreName();
		// The live-stream screen uses the .live.sivu segment, and the counter is also logged here.
		String counterName = "radio." + channel + ".live.sivu";
		HashMap<String, String> map = getPersistentLabels(con, station);
		map.put("name", counterName);
		DebugLog.d(TAG, "counterName: " + counterName);
		sendViewAppliocationEvent(getPIXEL_URL(), map);
	}

	/*
	 * open extras screen	radio.[COMP].ekstrat.sivu
	 */
	public void sendOpenExtrasEvent(Context con, RegionalStation station)
	{
		DebugLog.d(TAG, "sendOpenExtrasEvent: service=" + station.getServiceId());
		String channel = station.getComScoreName();
		// Parent page of the ekstrat sub-pages above, for example "radio.abc.ekstrat.sivu".
		String counterName = "radio." + channel + ".ekstrat.sivu";
		HashMap<String, String> map = getPersistentLabels(con, station);
		map.put("name", counterName);
		sendViewAppliocationEvent(getPIXEL_URL(), map);
	}

	/*
	 * send a message to shout box		radio.[COMP].shoutbox.sivu &yle_shoutboxmsg=1 &ns_type=hidden
	 */
	public void sendSendShoutMsgEvent(Context con, RegionalStation station)
	{
		DebugLog.d(TAG, "sendSendShoutMsgEvent: service=" + station.getServiceId());
		String channel = station.getComScoreName();
		String counterName = "radio." + channel + ".shoutbox.sivu";
		HashMap<String, String> map = getPersistentLabels(con, station);
		map.put("name", counterName);
		// Both flags are needed: the name alone would be indistinguishable from
		// sendOpenShoutboxEvent.
		map.put("yle_shoutboxmsg", "1");
		map.put("ns_type", "hidden");
		sendViewAppliocationEvent(getPIXEL_URL(), map);
	}

	/*
	 * open feedback	radio.[COMP].send_message.sivu
	 */
	public void sendOpenFeedbackEvent(Context con, RegionalStation station)
	{
		DebugLog.d(TAG, "sendOpenFeedbackEvent: service=" + station.getServiceId());
		String channel = station.getComScoreName();
		// Shared with sendSendFeedbackMsgEvent, which tells a sent message apart with
		// yle_radiomsg=1.
		String counterName = "radio." + channel + ".send_message.sivu";
		HashMap<String, String> map = getPersistentLabels(con, station);
		map.put("name", counterName);
		sendViewAppliocationEvent(getPIXEL_URL(), map);
	}

	/*
	 * send message to feedback box		radio.[COMP].send_message.sivu &yle_radiomsg=1 &ns_type=hidden
	 */
	public void sendSendFeedbackMsgEvent(Context con, RegionalStation station)
	{
		DebugLog.d(TAG, "sendSendFeedbackMsgEvent: service=" + station.getServiceId());
		String channel = station.getComScoreName();
		String counterName = "radio." + channel + ".send_message.sivu";
		HashMap<String, String> map = getPersistentLabels(con, station);
		map.put("name", counterName);
		// Added after the persistent labels; a later put replaces any same-named key, though none
		// collide here.
		map.put("yle_radiomsg", "1");
		map.put("ns_type", "hidden");
		sendViewAppliocationEvent(getPIXEL_URL(), map);
	}

	public static String getPlayerVer(Context context) {
		String playerVersion;

		// Picks the device part of yle_client from the boolean resource isUsingTabletUx: true
		// gives androidtab, otherwise androidphone.
		if (context.getResources().getBoolean(R.bool.isUsingTabletUx))
			playerVersion = "androidtab";
		else
			playerVersion = "androidphone";
		return playerVersion;
	}
	
}
