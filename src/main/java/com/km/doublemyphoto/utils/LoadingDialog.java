/*
 * Progress dialog with a fixed please-wait message.
 */
package com.km.doublemyphoto.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.km.doublemyphoto.R;

/**
 * A progress dialog that shows itself as soon as it is made; dismiss() closes it.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.msg_please_wait));
        // It is not cancelable, so neither back nor a tap outside the dialog can close it; only
        // the code that made it can.
        setCancelable(false);
        show();
    }
}
