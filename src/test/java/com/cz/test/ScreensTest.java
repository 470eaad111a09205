/*
 * Drives the SDK's own dialogs the way a player would. The tests fill EditTexts found by resource
 * name, click buttons, and then wait for listener events, toasts or request counts through
 * SdkTestBase. Most tests begin with startDemo, so that init has finished, and the account tests
 * create users first through register, which calls the API directly. shown finds the newest
 * showing dialog of a type, so that a screen opened by a click can be checked without holding a
 * reference to it. id builds identity numbers with a correct check character for the real-name
 * form.
 */
package com.cz.test;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.os.Process;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velleto.CzManager;
import com.velleto.CzUser;
import com.velleto.utils.ConfigUtils;
import com.velleto.utils.LoadUtils;
import com.velleto.utils.http.ApiRequest;
import com.velleto.utils.http.HttpCallBack;
import com.velleto.view.DialogAccountBind;
import com.velleto.view.DialogExit;
import com.velleto.view.DialogLogin;
import com.velleto.view.DialogNameVerify;
import com.velleto.view.DialogRegister;
import com.velleto.view.DialogWeb;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.concurrent.atomic.AtomicBoolean;

import cz.platform.PlatformServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's own screens (login, register, phone, exit, real name) as a player uses them. */
public class ScreensTest extends SdkTestBase {

    /**
     * Set by the callback that showLogin gives to each DialogLogin; it stays false until a login
     * gets through that dialog.
     */
    private boolean loginCallback;

    @Test
    @SuppressWarnings("unchecked")
    public void accountLoginReachesTheGameAndIsOfferedNextTime() {
        VelleToMainActivity activity = startDemo();
        // A password with a space and & checks that registration, login and the saved-account list
        // all keep it unchanged.
        register(activity, "scrLogin1", "pass 1&1");
        DialogLogin login = showLogin(activity);
        form(login, "btn_login", "et_user_name", "scrLogin1", "et_user_password", "pass 1&1");
        await("onLogin 0");
        // The dialog's own callback ran as well as the game listener's onLogin.
        assertTrue(loginCallback);
        assertFalse(login.isShowing());

        DialogLogin next = showLogin(activity);
        // Clears both fields, then iv_down opens the dropdown of saved accounts.
        form(next, "iv_down", "et_user_name", "", "et_user_password", "");
        // The dropdown is a ListPopupWindow whose adapter holds account names as strings, hence
        // the unchecked cast.
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        int at = ((ArrayAdapter<String>) list.getAdapter()).getPosition("scrLogin1");
        assertTrue("saved account offered", at >= 0);
        // Choosing the saved entry must fill in both the name and the stored password.
        list.performItemClick(null, at, at);
        assertEquals("scrLogin1", text(next, "et_user_name"));
        assertEquals("pass 1&1", text(next, "et_user_password"));
    }

    @Test
    public void loginChecksFieldsTogglesPasswordAndReportsAWrongOne() {
        VelleToMainActivity activity = startDemo();
        register(activity, "scrLogin2", "pass22");
        DialogLogin login = showLogin(activity);
        EditText password = (EditText) view(login, "et_user_password");
        int hidden = password.getInputType();
        // The field starts with the text-password variation; the first toggle switches it to plain
        // text, and the second restores the exact starting input type.
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, hidden & InputType.TYPE_MASK_VARIATION);
        click(login, "iv_password_state");
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        click(login, "iv_password_state");
        assertEquals(hidden, password.getInputType());

        form(login, "btn_login", "et_user_name", "");
        awaitToast(activity.getString(R.string.login_account));
        // With a name given but an empty password, the password toast appears instead.
        form(login, "btn_login", "et_user_name", "scrLogin2", "et_user_password", "");
        awaitToast(activity.getString(R.string.login_password));

