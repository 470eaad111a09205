/*
 * Passes the intent that launched this screen to CzManager.onNewIntent, then closes at once, so it
 * shows no UI of its own.
 */
package com.velleto;

import android.app.Activity;
import android.os.Bundle;

/**
 * 微信入口，把打开它的 intent 交给 SDK 后关闭
 */
public class CzWXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CzManager.onNewIntent(getIntent());
        finish();
    }
}
