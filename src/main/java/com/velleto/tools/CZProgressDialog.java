/*
 * Progress dialog the user cannot cancel, showing the given text or a default loading text when it
 * is null or empty; dismissing it while hidden does nothing.
 */
package com.velleto.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

/**
 * 加载框
 */
public class CZProgressDialog extends ProgressDialog {

    public CZProgressDialog(Context context, String msg) {
        super(context);
        setMessage(TextUtils.isEmpty(msg) ? "加载中..." : msg);
        setCancelable(false);
    }

    public void showDialog() {
        show();
    }

    public void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
