/*
 * Shows a short toast from any thread by posting it to the main looper; a null context is ignored
 * silently and nothing is shown.
 */
package com.velleto.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 在主线程显示 Toast，任意线程都可调用
 */
public class CzToast {

    public static void show(final Context context, final String msg) {
        if (context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
