/*
 * Abstract receiver for login-related activity results and for destruction; one instance is kept
 * in a static field and read through getmLoginListener.
 */
package com.velleto.Listener;

import android.content.Intent;

/**
 * 第三方登录监听，注册后接收 onActivityResult 与 onDestroy
 */
public abstract class CZOnLoginListener {

    private static CZOnLoginListener mLoginListener;

    public static CZOnLoginListener getmLoginListener() {
        return mLoginListener;
    }

    public abstract void sendActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onDestroy();
}
