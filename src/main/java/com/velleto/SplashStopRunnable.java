/*
 * Runnable that, when run, calls onSplashStop on the splash activity reached through owner.this$0.
 */
package com.velleto;

class SplashStopRunnable implements Runnable {
    final CzSplashActivity$1 owner;

    SplashStopRunnable(CzSplashActivity$1 o) {
        owner = o;
    }

    @Override
    public void run() {
        owner.this$0.onSplashStop();
    }
}
