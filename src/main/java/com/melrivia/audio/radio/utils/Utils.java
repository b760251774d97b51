/*
 * Groups static Android helpers: reading the app version from PackageManager, opening file and
 * HTTP streams, reading a stream into a string, hiding the soft keyboard, checking for a connected
 * network, and picking a localized string out of JSON. getInputStream and stream2String can be
 * chained. The first returns the body stream of a 200 response or null, and the second reads that
 * stream line by line into one string and closes it. Failures are mostly swallowed and turned into
 * null, a default string or false instead of being thrown.
 */
package com.melrivia.audio.radio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	private static final String TAG = "Utils";

	static public String getVersionName(Activity context) {
		PackageInfo pInfo = null;
		try {
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA );
		} catch (PackageManager.NameNotFoundException e) {

		}

		// A failed lookup leaves pInfo null, which maps to "not available".
		return (pInfo != null) ?pInfo.versionName: "not available";
	}

	static public String getVersionCode(Context con ){
		String versionCode = "unknown";
		PackageInfo packageInfo;
		try {
			packageInfo = con.getPackageManager().getPackageInfo(con.getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
			return versionCode;
		}
		versionCode = packageInfo.versionName;
		// The regex-escaped dot strips every dot, so versionName 1.2.3 gives "123" and 1.10 gives
		// "110".
		versionCode = versionCode.replaceAll("\\.","");
		return versionCode;
	}

	static public InputStream getFileInputStream(String path){
		InputStream stream = null;
		File f = new File(path);
		// A missing path returns null without logging. The FileNotFoundException branch also ends
		// in null, so callers must check for null and close the stream they get.
		if( !f.exists() ) return null;
		try {
			stream = new FileInputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return stream;
	}

	/**
	 * 获得url的InputStream,如果状态码不是200，返回stream为null
	 */
	static public InputStream getInputStream(String url) throws UnknownHostException {
		if (url == null || url.length() == 0) return null;
		InputStream stream = null;
		HttpGet get = new HttpGet(url);
		HttpParams httpParams = new BasicHttpParams();
		// Sets a 10-second limit on establishing the connection only.
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpClient client = new DefaultHttpClient(httpParams);
		HttpResponse res;
		try {
			res = client.execute(get);

			if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = res.getEntity();
				// The client is left open here because the returned stream still reads from its
				// connection.
				stream = entity.getContent();
			} else {
				DebugLog.d(TAG, "HTTP error: " + res.getStatusLine().toString());
				client.getConnectionManager().shutdown();
				return null;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null covers an empty URL, a non-200 reply and a caught protocol or I/O error alike.
		return stream;
	}

		/**
		 * 使用文件流，获得string
		 */
		public static String stream2String (InputStream is){

			String s = null;
			if (is != null) {
				BufferedReader bf = new BufferedReader(new InputStreamReader(is));
				StringBuilder sb = new StringBuilder();
				String tempString;
				try {
					// readLine drops line terminators, so "a\nb" comes back as "ab".
					while ((tempString = bf.readLine()) != null) {
						sb.append(tempString);
					}
					s = sb.toString();                    // 获得String
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						is.close();
						bf.close();
					} catch (Exception e) {
						e.printStackTrace();
						// A failure while closing discards even a fully read result.
						s = null;
					}
				}
			}

			return s;
	}



	public static void clearKeyboard(Activity ct) {
		final InputMethodManager imm = (InputMethodManager)ct.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = ct.getCurrentFocus();
		// Without a focused view there is no window token to hide the keyboard from, so nothing
		// happens.
		if ( view != null ) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			if ( view.hasFocus() ) view.clearFocus();
		}
	}


	public static boolean isNetworkAvailable(Context ct) {
		ConnectivityManager connectivity = (ConnectivityManager) ct.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) return false;
		NetworkInfo[] info = connectivity.getAllNetworkInfo();
		if (info != null) {
			// Returns true as soon as any network of any type reports CONNECTED.
			for (NetworkInfo item : info) {
				if (item.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * If field holds a plain value, it is returned as a string, or "" if absent. If field holds an
	 * object keyed by language, the lookup tries lang, then "fi", then "sv", then the first key
	 * from names(). A null or empty lang skips straight to the first key. Example:
	 * {"fi":"A","sv":"B"} with lang "en" gives "A".
	 */
	public static String getLocalizedStringFrom( JSONObject obj, String field, String lang ) {
		JSONObject temp = obj.optJSONObject( field );
		String ret = "";
		if( temp == null ) {
			try {
				ret = obj.getString( field );
			} catch( JSONException e ) {}
		} else {

			String val = null;
			if( lang != null && lang.length() > 0 ) {
				val = temp.optString( lang, "" );
				if( val == null || val.length() == 0 ) val = temp.optString( "fi", "" );
				if( val == null || val.length() == 0 ) val = temp.optString( "sv", "" );
			}
			if( ( val == null || val.length() == 0 ) && temp.names() != null && temp.names().length() > 0 ) {
				try {
					String l = temp.names().getString( 0 );
					val = temp.optString( l, "" );
				} catch( JSONException e ) {}
			}
			// val is null only when lang was empty and the object has no keys, which leaves ret as
			// "".
			if( val != null ) ret = val;
		}
		return ret;
	}


}
