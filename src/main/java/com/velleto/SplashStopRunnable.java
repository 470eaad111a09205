/*
 * Runnable that, when run, calls onSplashStop on the splash activity reached through owner.activity.
 */
package com.velleto;

class SplashStopRunnable implements Runnable {
    final SplashHolder owner;

    SplashStopRunnable(SplashHolder o) {
        owner = o;
    }

    @Override
    public void run() {
        owner.activity.onSplashStop();
    }
}
