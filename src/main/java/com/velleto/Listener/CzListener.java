/*
 * Callbacks to the game, one per SDK operation; init and login also carry a message string.
 */
package com.velleto.Listener;

/**
 * 游戏回调，code 为 0 表示成功，1 表示失败
 */
public interface CzListener {
    void onInit(int code, String msg);

    void onLogin(int code, String msg);

    void onLogout(int code);

    void onRole(int code);

    void onRealNameVerify(int code);

    void onPay(int code);

    void onExit(int code);
}