        // Only the password changes here; scrLogin2 is still in the name field from the previous
        // form call.
        form(login, "btn_login", "et_user_password", "wrong22");
        // A wrong password reaches the listener as onLogin 1, toasts the server's error and leaves
        // the dialog open, with its callback unused.
        await("onLogin 1");
        awaitToast("用户名或密码错误");
        assertFalse(loginCallback);
        assertTrue(login.isShowing());
    }

    @Test
    public void quickRegisterMakesARandomAccountAtMostOnceInFiveSeconds() throws Exception {
        VelleToMainActivity activity = startDemo();
        // lastClickTime is static, so it is reset to zero to stop an earlier test's click from
        // tripping the guard on this test's first click.
        setStatic(DialogLogin.class, "lastClickTime", 0L);
        DialogLogin login = showLogin(activity);
        // Counted beforehand so that awaitRequest waits for one more register request than before
        // this click.
        int registers = count("api/user/register");
        click(login, "btn_anonymity_login");
        awaitRequest("api/user/register", registers);
        String account = text(login, "et_user_name");
        // The generated account has 8 characters, a lower-case letter then letters or digits; the
        // password has 6 digits.
        assertTrue(account, account.matches("[a-z][a-z0-9]{7}"));
        assertTrue(text(login, "et_user_password").matches("[0-9]{6}"));

        // A second click straight after is refused with a toast, and the fields keep the first
        // account.
        click(login, "btn_anonymity_login");
        awaitToast("点击太快，请稍后再试");
        assertEquals(account, text(login, "et_user_name"));
        // The quick account really was registered, so logging in with it succeeds.
        click(login, "btn_login");
        await("onLogin 0");
    }

    @Test
    public void loginLinksOpenRegisterAndThePhoneScreens() {
        VelleToMainActivity activity = startDemo();
        DialogLogin login = showLogin(activity);
        // Each link closes the login dialog and opens another one, so a fresh login dialog is
        // shown before each link.
        click(login, "tv_go_register");
        assertFalse(login.isShowing());
        assertNotNull(shown(DialogRegister.class));

        login = showLogin(activity);
        click(login, "tv_retrieve_password");
        // Retrieve-password and phone-bind both open DialogAccountBind, and the title text tells
        // them apart.
        assertEquals("找回密码", text(shown(DialogAccountBind.class), "tv_register_title"));

        login = showLogin(activity);
        click(login, "btn_login_bind");
        assertEquals("手机注册", text(shown(DialogAccountBind.class), "tv_register_title"));
    }

    @Test
    public void registerScreenRegistersThenLogsIn() {
        LoadUtils.showRegisterUi(startDemo());
        DialogRegister register = shown(DialogRegister.class);
        form(register, "btn_submit", "et_user_name", "scrReg1", "et_user_password", "pass33");
        await("onLogin 0");
        assertFalse(register.isShowing());
    }

    @Test
    public void registerScreenRejectsBadInputShowsTheAgreementAndGoesBackToLogin() {
        VelleToMainActivity activity = startDemo();
        register(activity, "scrTaken1", "pass44");
        LoadUtils.showRegisterUi(activity);
        DialogRegister register = shown(DialogRegister.class);
        // A name starting with a digit fails the username check.
        form(register, "btn_submit", "et_user_name", "1scrBad", "et_user_password", "pass44");
        awaitToast(activity.getString(R.string.register_account_failed));
        // "ab!" is too short and holds a symbol, so the password check fails.
        form(register, "btn_submit", "et_user_name", "scrBad1", "et_user_password", "ab!");
        awaitToast(activity.getString(R.string.register_password_failed));

        // Input that passes the checks but uses an existing name fails at the server, with its
        // error toast and no login event.
        form(register, "btn_submit", "et_user_name", "scrTaken1", "et_user_password", "pass44");
        awaitToast("用户名已存在");
        assertTrue(events.stream().noneMatch(e -> e.startsWith("onLogin")));

        click(register, "tv_agreement");
        // The agreement link opens a DialogWeb whose WebView loads the protocol page from the
        // configured server, with the package name as a parameter.
        String url = shadowOf((WebView) view(shown(DialogWeb.class), "webView")).getLastLoadedUrl();
        assertTrue(url, url.startsWith(ConfigUtils.getServerUrl() + "api/home/protocol?packageName="));

        // bt_go_login leads to a channel login, so the channel account is set first, the same way
        // login in SdkTestBase sets it.
        System.setProperty("mi.uid", "scrBack1");
        System.setProperty("mi.session", "session-scrBack1");
        click(register, "bt_go_login");
        assertFalse(register.isShowing());
        await("onLogin 0");
    }

    @Test
    public void phoneRegisterSendsACodeThenRegistersAndLogsIn() {
        // true opens phone registration; phoneResetSetsANewPassword passes false for the reset
        // mode.
        LoadUtils.showDialogPhone(startDemo(), true);
        DialogAccountBind phone = shown(DialogAccountBind.class);
        // Only the phone number is needed to ask for a code.
        form(phone, "bt_vc", "et_user_name", "13900071001");
        awaitToast("手机验证码发送成功");
        // The code entered is the one PlatformServer.lastCode returns for this number.
        form(phone, "btn_submit", "et_user_password", "pass55", "et_user_vc", PlatformServer.lastCode("13900071001"));
        awaitToast("手机注册成功");
        await("onLogin 0");
        assertFalse(phone.isShowing());
    }

    @Test
    public void phoneScreenRejectsABadPhoneAndAWrongCode() {
        LoadUtils.showDialogPhone(startDemo(), true);
        DialogAccountBind phone = shown(DialogAccountBind.class);
        // A 5-digit phone number is refused both when asking for a code and when submitting, with
        // a different toast for each.
        form(phone, "bt_vc", "et_user_name", "12345", "et_user_password", "pass66", "et_user_vc", "123456");
        awaitToast("手机号码输入有误");
        click(phone, "btn_submit");
        awaitToast("输入的手机格式有误");

        form(phone, "bt_vc", "et_user_name", "13900071002");
        awaitToast("手机验证码发送成功");
        String code = PlatformServer.lastCode("13900071002");
        // Whatever code was issued, a different 6-digit code is entered, so the code check must
        // fail.
        form(phone, "btn_submit", "et_user_vc", code.equals("000000") ? "111111" : "000000");
        awaitToast("验证码错误");
        assertTrue(events.stream().noneMatch(e -> e.startsWith("onLogin")));
    }

    @Test
    public void phoneResetSetsANewPassword() {
        VelleToMainActivity activity = startDemo();
        // The account named by the phone number is created first, so that the reset has a user to
        // change.
        register(activity, "13900071003", "old777");
        LoadUtils.showDialogPhone(activity, false);
        DialogAccountBind phone = shown(DialogAccountBind.class);
        form(phone, "bt_vc", "et_user_name", "13900071003");
        awaitToast("手机验证码发送成功");
        form(phone, "btn_submit", "et_user_password", "new777", "et_user_vc", PlatformServer.lastCode("13900071003"));
        awaitToast("找回密码成功");
    }

    @Test
    public void exitScreenCancelsOrRecordsTheExitAndEndsTheGame() {
        VelleToMainActivity activity = startDemo();
        login(activity, "scrExit1");
        // false gives the ordinary exit dialog; the underage test passes true.
        DialogExit exit = new DialogExit(activity, false);
        exit.show();
        click(exit, "bt_exit_cancel");
        assertFalse(exit.isShowing());

        exit = new DialogExit(activity, false);
        exit.show();
        // Counted before the click so the test can show that exiting sent a logout request.
        int logouts = count("api/user/logout");
        click(exit, "bt_exit_exit");
        await("onExit 0");
        assertTrue(count("api/user/logout") > logouts);
        // Robolectric records the kill of this process instead of carrying it out, and the
        // activity must be finishing as well.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitScreenUnderageAndPermissionVariants() {
        VelleToMainActivity activity = startDemo();
        // With true, the cancel button is hidden, so the player cannot stay, and the title shows
        // the rest message.
        DialogExit underage = new DialogExit(activity, true);
        underage.show();
        assertEquals(View.GONE, view(underage, "bt_exit_cancel").getVisibility());
        assertEquals("好好学习，天天向上，你的游戏时长已到，请注意休息", text(underage, "cz_dialog_title"));

        AtomicBoolean answered = new AtomicBoolean();
        // The form with a callback relabels the buttons; confirming asks for phone state and
        // storage, closes the dialog, and runs the callback once the looper runs.
        DialogExit ask = new DialogExit(activity, false, () -> answered.set(true));
        ask.show();
        assertEquals("狠心拒绝", text(ask, "bt_exit_cancel"));
        assertEquals("确定", text(ask, "bt_exit_exit"));
        // Kept to show that the click made a new permission request, not the one startDemo already
        // answered.
        PermissionsRequest before = shadowOf(activity).getLastRequestedPermission();
        click(ask, "bt_exit_exit");
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(before, request);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);
        assertFalse(ask.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answered.get());
    }

    @Test
    public void realNameFormRejectsBadInputAndReportsAFailedCertification() {
        VelleToMainActivity activity = startDemo();
        login(activity, "scrName1");
        CzManager.showRealNameVerfyUI(activity);
        DialogNameVerify verify = shown(DialogNameVerify.class);
        // Counted so the test can show that none of the rejected forms reached the certification
        // API.
        int certs = count("api/user/certification");
        click(verify, "btn_verify_submit");
        awaitToast("姓名不能为空");
        form(verify, "btn_verify_submit", "et_verify_name", "张三");
        awaitToast("身份证号码不能为空");
        // A number with a correct check character, then the same 17 digits with another last
        // digit, which is rejected before any request.
        String valid = id("11010519900307123");
        form(verify, "btn_verify_submit", "et_verify_card", valid.substring(0, 17) + (valid.endsWith("1") ? "2" : "1"));
        awaitToast("身份证号码不正确，请检查");
        assertEquals(certs, count("api/user/certification"));

        // A different app key changes each request's sign; the test expects the server's refusal
        // to reach the listener as onRealNameVerify 1.
        ConfigUtils.setAppKey("x");
        form(verify, "btn_verify_submit", "et_verify_card", valid);
        await("onRealNameVerify 1");
    }

    @Test
    public void realNameInfoAsksUntilAnAdultIsCertified() {
        VelleToMainActivity activity = startDemo();
        login(activity, "scrName2");
        // These values are set before asking, and the test expects the form to appear for them.
        CzUser.setVerify_status(3);
        CzUser.setSex(0);
        CzManager.getRealNameVerfyInfo(activity);
        await(() -> shown(DialogNameVerify.class) != null, "DialogNameVerify");
        DialogNameVerify verify = shown(DialogNameVerify.class);
        form(verify, "btn_verify_submit", "et_verify_name", "张三", "et_verify_card", id("11010519900307123"));
        await("onRealNameVerify 0");
        // After certification the status reads 1, the age is whole years since 1990-03-07, and sex
        // is 1 for this number, whose 17th digit, 3, is odd.
        assertEquals(1, CzUser.getVerify_status());
        assertEquals(Period.between(LocalDate.of(1990, 3, 7), LocalDate.now()).getYears(), CzUser.getAge());
        assertEquals(1, CzUser.getSex());
        assertFalse(verify.isShowing());

        // Cleared so the earlier onRealNameVerify 0 cannot satisfy the next await; the second ask
        // must answer 0 without showing the form.
        events.clear();
        CzManager.getRealNameVerfyInfo(activity);
        await("onRealNameVerify 0");
        assertNull(shown(DialogNameVerify.class));
    }

    @Test
    public void certifiedMinorGetsTheUnderageExitWhenTheLimitEnds() {
        VelleToMainActivity activity = startDemo();
        login(activity, "scrName3");
        CzManager.showRealNameVerfyUI(activity);
        DialogNameVerify verify = shown(DialogNameVerify.class);
        // A birth date exactly ten years before today, written as yyyyMMdd, so the age comes out
        // as 10 and the even 17th digit, 4, gives sex 2.
        String born = LocalDate.now().minusYears(10).toString().replace("-", "");
        form(verify, "btn_verify_submit", "et_verify_name", "李四", "et_verify_card", id("110105" + born + "124"));
        await(() -> !verify.isShowing(), "certified");
        assertEquals(10, CzUser.getAge());
        assertEquals(2, CzUser.getSex());
        // Nothing appears after 59 minutes of looper time, and the underage exit, with no cancel
        // button, appears by the 60th minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59));
        assertNull(shown(DialogExit.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(View.GONE, view(shown(DialogExit.class), "bt_exit_cancel").getVisibility());
    }

    /**
     * Idles after show so that anything the dialog posts on opening has run before the test
     * touches it.
     */
    private DialogLogin showLogin(VelleToMainActivity activity) {
        DialogLogin login = new DialogLogin(activity, () -> loginCallback = true);
        login.show();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /**
     * Creates the account through the API, failing the test on a failure answer, then waits for
     * the server to count the request and runs the looper to deliver the answer.
     */
    private static void register(VelleToMainActivity activity, String name, String password) {
        int before = count("api/user/register");
        ApiRequest.requesRegister(name, password, new HttpCallBack(activity, false) {
            public void onSuccess(JSONObject object) {
            }

            public void onFailure(String result) {
                fail(result);
            }
        });
        awaitRequest("api/user/register", before);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps the last matching dialog, in Robolectric's shown order, that is still showing, or null
     * if there is none; reduce keeps the later of each pair.
     */
    private static <T extends Dialog> T shown(Class<T> type) {
        return ShadowDialog.getShownDialogs().stream().filter(d -> type.isInstance(d) && d.isShowing())
                .map(type::cast).reduce((a, b) -> b).orElse(null);
    }

    /** Fills the (id, text) pairs, then clicks the button. */
    private static void form(Dialog dialog, String button, String... fields) {
        // fields alternates id name and text, so its length must be even.
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) view(dialog, fields[i])).setText(fields[i + 1]);
        }
        click(dialog, button);
    }

    private static String text(Dialog dialog, String idName) {
        return ((TextView) view(dialog, idName)).getText().toString();
    }

    /** The 17 digits with their check digit. */
    private static String id(String digits) {
        // Standard weights for the first 17 digits of an 18-character identity number.
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        // Expects at least 17 characters, all of them digits.
        for (int i = 0; i < 17; i++) {
            sum += (digits.charAt(i) - '0') * weights[i];
        }
        // The weighted sum mod 11 indexes the check characters. For example, 11010519491231002
        // sums to 167, and 167 mod 11 is 2, which picks X.
        return digits + "10X98765432".charAt(sum % 11);
    }
}
