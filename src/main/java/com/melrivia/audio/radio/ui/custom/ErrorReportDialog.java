/*
 * Builds and shows a dialog saying the app stopped unexpectedly last time, with the app version,
 * the device model and release, and an error detail section the user can expand. Callers set the
 * message, the button labels and whether the expand label is visible, then call show. show drops
 * any dialog this instance already holds and builds a new one from the current fields. Subclasses
 * react through the empty hooks onClickLeftButton, onClickRightButton and onDismiss. The version,
 * device and error-message getters return the texts captured at the end of the last build, so they
 * are null before the first show.
 */
package com.melrivia.audio.radio.ui.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melrivia.audio.radio.R;

public class ErrorReportDialog {

    private Context context;
    private Dialog dialog = null;
    /**
     * Read only while the dialog is built, so it must be set before show; false keeps the expand
     * label hidden.
     */
    private boolean showDetails;
    private String btnLeftContent, btnRightContent;
    private String message;
    /**
     * Filled from the rendered text views at the end of createErrorReportDialog and null until the
     * first show.
     */
    private String appVersion, deviceName, deviceVersion, errorMessage;

    public ErrorReportDialog(Context context) {
        this.context = context;
        showDetails = false;
    }

    /**
     * Hook that runs after either button's own hook and also when the dialog is cancelled;
     * dismiss() alone does not call it.
     */
    public void onDismiss() {
    }
    public void onClickLeftButton(){
    }
    public void onClickRightButton(){
    }
    /**
     * Same steps as dismiss(); if dialog.dismiss() throws, the exception is swallowed and the
     * reference is kept because the null assignment comes after it.
     */
    public void destory() {
        if (dialog != null) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Dismissing first keeps at most one dialog per instance on screen, and rebuilding lets setter
     * changes made since the last show take effect.
     */
    public void show() {
        if (dialog != null) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception e) {
            }
        }

        dialog = createErrorReportDialog();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception e) {
            }
        }
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String inMessage) {
        this.message = inMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getBtnLeftContent() {
        return btnLeftContent;
    }

    public void setBtnLeftContent(String btnLeftContent) {
        this.btnLeftContent = btnLeftContent;
    }

    public String getBtnRightContent() {
        return btnRightContent;
    }

    public void setBtnRightContent(String btnRightContent) {
        this.btnRightContent = btnRightContent;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setShowDetails(boolean showDetails) {
        this.showDetails = showDetails;
    }

    /**
     * The local dialog shadows the field; the button listeners call this instance's dismiss(),
     * which acts on the field that show assigns after this method returns.
     */
    private Dialog createErrorReportDialog() {
        final Dialog dialog = new Dialog(context, R.style.transparentdialog);
        dialog.setContentView(R.layout.dialog_error_report);
        dialog.setCancelable(true);

        final TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        final TextView tvGeneralInfo = (TextView) dialog.findViewById(R.id.tv_general_message);
        final TextView tvExpand = (TextView) dialog.findViewById(R.id.tv_expand);
        final TextView tvAppVersion = (TextView) dialog.findViewById(R.id.tv_app_version);
        final TextView tvDeviceName = (TextView) dialog.findViewById(R.id.tv_device_name);
        final TextView tvDeviceVersion = (TextView) dialog.findViewById(R.id.tv_device_version);
        final ScrollView svDetail = (ScrollView) dialog.findViewById(R.id.sv_detail);
        final TextView tvErrorMessage = (TextView) dialog.findViewById(R.id.tv_detail_message);
        final Button btn1 = (Button) dialog.findViewById(R.id.btn1);
        final Button btn2 = (Button) dialog.findViewById(R.id.btn2);

        tvTitle.setText(R.string.error_report_dialog_title);
        // The general text is a fixed resource; the caller's message appears only in the detail
        // section below.
        tvGeneralInfo.setText(context.getString(R.string.error_report_dialog_msg_app_stopped_unexpectedly_lasttime));

        String versionInfo = "Version: " + getVersionName(context);
        tvAppVersion.setText(versionInfo);
        tvDeviceName.setText("Device name: " + Build.MODEL);
        tvDeviceVersion.setText("Device version: " + Build.VERSION.RELEASE);
        // showDetails controls only the expand label; the detail scroll view starts with whatever
        // visibility the layout gives it.
        if (showDetails) {
            tvExpand.setVisibility(View.VISIBLE);
        } else {
            tvExpand.setVisibility(View.GONE);
        }
        tvExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between GONE and VISIBLE and swaps the label text; if the detail view
                // were INVISIBLE, neither branch would run.
                if (svDetail.getVisibility() == View.GONE) {
                    tvExpand.setText(R.string.error_report_dialog_text_details);
                    svDetail.setVisibility(View.VISIBLE);
                } else if (svDetail.getVisibility() == View.VISIBLE) {
                    tvExpand.setText(R.string.error_report_dialog_text_view_details);
                    svDetail.setVisibility(View.GONE);
                }
            }
        });
        // The message is appended after a resource prefix; a null message shows as the text
        // "null".
        tvErrorMessage.setText(context.getString(R.string.error_report_dialog_text_error_message) + message);

        // A null or empty label leaves the button text defined in the layout.
        if (!TextUtils.isEmpty(btnLeftContent)) {
            btn1.setText(btnLeftContent);
        }

        if (!TextUtils.isEmpty(btnRightContent)) {
            btn2.setText(btnRightContent);
        }

        // Order per click: the button hook, then onDismiss, then the dialog is closed.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickLeftButton();
                onDismiss();
                dismiss();
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRightButton();
                onDismiss();
                dismiss();
            }
        });
        // Cancelling, for example with the back key, fires only onDismiss and neither button hook.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onDismiss();
            }
        });

        // Captures the rendered strings, such as "Version: " followed by the version name, so the
        // getters return exactly what was shown.
        appVersion = tvAppVersion.getText().toString();
        deviceName = tvDeviceName.getText().toString();
        deviceVersion = tvDeviceVersion.getText().toString();
        errorMessage = tvErrorMessage.getText().toString();
        return dialog;

    }

    /**
     * Reads the version name from this app's package info and returns "not available" when the
     * package lookup fails.
     */
    private String getVersionName(Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return pInfo != null ? pInfo.versionName : "not available";
    }
}
