/*
 * Shows the currently playing program as a title with an optional description line. A null program
 * falls back to the home station's title with the description hidden. The description is shown
 * only when it is non-empty. setTheme colors both lines independently.
 */
package com.melrivia.audio.radio.ui.viewbuilder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.model.ProgramInfo;
import com.melrivia.audio.radio.model.RegionalStation;
import com.melrivia.audio.radio.storage.APPData;
import com.melrivia.audio.radio.utils.StringUtils;

public class ProgramPlaying {

    public View     vItem;
    public TextView tvInfo;
    public TextView tvDescription;

    public ProgramPlaying(Context context) {
        vItem = LayoutInflater.from(context).inflate(R.layout.item_program_playing,null);
        tvInfo = (TextView) vItem.findViewById(R.id.tv_program_info);
        tvDescription = (TextView)vItem.findViewById(R.id.tv_program_description);
    }

    /**
     * Reads the home station from stored app data, so that station must be available when this
     * runs.
     */
    public void setProgramDefaultInfo() {
        RegionalStation station = APPData.getHomeStation();
        String s = station.getTitle();
        tvInfo.setText(s);
        tvDescription.setText("");
        tvDescription.setVisibility(View.GONE);
    }

    public void setProgram(ProgramInfo program){
        if(program == null){
            this.setProgramDefaultInfo();
        }
        else{
            tvInfo.setText(program.title);
            tvDescription.setText(program.description);

            // The description view is hidden for an empty description, so no blank line takes
            // space under the title.
            if(StringUtils.isEmpty(program.description))
                tvDescription.setVisibility(View.GONE);
            else
                tvDescription.setVisibility(View.VISIBLE);
        }
    }

    public void setTheme(int info_text_color, int description_text_color) {
        tvInfo.setTextColor(info_text_color);
        tvDescription.setTextColor(description_text_color);
    }
}
