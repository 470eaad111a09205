/*
 * Base splash screen that shows a fading-in loading image and waits for the platform splash to
 * finish before handing control to the subclass. A Handler polls CzApplication.miSplashEnd every
 * 200 ms. Once the flag is true, or if no Application is available, it waits 2000 ms more and
 * calls the abstract onSplashStop, where the subclass opens the game. The activity never finishes
 * itself, so the subclass must.
 */
package com.velleto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velleto.utils.DensityUtils;
import com.velleto.utils.MResource;

public abstract class CzSplashActivity extends Activity {
    /**
     * Created along with the Activity on the main thread, so its messages run on the UI thread and
     * onSplashStop can safely touch views.
     */
    private SplashHandler mHandler = new SplashHandler();
    private CzApplication application = null;

    private static final int MSG_CHECK_MISPLASH =1000;
    private static final int MSG_FINISH_MY_SPLASH = 2000;
    private static final int SPLASH_TIME_MS = 2000;
    private static final int CHECK_INTERVAL_MS = 200;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏并保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // From API 28, lets the window extend into a display cutout on the short edges so the
            // full-screen image covers it.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

       setContentView(new MResource(this).getLayoutId("cz_activity_loading"));

        MResource mResource = new MResource(CzSplashActivity.this);
        LinearLayout linearLayout=(LinearLayout)findViewById(mResource.getResId("cz_activity_loading_ll"));
        ImageView imageView=(ImageView)findViewById(mResource.getResId("cz_activity_loading_iv"));
        // Chooses the portrait or landscape image from the orientation reported at this moment.
        if(DensityUtils.isScreenOriatationPortrait(this)) imageView.setImageResource(mResource.getResDraw("cz_loading_p"));
        else imageView.setImageResource(mResource.getResDraw("cz_loading_l"));
        linearLayout.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation=new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(1000);
        linearLayout.startAnimation(alphaAnimation);
        application = (CzApplication) getApplication();
        // Starts the polling loop at once, with the first check running on the next pass of the
        // message queue.
        mHandler.sendEmptyMessage(MSG_CHECK_MISPLASH);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * sdk的闪屏能够正常显示，关闭闪屏后请在下面的接口中跳转到游戏登录界面
     * 此时SDK初始化成功，可以进行登录等操作
     * !!!千万不要省略该接口，要在该接口中跳转到游戏登录界面
     */
    public abstract void onSplashStop();

    private class SplashHandler extends Handler {
        @Override
        public void handleMessage(Message paramMessage) {
            super.handleMessage(paramMessage);
            switch (paramMessage.what) {
                case MSG_CHECK_MISPLASH:
                    // Example: if the platform splash ends at 600 ms, the checks at 0, 200 and 400
                    // ms see false, the check at 600 ms sees true, and onSplashStop runs at about
                    // 2600 ms.
                    if (application != null&&CzApplication.miSplashEnd) {
                        sendEmptyMessageDelayed(MSG_FINISH_MY_SPLASH, SPLASH_TIME_MS);
                    } else if (application != null) {
                        sendEmptyMessageDelayed(MSG_CHECK_MISPLASH, CHECK_INTERVAL_MS);
                    } else {
                        // Without an Application the flag is never waited on, and the splash
                        // simply lasts 2000 ms.
                        sendEmptyMessageDelayed(MSG_FINISH_MY_SPLASH, SPLASH_TIME_MS);
                    }
                    break;
                case MSG_FINISH_MY_SPLASH:
                    onSplashStop();
                    break;
                default:
                    break;
            }
        }
    }
}
