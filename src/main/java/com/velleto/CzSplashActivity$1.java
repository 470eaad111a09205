package com.velleto;

/**
 * 闪屏结束时的持有者，SplashStopRunnable 通过 this$0 找到闪屏页
 */
class CzSplashActivity$1 {
    CzSplashActivity this$0;
}
