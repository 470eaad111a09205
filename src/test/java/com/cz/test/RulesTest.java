/*
 * Checks the SDK rules that the other screens depend on, using the demo activity and the
 * PlatformServer run in-process by the base class. It covers how an HttpCallBack routes answer
 * codes to success or failure and to toasts, and what code 1002 does with and without a stored
 * login. It also covers how a network failure is reported, how request parameters are sorted and
 * signed, and which wire keys CzInfo writes. The remaining tests cover where the input checks draw
 * their edges and how the recharge-activity flag follows calendar days. Callbacks made here append
 * to the shared heard list, which each test compares after running the main looper.
 */
package com.cz.test;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.velleto.CzInfo;
import com.velleto.tools.CZTimeUtils;
import com.velleto.tools.RegexCheck;
import com.velleto.utils.ConfigUtils;
import com.velleto.utils.StoreUtils;
import com.velleto.utils.http.HttpCallBack;
import com.velleto.utils.http.HttpUtil;
import com.velleto.utils.http.RequestParams;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18 and the rules the other jobs rest on: answer codes, signing, wire keys, input checks, dates. */
public class RulesTest extends SdkTestBase {

    /**
     * Records each Recording callback in call order; a copy-on-write list because answers may
     * arrive off the test thread while the test reads it.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    /** A callback recording "ok <json>" / "fail <json>"; showErro null takes the default. */
    private HttpCallBack callBack(Context context, String showErro) {
        // A null showErro picks the two-argument constructor, so the callback keeps HttpCallBack's
        // own default for showing errors; the answer-code test passes "1" to check the quiet case.
        return showErro == null ? new Recording(context) : new Recording(context, showErro);
    }

    /**
     * An inner, not static, class so that every callback writes to the running test's heard list.
     */
    private class Recording extends HttpCallBack {
        Recording(Context context) {
            super(context, false);
        }

        Recording(Context context, String showErro) {
            super(context, false, showErro);
        }

        @Override
        public void onSuccess(JSONObject object) {
            // The "ok " and "fail " prefixes let a single list hold both outcomes in the order
            // they arrived.
            heard.add("ok " + object);
        }

        @Override
        public void onFailure(String result) {
            heard.add("fail " + result);
        }
    }

    /**
     * Lower-case hex of the MD5 of the UTF-8 bytes, two digits per byte; %02x keeps leading zeros,
     * so byte 0x0a gives "0a". It is computed here on its own so that the SDK's getSign can be
     * checked against it.
     */
    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Epoch milliseconds for the given local hour in the JVM's default zone, so that the expected
     * date strings and day boundaries in the recharge test are local-time ones.
     */
    private static long stamp(int year, int month, int day, int hour) {
        return LocalDateTime.of(year, month, day, hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Test
    public void answerCodesReachSuccessOrFailureAndErrorsToastOnlyWhenAsked() {
        // A plain activity is enough, because these callbacks are driven through onResponse
        // directly, with no request and no SDK init.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        callBack(activity, null).onResponse("{\"code\":1,\"data\":{\"a\":\"b\"}}");
        callBack(activity, null).onResponse("{\"code\":0,\"error\":\"shown-error\"}");
        // The showErro value "1" is expected to keep this failure quiet: quiet-error must not be
        // toasted, while shown-error from a default callback must be.
        callBack(activity, "1").onResponse("{\"code\":1005,\"error\":\"quiet-error\"}");
        // A body that is not JSON must still reach onFailure unchanged instead of throwing.
        callBack(activity, null).onResponse("not json, as a non-200 answer gives");
        // Runs anything the callbacks posted to the main thread before heard and the toasts are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ok {\"code\":1,\"data\":{\"a\":\"b\"}}", "fail {\"code\":0,\"error\":\"shown-error\"}",
                "fail {\"code\":1005,\"error\":\"quiet-error\"}", "fail not json, as a non-200 answer gives"), heard);
        assertTrue(ShadowToast.showedToast("shown-error"));
        assertFalse(ShadowToast.showedToast("quiet-error"));
    }

