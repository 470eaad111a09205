/*
 * Robolectric tests that start the demo game's activities, drive the SDK the way a player would,
 * and then check the outcome. Results are read from the recorder listener's event strings such as
 * "onLogin 1 取消登录", from logs and toasts, from counts of requests reaching the local server, and
 * from static SDK fields. System properties set before an action decide what the channel login
 * reports. ThirdPartySdkUtils.mIsInitSuc is switched by hand to test the different orders in which
 * init and login can happen.
 */
package com.cz.test;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import com.velleto.CzApplication;
import com.velleto.CzManager;
import com.velleto.CzUser;
import com.velleto.utils.ConfigUtils;
import com.velleto.utils.LoadUtils;
import com.velleto.utils.StoreUtils;
import com.velleto.utils.ThirdPartySdkUtils;
import com.velleto.view.DialogWeb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The demo game's jobs, from its list as the player taps it. */
public class DemoGameTest extends SdkTestBase {

    @Test
    public void appStartInitsTheChannelWithTheTrimmedIds() {
        // The application start has already run before each test; by then it has initialised the
        // channel and ended the splash phase.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertEquals("mi2882303761520000001", CzApplication.appInfo.getAppId());
        assertTrue(ThirdPartySdkUtils.mIsInitSuc);
        assertTrue(CzApplication.miSplashEnd);
    }

