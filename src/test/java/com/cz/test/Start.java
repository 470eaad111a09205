/*
 * Drives the app under Robolectric from the command line instead of asserting anything. Each test
 * method launches one entry activity, lets it settle, reports, then runs each item of the
 * semicolon-separated actions property against whichever activity is in front and reports again.
 * The front field holds the current activity's controller: launch swaps it when the app starts
 * another activity, and settle idles the main looper, follows started activities and answers
 * permission requests until quiet. A security manager installed for the run turns System.exit into
 * ExitCalled, so the JVM survives and the run can print where the app was headed.
 */
package com.cz.test;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import com.jalvafen.ugqam.LoadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;

import cz.platform.PlatformServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start commands (not part of the test run): runs a program under Robolectric as its player does,
 * with the platform server stand-in in-process, then performs the actions of -Dactions, separated
 * by ';': the demo game's list items by label (登录, 创建角色, ...), the Unity shell's LoadActivity
 * calls as name(arg,...), Back, or wait(seconds). See the README.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Thrown in place of ending the JVM when the program calls System.exit. */
    static class ExitCalled extends SecurityException {
        /**
         * The message carries the exit status, so an exit with status 0 prints as System.exit(0)
         * when run stops.
         */
        ExitCalled(int status) {
            super("System.exit(" + status + ")");
        }
    }

    /**
     * Controller of the activity in front. launch replaces it, and perform, answerPermissions and
     * report read it, so launch must have run before any of them.
     */
    private ActivityController<? extends Activity> front;
    /**
     * getLastRequestedPermission keeps returning the same request object, so this reference stops
     * each settle round from answering it again.
     */
    private ShadowActivity.PermissionsRequest answered;

    @Test
    public void demo() throws Exception {
        // Opens the package's launcher activity, so the manifest decides which activity comes
        // first.
        run(new Intent(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.cz.test")));
    }

    @Test
    public void unity() throws Exception {
        // Opens the Unity shell at its splash activity rather than through a launcher lookup.
        run(new Intent(RuntimeEnvironment.getApplication(), com.jalvafen.ugqam.SplashActivity.class));
    }

    /**
     * Order matters: the server and the exit trap come first, then launch, settle and the start
     * report. The finally removes the security manager so it does not outlive the run.
     */
    private void run(Intent launch) throws Exception {
        ShadowLog.stream = System.out;
        PlatformServer.ensureStarted();
        // Allows every permission check but refuses exit, so an exit call from the app surfaces as
        // ExitCalled.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled(status);
            }
        });
        try {
            launch(launch);
            settle();
            report("start");
            // A missing property gives an empty string, which splits into one empty item, so the
            // loop runs once and only checks for a kill; blank items such as the middle of a;;b
            // are skipped the same way.
            for (String action : System.getProperty("actions", "").split(";")) {
                if (!action.trim().isEmpty()) {
                    perform(action.trim());
                    settle();
                    report(action.trim());
                }
                // Checked after every item, blank or not, so a kill ends the run with a message
                // instead of acting on a dead activity.
                if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
                    System.out.println("== the process was killed (Process.killProcess): the program has ended");
                    return;
                }
            }
        } catch (ExitCalled e) {
            // getNextStartedActivity shows an activity the app started just before exiting, or
            // null if it started none.
            System.out.println("== " + e.getMessage() + ": the process ends here; next started: "
                    + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            System.setSecurityManager(null);
        }
    }

    /**
     * The name is the text before the first '(' and the arguments are the text between it and the
     * last ')'. For example, pay(a, 7) gives the name pay and the arguments "a" and " 7"; only int
     * arguments are trimmed later.
     */
    private void perform(String action) throws Exception {
        Activity activity = front.get();
        String name = action.contains("(") ? action.substring(0, action.indexOf('(')).trim() : action;
        // A limit of -1 keeps empty arguments, so f(a,) passes two arguments, the second one
        // empty.
        String[] args = action.contains("(")
                ? action.substring(action.indexOf('(') + 1, action.lastIndexOf(')')).split(",", -1) : new String[0];
        // Empty parentheses split into one empty string; this turns f() into a call with no
        // arguments.
        if (args.length == 1 && args[0].isEmpty()) {
            args = new String[0];
        }
        System.out.println("== action: " + action);
        if (name.equals("Back")) {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } else if (name.equals("wait")) {
            // Advances the main looper's clock by whole seconds, running delayed work that falls
            // due within that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(args[0].trim())));
        } else if (activity instanceof VelleToMainActivity) {
            ListView list = activity.findViewById(R.id.lv);
            for (int i = 0; i < list.getCount(); i++) {
                if (name.equals(list.getItemAtPosition(i))) {
                    // Fires the list's item click listener with a null view, and with both
                    // position and id set to i.
                    list.performItemClick(null, i, i);
                    return;
                }
            }
            System.out.println("no list item " + name);
        } else if (activity instanceof LoadActivity) {
            // The first public method with a matching name and argument count is invoked; among
            // overloads with the same count, the choice follows getMethods order, which Java
            // leaves unspecified.
            for (Method m : LoadActivity.class.getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    Object[] values = new Object[args.length];
                    for (int i = 0; i < args.length; i++) {
                        // Only int parameters are parsed; every other parameter gets the raw text,
                        // untrimmed.
                        values[i] = m.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(args[i].trim()) : args[i];
                    }
                    try {
                        System.out.println("returned: " + describe(m.invoke(activity, values)));
                    } catch (InvocationTargetException e) {
                        // Unwraps an exit raised inside the method so the catch in run sees
                        // ExitCalled; other failures propagate still wrapped.
                        throw e.getCause() instanceof ExitCalled ? (ExitCalled) e.getCause() : e;
                    }
                    return;
                }
            }
            System.out.println("no LoadActivity method " + name + " with " + args.length + " arguments");
        } else {
            System.out.println("nothing to do on " + activity);
        }
    }

    /** Runs posted work, network answers and short delayed work until the program is idle. */
    private void settle() throws Exception {
        // A round counts as busy if the looper had work, an activity was followed or a permission
        // was answered. Five quiet rounds in a row end the inner loop, each after a 100 ms real
        // sleep that gives other threads time to post results; 300 rounds cap it. The clock then
        // jumps 3 s to release delayed work, and this repeats three times, so each settle lets 9 s
        // of looper time pass.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int pass = 0; pass < 3; pass++) {
            for (int quiet = 0, round = 0; quiet < 5 && round < 300; round++) {
                boolean busy = !main.isIdle();
                main.idle();
                // The non-short-circuit | makes both calls run every round, even when the looper
                // was busy.
                busy |= followStartedActivity() | answerPermissions();
                if (busy) {
                    quiet = 0;
                } else {
                    quiet++;
                    Thread.sleep(100);
                }
            }
            main.idleFor(Duration.ofSeconds(3));
        }
    }

    /**
     * Takes at most one started intent per call; settle keeps calling while this returns true, so
     * a chain of started activities is followed one per round.
     */
    private boolean followStartedActivity() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            return false;
        }
        // An intent without a component names no class to build here, so it is only printed.
        if (next.getComponent() == null) {
            System.out.println("== started outside the program: " + next);
            return true;
        }
        launch(next);
        return true;
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        ActivityController<? extends Activity> previous = front;
        try {
            front = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // The new activity is fully set up before the previous one is paused and stopped.
        front.setup();
        if (previous != null) {
            previous.pause().stop();
            // The previous activity is destroyed only if it called finish; otherwise it stays
            // stopped beneath the new one.
            if (previous.get().isFinishing()) {
                previous.destroy();
            }
        }
    }

    /** Answers a permission request as a player who allows it, through the activity, as the system would. */
    private boolean answerPermissions() {
        // Only requests from the front activity are seen; a request left by an activity that is no
        // longer in front stays unanswered.
        Activity activity = front.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) {
            return false;
        }
        answered = request;
        System.out.println("== player allows " + Arrays.toString(request.requestedPermissions));
        SdkTestBase.allowPermissions(activity);
        return true;
    }

    private void report(String after) {
        // A dismissed latest dialog reports none. The toast text is the latest one shown so far,
        // so it can repeat across reports.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("== after " + after + ": front " + front.get().getClass().getName()
                + " | dialog " + (dialog != null && dialog.isShowing() ? dialog.getClass().getSimpleName() : "none")
                + " | toast " + ShadowToast.getTextOfLatestToast());
    }

    /**
     * Plain values print as text. Any other object prints its class and public fields, so an
     * object Name with public fields a=1 and b=x prints as Name{a=1 b=x}; non-public fields are
     * not shown.
     */
    private static String describe(Object value) throws IllegalAccessException {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        StringBuilder sb = new StringBuilder(value.getClass().getSimpleName()).append('{');
        for (Field f : value.getClass().getFields()) {
            sb.append(f.getName()).append('=').append(f.get(value)).append(' ');
        }
        return sb.toString().trim() + '}';
    }
}
