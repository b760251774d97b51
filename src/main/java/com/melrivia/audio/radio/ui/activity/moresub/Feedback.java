/*
 * Sends a user's feedback message, with an optional name and email, as a multipart POST to the
 * home station's feedback URL and reports the outcome in a toast. onCreate reads the station title
 * and post URL once, and builds the views. The send button hides the keyboard and rejects an empty
 * message. Otherwise sendMessage disables the button and runs an AsyncTask. Its background step
 * fills in a default sender name and calls postFeedback. Its UI-thread step re-enables the button
 * and shows the success toast, clearing the message, or the failure toast.
 */
package com.melrivia.audio.radio.ui.activity.moresub;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.comscore.YLEComScore;
import com.melrivia.audio.radio.localization.LocalizationUtils;
import com.melrivia.audio.radio.model.RegionalStation;
import com.melrivia.audio.radio.storage.APPData;
import com.melrivia.audio.radio.storage.APPSharedParams;
import com.melrivia.audio.radio.ui.custom.CustomToast;
import com.melrivia.audio.radio.utils.DebugLog;
import com.melrivia.audio.radio.utils.MultipartPost;
import com.melrivia.audio.radio.utils.StringUtils;
import com.melrivia.audio.radio.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Feedback extends Activity {
    private static final String TAG = "Feedback";
    private EditText editMessage;
    private EditText editName;
    private EditText editEmail;
    private Button btnSend;
    /**
     * A single toast is shared by the success, failure and empty-message cases; each case sets its
     * text before showing it.
     */
    private Toast toast;

    /**
     * Set once in onCreate from the home station and read later by the background task; the title
     * goes into the subject line.
     */
    private String stationName;
    private String feedbackURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so that the layout is inflated after the
        // language change.
        LocalizationUtils.changeActivityLanguge(this, APPSharedParams.getInstance(this).getAPPLocale());
        setContentView(R.layout.page_feedback);
        APPData.setYleCurrentActivity(this);
        
        RegionalStation station = APPData.getHomeStation();
        stationName = station.getTitle();
        feedbackURL = station.getFeedbackInfo().getPostUrl();
        
        setPagetTitle();
        initViews();
        
        YLEComScore.getInstance().sendOpenFeedbackEvent(this, APPData.getHomeStation());
    }

    private void setPagetTitle() {
        ((TextView) this.findViewById(R.id.ly_page_title)).setText(R.string.page_title_feedback);
    }

    private void initViews() {
        toast = CustomToast.getCenterInstance(getApplicationContext(), Toast.LENGTH_SHORT);

        editMessage = (EditText) findViewById(R.id.et_message);
        editMessage.setFocusableInTouchMode(true);
        editName = (EditText) findViewById(R.id.et_name);
        editEmail = (EditText) findViewById(R.id.et_email);

        btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearKeybord();

                // Only the message is required here; name and email may be left blank.
                if (StringUtils.isEmpty(editMessage.getText().toString())) {
                    onNothingInput();
                } else {
                    sendMessage();
                }
            }
        });
    }

    private void sendMessage() {
        // The button stays disabled until onPostExecute re-enables it, so repeated taps cannot
        // start overlapping posts.
        btnSend.setEnabled(false);
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Stays false if the message is empty when the task runs, which leads to the
                // failure toast rather than a post.
                boolean b = false;

                String senderName = editName.getText().toString();
                String feedbackMesg = editMessage.getText().toString();
                String senderEmail = editEmail.getText().toString();

                // The message is checked again in the task; if it has become empty since the tap,
                // nothing is posted and false is returned.
                if (!StringUtils.isEmpty(editMessage.getText().toString())) {
                    // A blank name is replaced with the localized default name, but the email is
                    // sent exactly as typed, even when empty.
                    if(TextUtils.isEmpty(senderName)){
                        senderName = getString(R.string.feedback_unknown_name);
                    }
                    
                    b = postFeedback(feedbackURL, stationName, senderName, senderEmail, feedbackMesg);
                    // The send event is reported after the post returns, whether the post
                    // succeeded or failed.
                    YLEComScore.getInstance().sendSendFeedbackMsgEvent(Feedback.this, APPData.getHomeStation());
                }

                return b;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Runs on the UI thread, so it can re-enable the button and show the toast.
                btnSend.setEnabled(true);

                if (result)
                    onSendSuccess();
                else
                    onSendFailed();

                super.onPostExecute(result);
            }
        };

        task.execute(null, null);
    }

    /**
     * Builds eight form fields in a fixed order and returns the result of MultipartPost.sendPost2
     * unchanged; this blocks on the network, so it is only called from doInBackground. For a
     * station titled "X", the subject becomes "Mobiilipalaute X / Android Phone".
     */
    private boolean postFeedback(String targetURL, String stationName, String senderName, String senderEmail, String feedbackMesg) {
        DebugLog.d(TAG, "Posting feedback (serviceId=" + stationName + "): " +targetURL);
        String subject = "Mobiilipalaute ".concat(stationName).concat(" / Android Phone");
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("Subject", subject));
        nameValuePairs.add(new BasicNameValuePair("Palaute", feedbackMesg));
        nameValuePairs.add(new BasicNameValuePair("Lähettäjä", senderName));
        nameValuePairs.add(new BasicNameValuePair("Lähettäjän sähköposti", senderEmail));
        nameValuePairs.add(new BasicNameValuePair("Alusta", ""));
        // The app version, the Android release string and the device model are appended so that
        // each message identifies its client.
        nameValuePairs.add(new BasicNameValuePair("Application version:", Utils.getVersionName(this)));
        nameValuePairs.add(new BasicNameValuePair("Device android version:", android.os.Build.VERSION.RELEASE));
        nameValuePairs.add(new BasicNameValuePair("Device name:", android.os.Build.MODEL));

        return MultipartPost.sendPost2(targetURL, nameValuePairs);
    }

    /**
     * Hides the soft keyboard for whichever view has focus and then clears that focus; if no view
     * has focus, nothing happens.
     */
    private void clearKeybord() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            if (view.hasFocus()) {
                view.clearFocus();
            }
        }
    }

    private void onSendSuccess() {
        // Only success clears the message; after a failure the text is kept so the user can tap
        // send again.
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
