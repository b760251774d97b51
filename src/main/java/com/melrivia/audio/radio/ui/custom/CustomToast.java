/*
 * Static factories that create a standard text toast with empty text and place it at the screen
 * center or the screen bottom with no offset. The toasts come from makeText, so they are plain
 * Toast objects and not instances of this class.
 */
package com.melrivia.audio.radio.ui.custom;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class CustomToast extends Toast {

    private CustomToast(Context context) {
        super(context);
    }

    public static Toast getCenterInstance(Context context, int duration) {

        Toast t;
        t = makeText(context, "", duration);

        t.setGravity(Gravity.CENTER, 0, 0);
        return t;
    }

    public static Toast getBottomInstance(Context context, int duration) {

        Toast t;
        t = makeText(context, "", duration);


        t.setGravity(Gravity.BOTTOM, 0, 0);
        return t;
    }

}