    @Test
    public void code1002WithARefreshTokenGetsANewTokenAndLogsIn() {
        VelleToMainActivity activity = startDemo();
        // The channel login leaves a stored login behind, so the 1002 answer below has something
        // to refresh.
        login(activity, "rules1002r");
        // Kept so the test can show that the 1002 handling replaced the token instead of leaving
        // it as it was.
        String old = StoreUtils.getAccessToken(activity);
        // Cleared so that the await below matches only the onLogin that follows the 1002 answer,
        // not the one from login.
        events.clear();
        callBack(activity, null).onResponse("{\"code\":1002,\"error\":\"expired\"}");
        await("onLogin 0");
        assertNotEquals(old, StoreUtils.getAccessToken(activity));
        assertFalse(StoreUtils.getAccessToken(activity).isEmpty());
        // The caller still receives the raw 1002 answer as a failure, even though the SDK logs in
        // again by itself.
        assertEquals(List.of("fail {\"code\":1002,\"error\":\"expired\"}"), heard);
        assertFalse(events.contains("onLogout 0"));
    }

    @Test
    public void code1002WithoutARefreshTokenLogsOut() {
        VelleToMainActivity activity = startDemo();
        // Nobody has logged in, so the 1002 answer must end the process; expectExit turns
        // System.exit into an exception and fails if it was never called.
        expectExit(() -> callBack(activity, null).onResponse("{\"code\":1002,\"error\":\"expired\"}"));
        assertTrue(events.contains("onLogout 0"));
    }

    @Test
    public void networkFailureToastsAfterThreeSecondsAndReachesTheCaller() throws Exception {
        VelleToMainActivity activity = startDemo();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the pay timer's first look
        String server = ConfigUtils.getServerUrl();
        int closed;
        // Port 0 lets the OS pick a free port, and closing the socket straight away leaves a port
        // with no listener, so the connection is refused instead of hanging.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        String error = activity.getString(R.string.newwork_error);
        // Sends every request to the closed port; the finally block restores the URL so that later
        // tests reach the platform server again.
        ConfigUtils.setServerUrl("http://127.0.0.1:" + closed + "/");
        try {
            HttpUtil.post("api/home/init", false, new RequestParams(), callBack(activity, null));
            // the failure schedules its report on the main thread, 3 s ahead
            await(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis()
                    == SystemClock.uptimeMillis() + 3000, "report scheduled");
            // At 2999 ms, one millisecond short of the 3 s delay, the toast must still be absent.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
            assertFalse(ShadowToast.showedToast(error));
        } finally {
            ConfigUtils.setServerUrl(server);
        }
        // The last millisecond brings the clock exactly to the scheduled +3000 ms, so the toast
        // shows and the caller's failure carries the same text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(ShadowToast.showedToast(error));
        assertEquals(List.of("fail " + error), heard);
    }

