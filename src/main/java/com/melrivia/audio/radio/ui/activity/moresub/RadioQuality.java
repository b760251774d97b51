/*
 * Lets the user choose the audio stream quality, saves it in shared preferences and restarts the
 * shared home player with the new setting. onCreate loads the preferences and the home station,
 * builds the choices, and installs a buffering handler on the home player. That handler shows a
 * progress dialog while the player checks buffering. initView shows either a fixed text for old
 * Android versions or a radio group that starts on the saved choice. Picking an option goes
 * through onAudioQualitySelected, which saves it and, if the stored quality changed, reports the
 * change and calls resetPlayer. onDestroy cancels the player's timers and removes the handler so
 * the player no longer calls into this screen.
 */
package com.melrivia.audio.radio.ui.activity.moresub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.comscore.YLEComScore;
import com.melrivia.audio.radio.localization.LocalizationUtils;
import com.melrivia.audio.radio.media.ACheckMediaBufferingHandeler;
import com.melrivia.audio.radio.media.AudioPlayer;
import com.melrivia.audio.radio.media.YLEHomeMedia;
import com.melrivia.audio.radio.model.Config;
import com.melrivia.audio.radio.model.RegionalStation;
import com.melrivia.audio.radio.service.ChanglePlayingChannelTool;
import com.melrivia.audio.radio.storage.APPData;
import com.melrivia.audio.radio.storage.APPSharedParams;
import com.melrivia.audio.radio.utils.DebugLog;

public class RadioQuality extends Activity{
    private static final String TAG = "RadioQuality";

    private APPSharedParams appParams;
    private RegionalStation station;

    /**
     * This is the same player instance that other screens use, so anything installed on it here
     * outlives this activity unless onDestroy removes it.
     */
    private AudioPlayer homePlayer = YLEHomeMedia.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.d(TAG, "onCreate() ==>");
        super.onCreate(savedInstanceState);
        LocalizationUtils.changeActivityLanguge(this, APPSharedParams.getInstance(this).getAPPLocale());
        setContentView(R.layout.page_radio_quality);
        APPData.setYleCurrentActivity(this);

        appParams = APPSharedParams.getInstance(this);
        station = APPData.getHomeStation();

        setPagetTitle();
        initView();
        setCheckMediaBufferingHandelerOnHomePlayer(this);
        
        YLEComScore.getInstance().sendOpenQualityEvent(RadioQuality.this, APPData.getHomeStation());
        
