/*
 * Confirm-button handler: pauses the dialog's ad, then, if the context is an Activity, moves its
 * task to the back and finishes it; in every case it ends the app's own process.
 */
package com.prilatec.sdk.nativead;

import android.app.Activity;
import android.view.View;

class ExitAppListener implements View.OnClickListener {
    final CustomDialog customDialog;

    ExitAppListener(CustomDialog customDialog) {
        this.customDialog = customDialog;
    }

    @Override
    public void onClick(View v) {
        customDialog.nativeAd.onPause();
        if (customDialog.context instanceof Activity) {
            ((Activity) customDialog.context).moveTaskToBack(true);
            ((Activity) customDialog.context).finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
