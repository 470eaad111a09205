/*
 * Tests the web page dialog: how it loads its URL against the configured server, the progress bar,
 * the close button, the broadcasts it listens for, and the J handlers its page reaches through the
 * JavaScript bridge. js calls the bridge object that the WebView exposes as CzBridgeNative,
 * wrapping the handler and params into one JSON body, then idles the main looper so the handler's
 * work runs. Answers to the page are checked as the last JavaScript evaluated, and the orders the
 * pay handler keeps are read straight from the SQLite table.
 */
package com.cz.test;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.velleto.utils.ConfigUtils;
import com.velleto.utils.SQLite.SqLiteDBHelperUtils;
import com.velleto.utils.SQLite.SqLiteDBUtils;
import com.velleto.utils.StoreUtils;
import com.velleto.utils.http.ApiRequest;
import com.velleto.utils.payutils.PayUtils;
import com.velleto.utils.web.BridgeWebView;
import com.velleto.view.DialogWeb;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: the web page dialog and the handlers its page calls through the JS bridge. */
public class WebBridgeTest extends SdkTestBase {

    /**
     * A relative path, loaded with the server URL in front of it.
     */
    private static final String PAGE = "api/home/protocol";
    private static final String GOOGLE_PAY = "api/callpay/googlePay";

    private static DialogWeb open(Context context, String url) {
        DialogWeb web = new DialogWeb(context, url);
        web.show();
        return web;
    }

    private static WebView webView(Dialog web) {
        return (WebView) view(web, "webView");
    }

