/*
 * Tests the Unity shell's LoadActivity by calling its public methods as the engine would, then
 * checking the logs, static state, server requests and files they leave behind. start builds the
 * activity and grants permissions. It then waits for the login when an account is given through
 * the mi.uid and mi.session properties, and otherwise for the init log line. Results come from the
 * Unity and MiStandIn log tags, the account record, the stored controller, and files unpacked into
 * app storage.
 */
package com.cz.test;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import com.jalvafen.ugqam.LoadActivity;
import com.jalvafen.ugqam.ResCtrl;
import com.jalvafen.ugqam.wxpai.WXEntryActivity;
import com.velleto.CzUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Unity shell's jobs, through LoadActivity as Unity calls it. */
public class UnityShellTest extends SdkTestBase {

    /**
     * Kept so a test can drive the lifecycle of the activity that start built, as the stop test
     * does.
     */
    private ActivityController<LoadActivity> controller;

    /** Starts the shell; the player allows permissions; with a channel account, waits for the login. */
    private LoadActivity start(String miUid) {
        // System properties are JVM-wide and not cleared here, so each test passes its own uid; a
        // later start(null) still sees the last uid that was set.
        if (miUid != null) {
            System.setProperty("mi.uid", miUid);
            System.setProperty("mi.session", "session-" + miUid);
        }
        controller = Robolectric.buildActivity(LoadActivity.class).setup();
        LoadActivity activity = controller.get();
        allowPermissions(activity);
        // With an account, waits until the login status is LOGIN_S; without one, only the init log
        // is awaited.
        if (miUid != null) {
            await(() -> activity.getLoginStatus() == LoadActivity.LOGIN_S, "login");
        } else {
            await(() -> logged("LoadActivity", "初始化成功"), "init");
        }
        return activity;
    }

    private static boolean logged(String tag, String msg) {
        // Matches whole messages exactly, not substrings.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> msg.equals(l.msg));
    }