        DebugLog.d(TAG, "<== onCreate()");
    }

    private void setCheckMediaBufferingHandelerOnHomePlayer(Activity ct) {
        // The handler calls showProgress when a buffering check starts and dismisses the dialog
        // when the check ends.
        homePlayer.setCheckMediaBufferingHandeler(new ACheckMediaBufferingHandeler() {
            // Holds the most recent dialog so that onCheckingEnd can dismiss the one that
            // onCheckingStart opened.
            ProgressDialog progressDialog;
            String progressMsg = RadioQuality.this.getString(R.string.loading_dialog_msg_loading);
            
            private void showProgress() {
                try {
                    // A dialog that is still showing is dismissed before a new one opens, so this
                    // handler keeps at most one dialog on screen.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Any exception from showing the dialog is ignored; progressDialog then keeps
                    // its previous value.
                    progressDialog = ProgressDialog.show(RadioQuality.this, null, progressMsg);
                } catch (Exception e) {
                }
            }
            
            private void dimissProgressIfThereIs() {
                try {
                    // The reference is not cleared after dismissing, so a later call dismisses the
                    // same dialog again.
                    if (progressDialog != null){
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onCheckingStart() {
                showProgress();
            }

            @Override
            public void onCheckingEnd() {
                dimissProgressIfThereIs();
            }
            
        });
    }
    
    private void setPagetTitle() {
        ((TextView) this.findViewById(R.id.ly_page_title)).setText(R.string.page_title_radio_quality);
    }
    
    private void initView() {
        DebugLog.d(TAG, "initView() ==>");
        // The saved quality constant decides which radio button starts checked.
        int quality = appParams.getAudioQuality();
        DebugLog.d(TAG, "quality="+quality);
        boolean oldDevice = Config.isOldAndroidVersion();
        
        TextView descTextOld = (TextView)this.findViewById(R.id.textview_quality_desc_old);
        TextView descTextNew = (TextView)this.findViewById(R.id.textview_quality_desc_new);
        RadioGroup radioGroup = (RadioGroup)this.findViewById(R.id.radiogroup_quality);
        
        // On old versions the choices are hidden and RTSP low is checked, but no listener is
        // attached, so the saved quality is never changed from this screen.
        if(oldDevice){
            descTextOld.setVisibility(View.VISIBLE);
            descTextNew.setVisibility(View.GONE);
            radioGroup.setVisibility(View.GONE);
            
            radioGroup.check(R.id.radio_quality_rtsp_low);
        }else{
            descTextNew.setVisibility(View.VISIBLE);
            descTextOld.setVisibility(View.GONE);
            radioGroup.setVisibility(View.VISIBLE);
            // A stored value that matches none of the four constants falls back to HLS auto.
            if(quality == APPData.AUDIO_QUALITY_HLS_AUTO){
                radioGroup.check(R.id.radio_quality_hls_auto);
            }else if(quality == APPData.AUDIO_QUALITY_HLS_LOW){
                radioGroup.check(R.id.radio_quality_hls_low);
            }else if(quality == APPData.AUDIO_QUALITY_HLS_HIGH){
                radioGroup.check(R.id.radio_quality_hls_high);
            }else if(quality == APPData.AUDIO_QUALITY_RTSP_LOW){
                radioGroup.check(R.id.radio_quality_rtsp_low);
            }else{
                radioGroup.check(R.id.radio_quality_hls_auto);
            }
            
            // The listener is attached only after the initial check call, so restoring the saved
            // choice does not save it again or reset the player.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    DebugLog.d(TAG, "Radio button: id="+checkedId);
                    // If the id matches none of the cases, HLS auto is used.
                    int quality = APPData.AUDIO_QUALITY_HLS_AUTO;
                    switch (checkedId) {
                    case R.id.radio_quality_hls_auto:
                        DebugLog.d(TAG, "Quality: HLS (auto)");
                        quality = APPData.AUDIO_QUALITY_HLS_AUTO;
                        break;
                    case R.id.radio_quality_hls_low:
                        DebugLog.d(TAG, "Quality: HLS (low)");
                        quality = APPData.AUDIO_QUALITY_HLS_LOW;
                        break;
                    case R.id.radio_quality_hls_high:
                        DebugLog.d(TAG, "Quality: HLS (high)");
                        quality = APPData.AUDIO_QUALITY_HLS_HIGH;
                        break;
                    case R.id.radio_quality_rtsp_low:
                        DebugLog.d(TAG, "Quality: RTSP (low)");
                        quality = APPData.AUDIO_QUALITY_RTSP_LOW;
                        break;
                    }
                    onAudioQualitySelected(quality);
                }
            });
        }
        DebugLog.d(TAG, "<== initView()");
    }
    
    private void onAudioQualitySelected(int quality) {
        DebugLog.d(TAG, "Quality setting: " + quality);
        // The value is saved first, and isAudioQualityChanged is asked afterwards; the event is
        // reported and the player reset only when it answers true.
        appParams.saveAudioQuality(quality);
        
        if(appParams.isAudioQualityChanged()){
            YLEComScore.getInstance().sendChangeAudioQualityEvent(RadioQuality.this, APPData.getHomeStation());
            resetPlayer();
        }
    }

    /**
     * Pauses and resets the home player, then sets the station again with the quality just saved,
     * read back from appParams.
     */
    private void resetPlayer() {
        homePlayer.pause();
        homePlayer.reset();
        
        int quality = appParams.getAudioQuality();
        homePlayer.setStation(this, station, quality);
    }
    
    /**
     * Sends the broadcast that opens the home tab, then closes this screen.
     */
    public void openHomeTab(){
        ChanglePlayingChannelTool changeTool = new ChanglePlayingChannelTool();
        changeTool.sendOpenHomeTabBoradcast(this);
        finish();
    }
    
    @Override
    protected void onDestroy() {
        // The timers are cancelled and the handler set to null so that the shared player does not
        // call a destroyed activity's dialog.
        homePlayer.cancelPrepareTimeOutimerIfThereIS();
        homePlayer.cancelCheckMediaBufferingHandlerIfThereIS();
        homePlayer.setCheckMediaBufferingHandeler(null);
        super.onDestroy();
    }
}
