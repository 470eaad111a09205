/*
 * Application entry point; all setup runs in CzApplication.onCreate through super.
 */
package com.cz.test;

import com.velleto.CzApplication;

public class MyApplication extends CzApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
