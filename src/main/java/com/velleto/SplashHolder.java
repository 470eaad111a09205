package com.velleto;

/**
 * 闪屏结束时的持有者，SplashStopRunnable 通过 activity 找到闪屏页
 */
class SplashHolder {
    CzSplashActivity activity;
}
