/*
 * Wraps one inflated row that shows an upcoming or past program as a formatted time tag plus a
 * title. setProgram fills or hides the row, and setTheme recolors its two text views.
 */
package com.melrivia.audio.radio.ui.viewbuilder;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.model.ProgramInfo;

public class ProgramNextOrPast {

    public View     vItem;
    public TextView tvTime;
    public TextView tvInfo;

    private Resources res;

    public ProgramNextOrPast(Context context) {

        res = context.getResources();

        // Inflated with no parent, so the caller must add vItem to a container itself.
        vItem = LayoutInflater.from(context).inflate(R.layout.item_program_next_or_past, null);
        tvTime = (TextView) vItem.findViewById(R.id.tv_at);
        tvInfo = (TextView) vItem.findViewById(R.id.tv_program_info);
    }

    /**
     * A null program hides the whole row; otherwise the row is shown and displayTime is passed
     * through the time_tag format string.
     */
    public void setProgram(ProgramInfo program) {

        if (program == null) {
            this.hide();
        }
        else {
            this.show();
            tvTime.setText(String.format(res.getString(R.string.time_tag), program.displayTime));
            tvInfo.setText(program.title);
        }
    }

    public void hide() {
        vItem.setVisibility(View.GONE);
    }

    public void show() {
        vItem.setVisibility(View.VISIBLE);
    }

    public void setTheme(int time_tag_color, int info_text_color) {
        tvTime.setTextColor(time_tag_color);
        tvInfo.setTextColor(info_text_color);
    }
}
