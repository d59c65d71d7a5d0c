/*
 * Wraps one ProgressDialog for the latest Context that asked for an instance. setProgress must run
 * before showProgress, which shows the dialog setProgress built, while hideProgress does nothing
 * when there is no dialog or it is not showing.
 */
package com.solsavia.ramees.tts.espeak.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The progress dialog shown while a remote call runs, one adapter per context.
 */
public class RestAPIAdapter {
    private static RestAPIAdapter instance;

    private final Context context;
    private ProgressDialog progressDialog;

    private RestAPIAdapter(Context context) {
        this.context = context;
    }

    public static RestAPIAdapter getInstance(Context context) {
        // Compares by identity: a different context replaces the instance, and the previous dialog
        // can then no longer be hidden through getInstance.
        if (instance == null || instance.context != context) {
            instance = new RestAPIAdapter(context);
        }
        return instance;
    }

    public void setProgress(String message, final OnRestProgress onRestProgress) {
        // Each call builds a new dialog, so hideProgress reaches only the one from the latest
        // call.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                onRestProgress.onShow();
            }
        });
        // Fires only when the user cancels, e.g. with back; the dismiss in hideProgress does not
        // call it.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onRestProgress.onCancel();
            }
        });
    }

    public void showProgress() {
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public interface OnRestProgress {
        void onShow();

        void onCancel();
    }
}
