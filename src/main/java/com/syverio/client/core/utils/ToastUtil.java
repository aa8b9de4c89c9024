/*
 * Shows short messages to the user, either as a long toast or as a dialog that the user has to
 * dismiss.
 */
package com.syverio.client.core.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Call on the UI thread.
 */
public class ToastUtil {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 提示框: the message with an OK button.
     */
    public static void showToastDialog(Context context, String msg) {
        // The null listener means OK only closes the dialog; the context has to be an activity for
        // the dialog to show.
        new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
    }
}
