/*
 * Builds and shows an AlertDialog whose confirm button calls the given ReshActivity. The show
 * call's result is returned, so the caller can dismiss the dialog itself.
 */
package com.ixrevel.minganatomicalchart.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {
    /**
     * Called when the dialog's confirm button is pressed.
     */
    public interface ReshActivity {
        void reshActivity();
    }

    public static AlertDialog alertDialog(Context context, String title, String message, String sureText,
                                          String cancelText, boolean showCancel, final ReshActivity reshActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(sureText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reshActivity.reshActivity();
                    }
                });
        // The cancel button has no listener, so it only closes the dialog. When showCancel is
        // false, cancelText is ignored.
        if (showCancel) {
            builder.setNegativeButton(cancelText, null);
        }
        return builder.show();
    }
}