    /** The page calls JsHandlerApp through the interface the view exposes to its JS. */
    private static void js(DialogWeb web, String handler, String params, String callbackId) {
        // send takes the dispatcher name, a JSON body with handler and params, and the callback id
        // the answer is tied to. params is pasted in raw, so it must already be JSON text.
        BridgeWebView bridge = (BridgeWebView) shadowOf(webView(web)).getJavascriptInterface("CzBridgeNative");
        bridge.send("JsHandlerApp", "{\"handler\":\"" + handler + "\",\"params\":" + params + "}", callbackId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void awaitAnswer(DialogWeb web, String callbackId, String answer) {
        // Both the id and the answer are JSON-quoted, so id js_1 gives _answer("js_1",...) and the
        // match is exact, character for character.
        String expected = "WebViewJavascriptBridge._answer(" + JSONObject.quote(callbackId) + "," + JSONObject.quote(answer) + ")";
        await(() -> expected.equals(shadowOf(webView(web)).getLastEvaluatedJavascript()), expected);
    }

    /** The rows kept in order_table, as "orderId purchaseData orderAmount payType uid". */
    private static List<String> keptOrders(Context context) {
        List<String> rows = new ArrayList<>();
        // A new helper opens the table the code under test writes to, and it is closed afterwards.
        SqLiteDBHelperUtils helper = new SqLiteDBHelperUtils(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        // Ordering by id gives insertion order; each row joins the five columns with single
        // spaces.
        try (Cursor c = db.query(SqLiteDBHelperUtils.DATABASE_TABLE_NAME,
                new String[]{"orderId", "purchaseData", "orderAmount", "payType", "uid"}, null, null, null, null, "id")) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3) + " " + c.getString(4));
            }
        } finally {
            helper.close();
        }
        return rows;
    }

    @Test
    public void pageLoadsAgainstTheServerAndTheProgressBarFollowsIt() {
        VelleToMainActivity activity = startDemo();
        DialogWeb web = open(activity, PAGE);
        assertTrue(web.isShowing());
        assertEquals(ConfigUtils.getServerUrl() + PAGE, shadowOf(webView(web)).getLastLoadedUrl());
        WebChromeClient chrome = shadowOf(webView(web)).getWebChromeClient();
        ProgressBar bar = (ProgressBar) view(web, "progressBar");
        // Progress below 100 shows the bar with that value; progress of 100 hides it.
        chrome.onProgressChanged(webView(web), 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        chrome.onProgressChanged(webView(web), 100);
        assertEquals(View.GONE, bar.getVisibility());
        // An absolute URL loads unchanged, without the server prefix.
        DialogWeb absolute = open(activity, "https://pay.example.com/p?x=1");
        assertEquals("https://pay.example.com/p?x=1", shadowOf(webView(absolute)).getLastLoadedUrl());
    }

    @Test
    public void closeButtonAndBroadcastsControlThePage() {
        VelleToMainActivity activity = startDemo();
        DialogWeb web = open(activity, PAGE);
        View close = view(web, "iv_pay_close");
        // Broadcasts are delivered through the main looper, hence the idle after each one.
        activity.sendBroadcast(new Intent("HidePayIv"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, close.getVisibility());
        activity.sendBroadcast(new Intent("ShowPayIv"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, close.getVisibility());
        activity.sendBroadcast(new Intent("closeWeb"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(web.isShowing());

        DialogWeb other = open(activity, PAGE);
        click(other, "iv_pay_close");
        assertFalse(other.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        // After both dialogs are closed, no registered receiver still handles closeWeb.
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.intentFilter.hasAction("closeWeb")));
    }

    @Test
    public void j01ClosesThePage() {
        DialogWeb web = open(startDemo(), PAGE);
        // An empty callback id means no answer is awaited.
        js(web, "J01", "{}", "");
        assertFalse(web.isShowing());
    }

    @Test
    public void j02ClosesAndLogsOutWhileJ03LogsOutLeavingThePage() {
        VelleToMainActivity activity = startDemo();
        login(activity, "web02");
        DialogWeb web = open(activity, PAGE);
        // The logout that J02 triggers ends in an exit, so the call is wrapped; the next started
        // activity carries REBOOT=reboot.
        expectExit(() -> js(web, "J02", "{}", ""));
        assertFalse(web.isShowing());
        assertTrue(events.contains("onLogout 0"));
        assertEquals("", StoreUtils.getUid(activity));
        assertEquals("reboot", shadowOf(activity).getNextStartedActivity().getStringExtra("REBOOT"));

        events.clear();
        DialogWeb second = open(activity, PAGE);
        expectExit(() -> js(second, "J03", "{}", ""));
        // J03 logs out and exits the same way but leaves the page showing.
        assertTrue(second.isShowing());
        assertTrue(events.contains("onLogout 0"));
    }

    @Test
    public void j04OpensTheActionWithTheDataAsQueryOnTheGivenScreen() {
        VelleToMainActivity activity = startDemo();
        DialogWeb web = open(activity, PAGE);
        // data becomes the query string, so a=1 and b=x give api/showWeb?a=1&b=x; screen 1 opens a
        // second dialog on top of the first.
        js(web, "J04", "{\"action\":\"api/showWeb\",\"data\":{\"a\":\"1\",\"b\":\"x\"},\"screen\":1}", "");
        Dialog opened = ShadowDialog.getLatestDialog();
        assertTrue(opened instanceof DialogWeb);
        assertNotSame(web, opened);
        assertTrue(opened.isShowing() && web.isShowing());
        assertEquals(ConfigUtils.getServerUrl() + "api/showWeb?a=1&b=x", shadowOf(webView(opened)).getLastLoadedUrl());
        // When the action already has a query, data is appended after &, which gives the same URL.
        js(web, "J04", "{\"action\":\"api/showWeb?a=1\",\"data\":{\"b\":\"x\"},\"screen\":1}", "");
        assertEquals(ConfigUtils.getServerUrl() + "api/showWeb?a=1&b=x", shadowOf(webView(ShadowDialog.getLatestDialog())).getLastLoadedUrl());
        // TYPE_FULL fills the screen; the dialog layout keeps a margin
        assertEquals(0, ((ViewGroup.MarginLayoutParams) ((View) webView(opened).getParent()).getLayoutParams()).leftMargin);
        assertTrue(((ViewGroup.MarginLayoutParams) ((View) webView(web).getParent()).getLayoutParams()).leftMargin > 0);
    }

    @Test
    public void j05PostsTheDataAndAnswersThePageThroughItsCallback() throws Exception {
        VelleToMainActivity activity = startDemo();
        DialogWeb web = open(activity, PAGE);
        int registers = count("api/user/register");
        js(web, "J05", "{\"action\":\"api/user/register\",\"data\":{\"user\":\"web05\",\"password\":\"pw0505\"}}", "js_1");
        // The server's JSON reply is handed back to the page as text through the callback.
        awaitAnswer(web, "js_1", "{\"code\":1,\"data\":{\"user\":\"web05\"}}");
        assertEquals(registers + 1, count("api/user/register"));

        js(web, "J05", "{\"action\":\"api/no/such\",\"data\":{}}", "js_2");
        // An unknown action is answered with code 0 and the error, and the same text is shown as a
        // toast.
        awaitAnswer(web, "js_2", "{\"code\":0,\"error\":\"未知接口\"}");
        assertTrue(ShadowToast.showedToast("未知接口"));

        // A socket listens on a free local port. If J05 posted to this absolute URL, accept would
        // return; a timeout after 1 s shows that no connection was made.
        try (ServerSocket outside = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            outside.setSoTimeout(1000);
            js(web, "J05", "{\"action\":\"http://127.0.0.1:" + outside.getLocalPort() + "/api/user/register\",\"data\":{}}", "js_3");
            assertThrows(SocketTimeoutException.class, outside::accept);
        }
    }

    @Test
    public void j50KeepsThePayDataAndResendsItUntilASuccessAnswerDeletesIt() throws Exception {
        // noticeTime is static, so it is set to 10 before this test's timer reads it.
        setStatic(SqLiteDBUtils.class, "noticeTime", 10); // the resend budget is JVM-wide
        VelleToMainActivity activity = startDemo();
        login(activity, "web50");
        String uid = StoreUtils.getUid(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the timer's first look, nothing kept yet
        DialogWeb web = open(activity, PAGE);
        int pays = count(GOOGLE_PAY);
        // J50 reports onPay 1, posts once to googlePay, and keeps a row with cporder, data,
        // payment, type and the uid.
        js(web, "J50", "{\"data\":\"pd-50\",\"cporder\":\"CP50\",\"payment\":\"6\",\"type\":\"11\"}", "");
        await("onPay 1");
        assertEquals(pays + 1, count(GOOGLE_PAY));
        assertEquals(List.of("CP50 pd-50 6 11 " + uid), keptOrders(activity));

        // Advancing 60 s lets the timer post the kept row again, which shows up as a request
        // beyond the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        awaitRequest(GOOGLE_PAY, pays + 1);

        // A second row kept by a direct sendPayData call, which comes after the first in id order.
        ApiRequest.sendPayData(false, "pd-51", "CP51", "3", "", "", "11", PayUtils.initPayCallBack(activity));
        assertEquals(Arrays.asList("CP50 pd-50 6 11 " + uid, "CP51 pd-51 3 11 " + uid), keptOrders(activity));
        events.clear();
        // A success answer removes one kept row, here the newer one (CP51), and reports onPay 0.
        PayUtils.initPayCallBack(activity).onResponse("{\"code\":1,\"msg\":\"success\"}");
        assertEquals(List.of("CP50 pd-50 6 11 " + uid), keptOrders(activity));
        assertTrue(events.contains("onPay 0"));
    }
}
