/*
 * Keeps the app's persisted settings in one private SharedPreferences file: the first-launch flag,
 * the ordered favorite list, the playing and default favorites and the audio quality, each written
 * with an immediate commit. The playing favorite and audio quality also have in-memory snapshots,
 * which the save methods and the isXChanged() checks update, so callers can tell whether a value
 * moved since the last check. The UI locale is held in memory only.
 */
package com.melrivia.audio.radio.storage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.model.Config;
import com.melrivia.audio.radio.model.FavoriteAndDisplayedOrderPair;
import com.melrivia.audio.radio.model.FavoriteAndDisplayedOrderPairComparable;
import com.melrivia.audio.radio.utils.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class APPSharedParams {
	private static final String TAG="APPSharedParams";
	
	/**
	 * The file name comes from Package.toString() of this class's package, so moving the class to
	 * another package switches to a different, empty preferences file.
	 */
	private final String FILE_NAME=this.getClass().getPackage().toString();

	/**
	 * Changing this value wipes every stored setting the next time the class is constructed,
	 * because the constructor clears all keys when the stored version differs.
	 */
	private final String DATA_VERSION_VALUE="Data_format_v1";
	private final String PARAM_VERSION_KEY ="data_version";
	
	private final String PARAM_FIRST_LAUNCH_APP="first_launch_app";
	private final String PARAM_MY_FAVORITE_LIST="my_favorite_list";
	private final String PARAM_MY_PLAYING_FAVORITE="my_playing_favorite";
	
	private final String PARAM_DEFAULT_PLAYING_FAVORITE="default_playing_favorite";
	
	private final String MY_FAVORITE_SEPERATOR=",";

	private SharedPreferences sharePreference;
	private SharedPreferences.Editor editor;
	
	private static APPSharedParams appSharedParams=null;
	
	/**
	 * Creates the shared instance lazily; the context passed on the first call is the one kept,
	 * and later arguments are ignored.
	 */
	public static APPSharedParams getInstance(Context context) {
		if(appSharedParams==null){
			appSharedParams=new APPSharedParams(context);
		}
		return appSharedParams;
	}
	
	public APPSharedParams(Context context){
		ct=context;
		sharePreference=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
		editor= sharePreference.edit();
		
		//überprüfen, ob es notwendig ist, gespeicherte Daten säubern
		
		String storedVer=sharePreference.getString(PARAM_VERSION_KEY, null);
		
		//Wenn Daten-Version versucht, änderte seine Werte oder ist null (für Neuinstallation müssen sie initialisiert werden)
		if(storedVer==null || !storedVer.equals(DATA_VERSION_VALUE)){
			DebugLog.d(TAG, "Data version changed, reseting all stored data!");
			
			editor.clear();
			editor.commit();
			
			// The version is written after the clear, so the wipe happens once per version change.
			editor.putString(PARAM_VERSION_KEY, DATA_VERSION_VALUE);
			editor.commit();
		}
		// Seeds the change-detection snapshots so the first change check compares against the
		// values present at construction.
		setDefaultValue();
	}

	public void onLunchApp() {		
		// Resets the audio-quality snapshot so a quality saved before this call is not reported as
		// a change.
		myLastAudioQuality=getAudioQuality();
	}

	private void setDefaultValue(){
		myLastChannel=getMyPlayingFavorite();
		myLastAudioQuality=getAudioQuality();
	}
	
	/**
	 * Joins with the separator, e.g. {"a","b"} becomes "a,b"; an empty array leaves values null,
	 * and putString with null removes the key. Values containing the separator would be split
	 * apart on reading.
	 */
	private void saveStringArray(final String key, final String[] array, final String seperator){
		
		String values=null;
		for(String value: array){
			if(values==null){
				values=value;
			}else{
				values=values+seperator;
				values=values+value;
			}
		}
		
		editor.putString(key, values);
		editor.commit();
	}
	
	private String[] getStringArray(final String key, final String seperator){
		String [] result=null;
		
		try{
			String values=sharePreference.getString(key, null);
			// A missing key gives null and the resulting exception is swallowed, so callers get
			// null rather than an empty array; split treats the separator as a regular expression.
			result=values.split(seperator);
		}catch(Exception ex){
		}
		return result;
	}
	/**
	 * applikation wurde zum ersten Mal noch gestartet, um einige Dinge nur zu tun einmal
	 */
	public void setFirstLaunchDone(){
		editor.putBoolean(PARAM_FIRST_LAUNCH_APP, false);
		editor.commit();
	}

	/**
	 * Überprüfen, ob dies erste launch oder nicht
	 */
	public boolean isFristLaunch(){
		// Defaults to true until setFirstLaunchDone() stores false, and again after a data-version
		// wipe.
		return sharePreference.getBoolean(PARAM_FIRST_LAUNCH_APP, true);
	}
	
	/**
	 * Keys with no matching pair in APPData are dropped; the rest are sorted by the pair
	 * comparator, and the pairs' service ids, not the input keys, are stored.
	 */
	public void saveMyFavorites(final ArrayList<String> favoriteKeys, final Activity ct){

		DebugLog.d(TAG, "saveMyFavorites() ==>");
	
		APPData appData=(APPData)ct.getApplication();
		
		ArrayList<FavoriteAndDisplayedOrderPair> paris=new ArrayList<FavoriteAndDisplayedOrderPair>();
		
		for(String favoriteKey:favoriteKeys){
			FavoriteAndDisplayedOrderPair pair=appData.getFavoriteAndDisplayedOrderPair(favoriteKey);
			if(pair!=null){
				paris.add(pair);
			}
		}
		Collections.sort(paris, new FavoriteAndDisplayedOrderPairComparable());
		
		String [] favorites=new String[paris.size()];
		for(int i=0; i<paris.size(); i++){
			favorites[i]=paris.get(i).getFavoriteServiceId();			
			DebugLog.d(TAG, "  Favorite "+i+": "+favorites[i]);			
		}
		DebugLog.d(TAG, favorites.toString());
		saveStringArray(PARAM_MY_FAVORITE_LIST, favorites, MY_FAVORITE_SEPERATOR);
		DebugLog.d(TAG, "<== saveMyFavorites()");
	}
	
	/**
	 * Never returns null: with nothing stored, an empty list comes back.
	 */
	public ArrayList<String> getMyFavorites(){
		String[] channels=getStringArray(PARAM_MY_FAVORITE_LIST, MY_FAVORITE_SEPERATOR);
		ArrayList<String> results=null;
		if(channels==null){
			results=new ArrayList<String>();
		}else{
			results=new ArrayList<String>();
			Collections.addAll(results, channels);
		}
		return results;
	}
	
	private String myLastChannel=null;
	public void saveMyPlayingFavorite(String favorite){
		// Snapshotting the old value before writing lets isMyPlayingFavoriteChanged() report this
		// save.
		myLastChannel=getMyPlayingFavorite();
		editor.putString(PARAM_MY_PLAYING_FAVORITE, favorite);
		editor.commit();
	}
	
	public String getMyPlayingFavorite(){
		// Falls back to the app default favorite when nothing has been saved.
		String APP_DEFAULT_FAVORITE=APPData.getAppDefaultFavorite();
		return sharePreference.getString(PARAM_MY_PLAYING_FAVORITE, APP_DEFAULT_FAVORITE);
	}
	
	public boolean isMyPlayingFavoriteChanged(String favorite){
		// favorite must not be null; this compares with the stored value and leaves the snapshot
		// untouched.
		return !favorite.equals(getMyPlayingFavorite());
	}
	
	public  boolean isMyPlayingFavoriteChanged(){
		String current=getMyPlayingFavorite();
		// Reports a change once, then resets the snapshot: after saving "b" over "a", the first
		// call returns true and the next returns false until another save.
		boolean changed= (myLastChannel==null)?(current!=null):!myLastChannel.equals(current);
		myLastChannel=getMyPlayingFavorite();
		return changed;
	}
	
	public void saveDefaultPlayingFavorite(String favorite){
		editor.putString(PARAM_DEFAULT_PLAYING_FAVORITE, favorite);
		editor.commit();
	}
	private Locale locale=null;
	private Context ct;
	
	public Locale getAPPLocale(){
		return locale;
	}

	public void setAPPLanguage(int languageIndex){
		String [] SUPPORT_LAUGUAGE_STRING=ct.getResources().getStringArray(R.array.support_language_string);

		// Only indexes 0 and 1 are mapped, so the resource array needs at least two entries and
		// other indexes throw; the locale is not persisted and stays null until this runs.
		Locale [] SUPPORT_LAUGUAGE_LOCALE={new Locale(SUPPORT_LAUGUAGE_STRING[0]), new Locale(SUPPORT_LAUGUAGE_STRING[1])};
		locale= SUPPORT_LAUGUAGE_LOCALE[languageIndex];
	}


	
	private int myLastAudioQuality;
	private final String PARAM_AUDIO_QUALITY="param_audio_quality";
	public void saveAudioQuality(int quality){
		myLastAudioQuality=getAudioQuality();
		editor.putInt(PARAM_AUDIO_QUALITY, quality);
		editor.commit();
	}
	
	public int getAudioQuality(){
		int quality;
		// On old Android versions the stored choice is ignored and the low RTSP quality is
		// returned.
		if(Config.isOldAndroidVersion()){
			quality=APPData.AUDIO_QUALITY_RTSP_LOW;
		}else{
			int APP_DEFAULT_AUDIO_QUALITY=APPData.getAppDefaultAudioQuality();
			quality=sharePreference.getInt(PARAM_AUDIO_QUALITY, APP_DEFAULT_AUDIO_QUALITY);
		}		
		return quality;
	}
	
	public boolean isAudioQualityChanged(){
		// As with the favorite check, true comes back once per change, then the snapshot catches
		// up with the current quality.
		boolean changed=(myLastAudioQuality==getAudioQuality())?false:true;
		myLastAudioQuality=getAudioQuality();
		return changed;
	}
	
}
