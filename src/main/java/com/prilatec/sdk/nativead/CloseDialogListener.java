/*
 * Cancel-button handler: pauses the dialog's ad, then cancels the dialog, which also runs its
 * cancel listener; that second onPause finds nothing left to tear down.
 */
package com.prilatec.sdk.nativead;

import android.app.Dialog;
import android.view.View;

class CloseDialogListener implements View.OnClickListener {
    final CustomDialog customDialog;
    final Dialog dialog;

    CloseDialogListener(CustomDialog customDialog, Dialog dialog) {
        this.customDialog = customDialog;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        customDialog.nativeAd.onPause();
        dialog.cancel();
    }
}