    @Test
    public void requestsAreSortedPairsSignedWithTheAppKey() throws Exception {
        // Init runs first; the expected pairs include an app_id that this test never added to the
        // params.
        startDemo();
        RequestParams params = new RequestParams();
        params.addBodyParameter("zeta", "z");
        params.addBodyParameter("alpha", "a b");
        // Adding alpha a second time keeps only the last value, a2, which the startsWith check
        // below expects.
        params.addBodyParameter("alpha", "a2");
        StringBuilder pairs = new StringBuilder();
        // Rebuilds the signing string by hand, with keys in TreeMap ascending String order, each
        // written as key=value&; for example, alpha sorts before app_id, and zeta sorts last among
        // these.
        for (Map.Entry<String, String> e : new TreeMap<>(params.getStringParameter()).entrySet()) {
            pairs.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        assertTrue(pairs.toString(), pairs.toString().startsWith("alpha=a2&app_id=1001&"));
        assertTrue(pairs.toString().contains("&zeta=z&"));
        // The sign is the MD5 of the sorted pairs followed by key= and the app key, and getSign
        // must give the same hex.
        String sign = md5(pairs + "key=czkey2021test");
        assertEquals(sign, RequestParams.getSign(params.getStringParameter()));
        // The query string must be exactly the sorted pairs with sign appended last, and no
        // trailing &.
        assertEquals(pairs + "sign=" + sign, params.getUrlStr());
    }

    @Test
    public void czInfoPutsEachFieldUnderItsWireKey() {
        CzInfo info = new CzInfo();
        info.setRoleId("r1");
        info.setCpOrder("cp1");
        info.setRoleVip("v3");
        info.setRoleServerId("s2");
        info.setSdkOrder("o9");
        info.setRoleName("hero");
        // The space and & in this value show that ext is percent-encoded on the wire, as
        // a%20b%26c.
        info.setExt("a b&c");
        // An empty level is expected to go out as "1".
        info.setRoleLevel("");
        info.setProductName("P-name");
        info.setProductDes("P-des");
        info.setPartyName("P-party");
        Map<String, String> wire = info.getStringParameter();
        assertEquals("r1", wire.get("role_id"));
        assertEquals("cp1", wire.get("cporder"));
        assertEquals("v3", wire.get("vip_level"));
        assertEquals("s2", wire.get("server_id"));
        assertEquals("o9", wire.get("order"));
        assertEquals("hero", wire.get("role"));
        // The role name is written under both role and roleName.
        assertEquals("hero", wire.get("roleName"));
        assertEquals("a%20b%26c", wire.get("ext"));
        assertEquals("1", wire.get("role_level"));
        // fee_type is expected to be CNY even though no setter was called for it.
        assertEquals("CNY", wire.get("fee_type"));
        // Product name, description and party name must not appear among any of the wire values.
        assertFalse(wire.containsValue("P-name") || wire.containsValue("P-des") || wire.containsValue("P-party"));
    }

    @Test
    public void inputChecksTakeTheirEdges() {
        // Usernames must start with a letter and run from 6 to 20 characters, underscore allowed.
        // Five or 21 characters, a leading digit and null all fail.
        assertTrue(RegexCheck.checkUsername("a_2345") && RegexCheck.checkUsername("a1234567890123456789"));
        assertFalse(RegexCheck.checkUsername("a2345") || RegexCheck.checkUsername("a12345678901234567890")
                || RegexCheck.checkUsername("1abcde") || RegexCheck.checkUsername(null));
        // Passwords run from 6 to 20 letters and digits. Five or 21 characters, an underscore and
        // null all fail.
        assertTrue(RegexCheck.checkPassword("123456") && RegexCheck.checkPassword("Ab345678901234567890"));
        assertFalse(RegexCheck.checkPassword("12345") || RegexCheck.checkPassword("Ab3456789012345678901")
                || RegexCheck.checkPassword("abc_123") || RegexCheck.checkPassword(null));
        // An 11-digit number with prefix 13 or 19 passes. Prefix 12, 10 digits, 12 digits and null
        // fail.
        assertTrue(RegexCheck.isPhoneNumber("13912345678") && RegexCheck.isPhoneNumber("19912345678"));
        assertFalse(RegexCheck.isPhoneNumber("12912345678") || RegexCheck.isPhoneNumber("1391234567")
                || RegexCheck.isPhoneNumber("139123456789") || RegexCheck.isPhoneNumber(null));
        // An 18-character identity number ending in a check character; X is accepted in upper or
        // lower case.
        assertTrue(RegexCheck.isLegalId("11010519491231002X") && RegexCheck.isLegalId("11010519491231002x"));
        // A birth year in the 2000s also passes.
        assertTrue(RegexCheck.isLegalId("110105200001010016"));
        assertFalse(RegexCheck.isLegalId("110105200001010017")); // check digit
        // month 13, day 32, year 17xx, each with its fitting check digit; then too short
        assertFalse(RegexCheck.isLegalId("110105194913310021") || RegexCheck.isLegalId("110105194912320025")
                || RegexCheck.isLegalId("110105174912310021"));
        assertFalse(RegexCheck.isLegalId("11010519491231002") || RegexCheck.isLegalId(null));
    }

    @Test
    public void rechargeActivityStaysClosedForTheDayItWasClosed() {
        Context context = RuntimeEnvironment.getApplication();
        long noon = stamp(2021, 3, 4, 12);
        assertEquals("2021-03-04 12:00:00", CZTimeUtils.stampToDate(String.valueOf(noon)));
        // The activity is open before anything has been closed.
        assertTrue(StoreUtils.getActivityPay(context, String.valueOf(noon)));
        // Closing it at noon stores the close against that day.
        StoreUtils.setActivityRecharge(context, false, String.valueOf(noon));
        // At 23:00 the same day it is still closed.
        assertFalse(StoreUtils.getActivityPay(context, String.valueOf(stamp(2021, 3, 4, 23))));
        // At 01:00 the next day, only 13 hours after the close, it is open again, so the rule
        // compares calendar days and not 24-hour spans.
        assertTrue(StoreUtils.getActivityPay(context, String.valueOf(stamp(2021, 3, 5, 1))));
        // Passing true reopens it on the same day.
        StoreUtils.setActivityRecharge(context, true, String.valueOf(noon));
        assertTrue(StoreUtils.getActivityPay(context, String.valueOf(noon)));
    }
}
