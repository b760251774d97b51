/*
 * Builds the feedback page for the current home station and sends what the user types to that
 * station's feedback URL. When the view is created, it reads the station title and post URL once
 * and connects the send button. The send handler checks that the message is not empty and then
 * runs sendMessage, which posts form fields in an AsyncTask. The task's boolean result decides
 * which toast is shown. While a post is in flight the button stays disabled, so one tap sends at
 * most one request.
 */
package com.melrivia.audio.radio.ui.activity.mainfragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.comscore.YLEComScore;
import com.melrivia.audio.radio.model.RegionalStation;
import com.melrivia.audio.radio.storage.APPData;
import com.melrivia.audio.radio.ui.custom.CustomToast;
import com.melrivia.audio.radio.utils.DebugLog;
import com.melrivia.audio.radio.utils.MultipartPost;
import com.melrivia.audio.radio.utils.StringUtils;
import com.melrivia.audio.radio.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FragmentFeedback extends Fragment{
	
	private static final String TAG = "FragmentFeedback";
		
	private Activity ct;
	private Button btnSend;
	private EditText editName;
	private EditText editMessage;
	private EditText editEmail;
	
	private String feedbackURL;
	private String stationName;
		
	private Toast toast;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.page_feedback, null);
		
		// The station is read once here, so stationName and feedbackURL keep these values until
		// the view is created again.
		RegionalStation playingStation = APPData.getHomeStation();
		ct = (Activity) view.getContext();
		
		this.stationName = playingStation.getTitle();
		this.feedbackURL = playingStation.getFeedbackInfo().getPostUrl();
			
		setPagetTitle(view);
		
		initViews(ct, view);
		
        YLEComScore.getInstance().sendOpenFeedbackEvent(ct, APPData.getHomeStation());
		
		return view;
	}
	
	
	private void setPagetTitle(View lyMain) {
		// get TextView object of page title. set a string resource as the page title.
		TextView tvPageTitle = (TextView) lyMain.findViewById(R.id.ly_page_title);
		tvPageTitle.setText(R.string.page_title_feedback);		
	}
	
	
/*---------- feedback view -----------*/

	private void initViews(final Activity ct, View pageView) {
		
		// All three messages reuse this one Toast. Each one sets its text before calling show.
		toast = CustomToast.getCenterInstance(ct, Toast.LENGTH_SHORT);
		
		editMessage = (EditText) pageView.findViewById(R.id.et_message);	
		editName = (EditText) pageView.findViewById(R.id.et_name);	
		editEmail = (EditText) pageView.findViewById(R.id.et_email);	
		
		btnSend = (Button) pageView.findViewById(R.id.btn_send);
		btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.clearKeyboard(ct);
				
				// The message field is the only one required; an empty name is handled later, and
				// the email may be left empty.
				if (StringUtils.isEmpty(editMessage.getText().toString())) 
					onNothingInput();
				else 			
					sendMessage();
			}
		});
		
	}


/*---- send feed back message to server ---*/
	
	private void sendMessage() {
		// The button is turned back on only in onPostExecute, after the post has returned.
		btnSend.setEnabled(false);
		
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
			@Override
		    protected Boolean doInBackground(Void... params) {
				
				// If the message is empty by the time the task runs, no post is made and result
				// stays false, so onSendFailed is shown.
				boolean result = false;
				
				String senderName = editName.getText().toString();
				String feedbackMesg = editMessage.getText().toString();
				String senderEmail = editEmail.getText().toString();
				
				//if something has been input
				if (!StringUtils.isEmpty(editMessage.getText().toString())) {
					
					// A blank name is replaced by a localized string resource before posting.
					if (TextUtils.isEmpty(senderName))
						senderName = FragmentFeedback.this.getString(R.string.feedback_unknown_name);
					
					result = postFeedback(ct, feedbackURL, stationName, senderName, senderEmail, feedbackMesg);
					// This event is sent after every post attempt, whether or not it succeeded.
					YLEComScore.getInstance().sendSendFeedbackMsgEvent(ct, APPData.getHomeStation());
				}
								
				return result;
		    }
		    
	        @Override
	        protected void onPostExecute(Boolean result) {
	        	btnSend.setEnabled(true);
	            if (result) 	onSendSuccess();
	            else 			onSendFailed();
	            
	            super.onPostExecute(result);
	        }		    
		};
		
		task.execute(null, null);	
	}
	
	
	private boolean postFeedback(Activity ct, String targetURL, String stationName, String senderName,
            String senderEmail, String feedbackMesg) {
		
		DebugLog.d(TAG, "Posting feedback (serviceId=" + stationName + "): " + targetURL);
		
		// The subject joins a fixed prefix, the station title and a fixed suffix. For example, a
		// title "X" gives "Mobiilipalaute X / Android Phone".
		String subject = "Mobiilipalaute ".concat(stationName).concat(" / Android Phone");
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("Subject", subject));
        nameValuePairs.add(new BasicNameValuePair("Palaute", feedbackMesg));
        nameValuePairs.add(new BasicNameValuePair("L\u00e4hett\u00e4j\u00e4", senderName));
        nameValuePairs.add(new BasicNameValuePair("L\u00e4hett\u00e4j\u00e4n s\u00e4hk\u00f6posti", senderEmail));
        nameValuePairs.add(new BasicNameValuePair("Alusta", ""));
        // The app version name, OS release and device model are sent with each message.
        nameValuePairs.add(new BasicNameValuePair("Application version:", Utils.getVersionName(ct)));
        nameValuePairs.add(new BasicNameValuePair("Device android version:", Build.VERSION.RELEASE));
        nameValuePairs.add(new BasicNameValuePair("Device name:", Build.MODEL));
        
        // The boolean from sendPost2 becomes the task result that onPostExecute uses to pick the
        // toast.
        return MultipartPost.sendPost2(targetURL, nameValuePairs);        
	}
			

	
/*------------ Message about posting feedback --------------*/
	
	private void onSendSuccess() {
		// The message is cleared only on success, so after a failed send the text stays and can be
		// sent again.
		editMessage.setText("");
		toast.setText(R.string.feedback_toast_send_msg_success);
		toast.show();
	}

	private void onSendFailed() {
		toast.setText(R.string.feedback_toast_send_msg_failed);
		toast.show();
	}

	private void onNothingInput() {
		toast.setText(R.string.feedback_toast_msg_field_is_empty);
		toast.show();
	}
	
}
