/*
 * Reacts to an unavailable network by showing a short toast from the custom toast helper, asking
 * the user to check the internet connection, and then logging the event.
 */
package com.melrivia.audio.radio.media;

import android.content.Context;
import android.widget.Toast;

import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.ui.custom.CustomToast;
import com.melrivia.audio.radio.utils.DebugLog;

public class DefaultNetwerkUnavailableHandler extends ANetworkUnavailableHandler{
	
	
	public DefaultNetwerkUnavailableHandler(Context context){
		super(context);
	}
	
	@Override
	public void onNetwerkUnavailable() {
		Toast toast = CustomToast.getCenterInstance(ct,Toast.LENGTH_SHORT);
		toast.setText(R.string.toast_no_connection_to_server_check_your_internet);
		toast.show();
		DebugLog.d(DebugLog.LOG_TAG_NORMAL,"---network is unavailable");
	}

}
