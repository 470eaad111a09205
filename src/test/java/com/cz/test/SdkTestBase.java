package com.cz.test;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.velleto.CzManager;
import com.velleto.CzUser;
import com.velleto.Listener.CzListener;
import com.velleto.utils.LoadUtils;
import com.velleto.utils.MResource;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import cz.platform.PlatformServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the tests: the platform server stand-in in-process, the SDK's static init state
 * reset before each test, and a game listener that records what reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /** Thrown in place of ending the JVM when the code calls System.exit. */
    static class ExitCalled extends SecurityException {
        ExitCalled() {
            super("System.exit");
        }
    }

    /** What reached the game's listener, as "onLogin 0 <msg>". */
    protected final List<String> events = new CopyOnWriteArrayList<>();

    protected final CzListener recorder = new CzListener() {
        public void onInit(int code, String msg) {
            events.add("onInit " + code + " " + msg);
        }

        public void onLogin(int code, String msg) {
            events.add("onLogin " + code + " " + msg);
        }

        public void onLogout(int code) {
            events.add("onLogout " + code);
        }

        public void onRole(int code) {
            events.add("onRole " + code);
        }

        public void onRealNameVerify(int code) {
            events.add("onRealNameVerify " + code);
        }

        public void onPay(int code) {
            events.add("onPay " + code);
        }

        public void onExit(int code) {
            events.add("onExit " + code);
        }
    };

    @Before
    public void resetSdk() throws Exception {
        PlatformServer.ensureStarted();
        for (String flag : new String[]{"isCallLogin", "isInitSDK", "isInitThirdPartSDK", "isInitFinish"}) {
            setStatic(LoadUtils.class, flag, false);
        }
        setStatic(LoadUtils.class, "isFirstInitThirdSdk", true);
        CzUser.setUid(null);
        System.clearProperty("mi.uid");
        System.clearProperty("mi.session");
        System.clearProperty("cz.webpay");
    }

    @After
    public void dropExitTrap() {
        System.setSecurityManager(null);
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The demo game's main screen with the recorder as its listener, after init has finished. */
    protected VelleToMainActivity startDemo() {
        VelleToMainActivity activity = Robolectric.buildActivity(VelleToMainActivity.class).setup().get();
        CzManager.init(activity, recorder);
        allowPermissions(activity);
        await("onInit 0");
        return activity;
    }

    /** The player allows the requested permissions; the answer goes through the activity. */
    protected static void allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Signs in through the channel (the Xiaomi stand-in's account) from the demo list. */
    protected void login(VelleToMainActivity activity, String miUid) {
        System.setProperty("mi.uid", miUid);
        System.setProperty("mi.session", "session-" + miUid);
        tap(activity, "登录");
        await("onLogin 0");
    }

    protected static void tap(VelleToMainActivity activity, String label) {
        ListView list = activity.findViewById(R.id.lv);
        for (int i = 0; i < list.getCount(); i++) {
            if (label.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail("no list item " + label);
    }

    protected static View view(Dialog dialog, String idName) {
        return dialog.findViewById(new MResource(dialog.getContext()).getResId(idName));
    }

    protected static void click(Dialog dialog, String idName) {
        view(dialog, idName).performClick();
    }

    /** Runs the main looper, with the network answering on its own threads, until the event came. */
    protected void await(String eventPrefix) {
        await(() -> events.stream().anyMatch(e -> e.startsWith(eventPrefix)), eventPrefix);
    }

    protected void await(BooleanSupplier condition, String what) {
        for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("no " + what + "; events: " + events);
    }

    /** Waits until the platform server has answered this many more requests for the path. */
    protected static void awaitRequest(String path, int before) {
        for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (count(path) > before) {
                return;
            }
            Thread.yield();
        }
        fail("no request " + path);
    }

    protected static int count(String path) {
        return (int) PlatformServer.requests().stream().filter(path::equals).count();
    }

    protected void awaitToast(String text) {
        await(() -> ShadowToast.showedToast(text), "toast " + text);
    }

    /** Runs the code, which must end the process with System.exit (also where the code catches it). */
    protected static void expectExit(Runnable code) {
        AtomicBoolean exited = new AtomicBoolean();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exited.set(true);
                throw new ExitCalled();
            }
        });
        try {
            code.run();
        } catch (ExitCalled expected) {
            // the process ends here
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue("System.exit was not called", exited.get());
    }
}
