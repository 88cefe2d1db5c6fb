/*
 * Inflates the loading layout, sets its tip text and shows it in a Dialog, using the
 * transparent-frame style when isTransBg is set. The shown dialog is returned so the caller can
 * pass it to closeDialog later, which does nothing for null or already hidden dialogs.
 */
package com.ixrevel.minganatomicalchart.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixrevel.minganatomicalchart.R;

/**
 * The loading dialog shown while a request runs.
 */
public class DialogThridUtils {
    public static Dialog showWaitDialog(Context context, String msg, boolean isTransBg, boolean isCancelable) {
        View view = View.inflate(context, R.layout.dialog_loading, null);
        ((TextView) view.findViewById(R.id.tipTextView)).setText(msg);
        Dialog dialog = new Dialog(context, isTransBg ? R.style.transparentFrameWindowStyle : R.style.alert_dialog);
        dialog.setContentView(view);
        dialog.setCancelable(isCancelable);
        dialog.show();
        return dialog;
    }

    public static void closeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
