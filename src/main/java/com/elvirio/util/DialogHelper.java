/*
 * Keeps one non-cancellable progress dialog for a context. Each show replaces the message, and
 * closing dismisses the dialog only while it is showing.
 */
package com.elvirio.util;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogHelper {
    private final ProgressDialog dialog;

    public DialogHelper(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
    }

    public void showProgressDialog(String message) {
        dialog.setMessage(message);
        dialog.show();
    }

    public void closeDialog() {
        if (dialog.isShowing()) dialog.dismiss();
    }
}