    @Test
    public void splashShowsTheLoadingImageThenOpensTheList() {
        // Taken before the splash is built, so the first idle ends 1900 ms after this moment
        // however long the build took; if building used 40 ms, it idles 1860 ms.
        long start = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView image = splash.findViewById(com.cz.test.R.id.cz_activity_loading_iv);
        assertNotNull(image.getDrawable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 1900 - SystemClock.uptimeMillis()));
        // Nothing has started at 1900 ms, but 300 ms later (2200 ms) the list screen has, so the
        // switch happens between the two.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(VelleToMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The splash closes itself once the list screen starts.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void initAsksForPermissionsThenTheGameHearsOnInit() {
        VelleToMainActivity activity = Robolectric.buildActivity(VelleToMainActivity.class).setup().get();
        // Init continues only once the requested permissions are granted.
        allowPermissions(activity);
        // Success shows up as a log line under the activity's MainActivity tag.
        await(() -> ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.equals("初始化成功")), "onInit 0");
        // The init leaves the app id, promote id and server address in ConfigUtils.
        assertEquals("1001", ConfigUtils.getAppId());
        assertEquals("xiaomi", ConfigUtils.getPromoteId());
        assertEquals("http://127.0.0.1:18762/", ConfigUtils.getServerUrl());
    }

    /** Starts the demo with the channel's init not (yet) done; each test's application start sets it again. */
    private VelleToMainActivity startWithChannelInitFailing() {
        // Cleared before the activity is built, so the init it starts, and the one on the next
        // line, both see the channel as not ready.
        ThirdPartySdkUtils.mIsInitSuc = false;
        VelleToMainActivity activity = Robolectric.buildActivity(VelleToMainActivity.class).setup().get();
        // The recorder collects the game callbacks as event strings for await to find.
        CzManager.init(activity, recorder);
        allowPermissions(activity);
        return activity;
    }

    @Test
    public void initFailsWhenTheChannelInitFailed() {
        startWithChannelInitFailing();
        await("onInit 1");
        // Only the failure event arrives; no successful init is recorded.
        assertFalse(events.contains("onInit 0 "));
    }

    @Test
    public void channelInitFinishingBeforeTheServerAnswersCompletesInit() {
        startWithChannelInitFailing();
        ThirdPartySdkUtils.mIsInitSuc = true; // the channel's init ends while the server init is on its way
        await("onInit 0");
    }

    @Test
    public void loginAskedBeforeTheChannelInitRunsWhenItFinishes() {
        VelleToMainActivity activity = startWithChannelInitFailing();
        await(DemoGameTest::serverInitDone, "server init"); // the channel init failed
        // Set after the server init, so the login reports this account whenever it runs.
        System.setProperty("mi.uid", "late4");
        System.setProperty("mi.session", "session-late4");
        CzManager.showLoginUI(activity);
        // The channel becomes ready and init runs again; the login held from before then
        // completes.
        ThirdPartySdkUtils.mIsInitSuc = true;
        CzManager.init(activity, recorder);
        await("onLogin 0");
    }

    /**
     * Reads the private static LoadUtils.isInitSDK by reflection to learn whether the server init
     * has finished; any reflection failure fails the test as an AssertionError.
     */
    private static boolean serverInitDone() {
        try {
            Field field = LoadUtils.class.getDeclaredField("isInitSDK");
            field.setAccessible(true);
            return field.getBoolean(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void initGoesOnWhenOnlyThePhonePermissionIsAllowed() {
        VelleToMainActivity activity = Robolectric.buildActivity(VelleToMainActivity.class).setup().get();
        // The request the activity made on creation; its order of permissions fixes the order of
        // the results below.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // the system's answer, through the activity's result
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // Delivers the answer as the result of the permission screen the activity started, with
        // the phone permission granted and the second denied; init still reaches success.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
        await(() -> ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.equals("初始化成功")), "onInit 0");
    }

    @Test
    public void loginThroughTheChannelStoresTheUser() {
        VelleToMainActivity activity = startDemo();
        login(activity, "demo4");
        // Login leaves a non-empty uid, and the uid and token match what StoreUtils saved.
        assertFalse(CzUser.getUid().isEmpty());
        assertEquals(CzUser.getUid(), StoreUtils.getUid(activity));
        assertEquals(CzUser.getToken(), StoreUtils.getAccessToken(activity));
    }

    @Test
    public void loginAskedBeforeInitRunsWhenInitFinishes() {
        // Set before anything starts, so the channel login reports this account whenever it runs.
        System.setProperty("mi.uid", "early4");
        System.setProperty("mi.session", "session-early4");
        VelleToMainActivity activity = Robolectric.buildActivity(VelleToMainActivity.class).setup().get();
        CzManager.init(activity, recorder);
        // Asked before permissions are granted, while init is unfinished; the login runs once init
        // completes.
        CzManager.showLoginUI(activity);
        allowPermissions(activity);
        await("onLogin 0");
    }

    @Test
    public void channelCancelReachesTheGameAsOnLogin1() {
        VelleToMainActivity activity = startDemo();
        // With no account set, the channel cancels. The toast shows the failure type LOGIN, an
        // empty code and the channel's message.
        tap(activity, "登录");
        await("onLogin 1 取消登录");
        awaitToast("发生错误：LOGIN code: msg:取消登录");
        // An account without a session makes the channel login fail instead of cancel.
        System.setProperty("mi.uid", "nosession4");
        tap(activity, "登录");
        await("onLogin 1 登录失败");
    }

    @Test
    public void failedServerLoginReachesTheGameAsOnLogin1() {
        VelleToMainActivity activity = startDemo();
        System.setProperty("mi.uid", "bad4");
        System.setProperty("mi.session", "session-bad4");
        // A wrong app key makes the server login fail, so only the failure event arrives.
        ConfigUtils.setAppKey("not-the-key");
        tap(activity, "登录");
        await("onLogin 1");
        assertFalse(events.stream().anyMatch(e -> e.startsWith("onLogin 0")));
    }

    @Test
    public void roleReportReachesOnRole() {
        VelleToMainActivity activity = startDemo();
        login(activity, "demo5");
        tap(activity, "创建角色");
        await("onRole 0");
    }

    @Test
    public void roleReportWithoutTokenLogsOutAndOpensLogin() {
        VelleToMainActivity activity = startDemo();
        // Without a login, the role report logs out and opens login; the channel then cancels, and
        // no role event arrives.
        tap(activity, "创建角色");
        await("onLogout 0");
        await("onLogin 1 取消登录");
        assertFalse(events.contains("onRole 0"));
    }

    @Test
    public void payWithoutUserAsksToLogInAgain() {
        VelleToMainActivity activity = startDemo();
        // Paying without a user shows a relogin toast and opens login, which the channel cancels.
        tap(activity, "开始支付");
        awaitToast("超时，重新登陆游戏");
        await("onLogin 1 取消登录");
    }

    @Test
    public void channelPayAnswersUnpaid() {
        VelleToMainActivity activity = startDemo();
        login(activity, "demo6");
        // The number of pay preload requests so far; the channel payment adds exactly one more
        // before it fails.
        int preloaded = count("api/pay/preloaded");
        tap(activity, "开始支付");
        await("onPay 1");
        assertEquals(preloaded + 1, count("api/pay/preloaded"));
        awaitToast("发生错误：PAY code: msg:购买失败");
    }

    @Test
    public void webPayOpensTheSignedPayPageFullScreen() {
        VelleToMainActivity activity = startDemo();
        login(activity, "demo6w");
        // Switches payment from the channel to a web page.
        System.setProperty("cz.webpay", "true");
        tap(activity, "开始支付");
        await(() -> ShadowDialog.getLatestDialog() instanceof DialogWeb, "DialogWeb");
        DialogWeb web = (DialogWeb) ShadowDialog.getLatestDialog();
        assertTrue(web.isShowing());
        String url = shadowOf((android.webkit.WebView) web.findViewById(com.cz.test.R.id.webView)).getLastLoadedUrl();
        // The page is the server's api/showWeb with trade_type=web and a sign parameter.
        assertTrue(url, url.startsWith("http://127.0.0.1:18762/api/showWeb?") && url.contains("trade_type=web") && url.contains("&sign="));
    }

    @Test
    public void logoutClearsTheUserAndRelaunches() {
        VelleToMainActivity activity = startDemo();
        login(activity, "demo7");
        // Logout ends by exiting the process; expectExit catches that, so the test can inspect the
        // state afterwards.
        expectExit(() -> tap(activity, "注销账号"));
        assertTrue(events.contains("onLogout 0"));
        assertEquals("", StoreUtils.getUid(activity));
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        // The relaunch intent carries REBOOT with the value reboot.
        assertEquals("reboot", relaunch.getStringExtra("REBOOT"));
    }

    @Test
    public void backConfirmedInTheExitDialogReachesOnExitThenEnds() {
        VelleToMainActivity activity = startDemo();
        // A back key press leads to onExit 0, and then the process is killed.
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        await("onExit 0");
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void stopRecordsTheLogoutAndLifecycleReachesTheChannel() {
        // The controller is kept so the test can drive pause, stop and destroy by hand.
        ActivityController<VelleToMainActivity> controller = Robolectric.buildActivity(VelleToMainActivity.class).setup();
        CzManager.init(controller.get(), recorder);
        allowPermissions(controller.get());
        await("onInit 0");
        login(controller.get(), "demo10");
        // The number of logout requests so far; stopping the activity must send one more.
        int logouts = count("api/user/logout");
        controller.pause().stop();
        awaitRequest("api/user/logout", logouts);
        controller.destroy();
        // Destroy is forwarded to the channel, which logs onMainActivityDestory.
        assertTrue(ShadowLog.getLogsForTag("MiStandIn").stream().anyMatch(l -> l.msg.equals("onMainActivityDestory")));
    }

    @Test
    public void initItemRunsTheInitAgain() {
        VelleToMainActivity activity = startDemo();
        // Tapping the init item runs init again and logs success again.
        tap(activity, "初始化");
        await(() -> ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.equals("初始化成功")), "onInit 0 again");
    }

    @Test
    public void logWritesOnlyInDebugModeAndResultsWithoutListenerAreDropped() throws Exception {
        CzManager.setDebugMode(false);
        com.velleto.utils.CZLog.i("quiet");
        CzManager.setDebugMode(true);
        com.velleto.utils.CZLog.i("heard");
        CzManager.setDebugMode(false);
        // Only the line written with debug mode on reaches the VelleTo tag.
        assertEquals(1, ShadowLog.getLogsForTag("VelleTo").size());
        assertEquals("heard", ShadowLog.getLogsForTag("VelleTo").get(0).msg);
        // With no listener set, getCallBackListener still returns one, so the result is dropped
        // without an exception.
        setStatic(CzManager.class, "mListener", null);
        CzManager.getCallBackListener().onPay(0);
        CzManager.init(Robolectric.buildActivity(VelleToMainActivity.class).get(), recorder);
        // init installs the given listener even on an activity that was only built, not set up.
        assertEquals(recorder, CzManager.getCallBackListener());
    }
}