    private static String miUniPayLine() {
        // Returns the first logged pay request, or null until pay has reached the channel; the pay
        // test polls on it.
        return ShadowLog.getLogsForTag("MiStandIn").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("miUniPay ")).findFirst().orElse(null);
    }

    /** GetUserAccount()'s record type is package-private, so its public fields are read reflectively. */
    private static Object accountField(LoadActivity activity, String name) throws Exception {
        Object info = activity.GetUserAccount();
        // getField finds public fields only, inherited ones included.
        java.lang.reflect.Field field = info.getClass().getField(name);
        field.setAccessible(true);
        return field.get(info);
    }

    private static File appStorage(LoadActivity activity) {
        // External files are used when storage is mounted, internal files otherwise; the obb test
        // reads its output from here.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? activity.getExternalFilesDir(null) : activity.getFilesDir();
    }

    @Test
    public void initThenChannelLoginFillsTheAccountAndTellsUnity() throws Exception {
        LoadActivity activity = start("unity19");
        String uid = CzUser.getUid();
        assertFalse(uid == null || uid.isEmpty());
        // The account id is the uid with a p01_ prefix, so uid 42 gives p01_42, both in the record
        // and in the static pUserId.
        assertEquals("p01_" + uid, accountField(activity, "userId"));
        assertEquals("p01_" + uid, LoadActivity.pUserId);
        assertTrue(logged("Unity", "UnitySendMessage MainRoot.loginSuccess()"));
    }

    @Test
    public void payHandsTheChannelThePipedExtAndYuanAmount() {
        LoadActivity activity = start("unity20pay");
        String uid = CzUser.getUid();
        // The amount 600 reaches the channel as amount=6 and balance 6.0, a division by 100. The
        // expected ext joins the arguments in a different order, ends with the account id twice,
        // and leaves out the last argument.
        activity.pay("role9", "Hero", "12", "3", "serial-9", 7, "zone7", 600, "gem1", "unused");
        await(() -> miUniPayLine() != null, "miUniPay");
        String line = miUniPayLine();
        String ext = "role9|7|600|gem1|serial-9|Hero|12|3|p01_" + uid + "|p01_" + uid;
        // The trailing comma checks that ext ends exactly there, not merely that it starts the
        // field.
        assertTrue(line, line.contains("cpUserInfo=" + ext + ","));
        assertTrue(line, line.contains("amount=6,"));
        assertTrue(line, line.contains("balance=6.0"));
    }

    @Test
    public void submitUserInfoReportsTheRoleToTheServer() {
        LoadActivity activity = start("unity20role");
        // Counted before the call so the wait is for a request beyond those made during start.
        int before = count("api/home/create-role");
        activity.submitUserInfo("1", "role8", "Hero", "5", 3, "zone3", "0");
        awaitRequest("api/home/create-role", before);
    }

    @Test
    public void logoutTellsUnityResetsTheStateAndEndsThroughTheSdk() {
        LoadActivity activity = start("unity20out");
        // logout ends through an exit, so it is wrapped in expectExit; the checks after it show
        // the state was reset before the exit.
        expectExit(activity::logout);
        assertTrue(logged("Unity", "UnitySendMessage MainRoot.logoutSuccess()"));
        assertEquals(LoadActivity.NOTLOGIN_S, activity.getLoginStatus());
        assertEquals("", LoadActivity.pUserId);
    }

    @Test
    public void checkVersionUnpacksTheBundledDataIntoAppStorage() throws Exception {
        // Set before start so the unpacking goes to the external files folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LoadActivity activity = start(null);
        activity.initSDK();
        activity.checkVersion();
        await(() -> !activity.isUpdateState(), "unpacked (external)");
        assertTrue(new File(activity.getExternalFilesDir(null), "Data/apk_version.txt").isFile());

        // With storage removed, a second ResCtrl built with false unpacks into internal files, and
        // its version file reads 1.0.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ResCtrl internal = new ResCtrl(activity, false);
        internal.CheckUpdate();
        await(() -> !internal.updateState, "unpacked (internal)");
        assertTrue(new File(activity.getFilesDir(), "Data/apk_version.txt").isFile());
        assertEquals("1.0", internal.LoadCurVersion());
    }

    @Test
    public void obbEntriesThatEscapeTheFolderAreSkipped() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LoadActivity activity = start(null);
        String pkg = activity.getPackageName();
        int versionCode = activity.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        // The path follows main.<versionCode>.<package>.obb under Android/obb/<package>, so it is
        // built from the installed version code.
        File obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/" + pkg + "/main." + versionCode + "." + pkg + ".obb");
        assertTrue(obb.getParentFile().mkdirs() || obb.getParentFile().isDirectory());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            // One entry climbs out of the folder through ../ and one stays inside it. Each entry's
            // content is its own name, so the kept file can be checked by its text.
            for (String name : new String[]{"../escaped.txt", "Data/kept.txt"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        ResCtrl obbCtrl = new ResCtrl(activity, true);
        obbCtrl.CheckUpdate();
        await(() -> !obbCtrl.updateState, "obb unpacked");
        File savePath = appStorage(activity);
        assertEquals("Data/kept.txt", new String(Files.readAllBytes(new File(savePath, "Data/kept.txt").toPath()), StandardCharsets.UTF_8));
        // Had ../ been followed, escaped.txt would sit beside the storage folder; its absence
        // shows the entry was skipped.
        assertFalse(new File(savePath.getParentFile(), "escaped.txt").exists());
    }

    @Test
    public void backKeyRunsTheSdkExitAndKillsTheProcess() {
        LoadActivity activity = start(null);
        // true means the back key was consumed; the kill comes later, after the exit answer posted
        // to the main looper.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        await(() -> ShadowProcess.wasKilled(android.os.Process.myPid()), "process killed");
    }

    @Test
    public void stopIsForwardedAndRecordsTheLogout() {
        start("unity20stop");
        int logouts = count("api/user/logout");
        // Pausing and stopping the activity should send one logout request beyond the count taken
        // after start.
        controller.pause().stop();
        awaitRequest("api/user/logout", logouts);
    }

    @Test
    public void wxEntryHandsOverItsIntentAndFinishes() {
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("_wxapi_command_type", 1);
        // Only create is run, and the activity is already finishing by then.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
        assertTrue(entry.isFinishing());
    }
}
