/*
 * Login screen with username and password fields. When shown, it fills in saved default
 * credentials from StoreUtils, and a drop-down lists accounts stored by SqAccountUtils. The login
 * button hands the typed values to LoginUtil, whose listener reports to the CzManager callback and
 * on success notifies mLoginStateListener and closes. The anonymous button, throttled by
 * isFastClick, registers a random account and puts its credentials in the fields. Other buttons
 * open the register, phone-bind or password-recovery screens through LoadUtils and close this one.
 * initView must run before initData, since the popup anchors to the fields that initView finds and
 * fills them.
 */
package com.velleto.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;

import com.velleto.CzManager;
import com.velleto.tools.CzToast;
import com.velleto.tools.RandomUntil;
import com.velleto.utils.ConfigUtils;
import com.velleto.utils.DeviceUtils;
import com.velleto.utils.LoadUtils;
import com.velleto.utils.MResource;
import com.velleto.utils.SQLite.SqAccountUtils;
import com.velleto.utils.StoreUtils;
import com.velleto.utils.http.ApiRequest;
import com.velleto.utils.http.HttpCallBack;
import com.velleto.utils.login.LoginUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONObject;

public class DialogLogin extends DialogBase implements View.OnClickListener {
    private static final String TAG = "DialogLogin";
    private Context mContext;
    private MResource mResource;
    private EditText etUserName, etPassWord;
    private ImageView ivPasswordState;
    private boolean isLook = true;
    private LoginStateListener mLoginStateListener;
    /**
     * In milliseconds: 5000 means an anonymous login can start at most once every 5 s.
     */
    private static final int MIN_DELAY_TIME = 5000;  // 两次点击间隔时间
    /**
     * Static, so the throttle is shared by every DialogLogin and survives closing and reopening;
     * it starts at 0, so the first tap always passes.
     */
    private static long lastClickTime;
    private DialogAccountPopupWindow dialogAccountPopupWindow;
    private LoginUtil mLoginUtil;

    /**
     * The listener must not be null, because a successful login calls it without a check.
     */
    public DialogLogin(final Context context, LoginStateListener loginStateListener) {
        super(context, new MResource(context).getResStyle("cz_style_dialog"));
        mResource = new MResource(context);
        setCancelable(false);
        mContext = context;
        mLoginStateListener = loginStateListener;

    }

    /**
     * 登录界面回调
     */
    public interface LoginStateListener {
        void onLoginCallback();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mResource.getLayoutId("cz_dialog_login"));
        initView();
        initData();
    }

    private void initView() {
        this.setFullScreen();

        etUserName = (EditText) findViewById(mResource.getResId("et_user_name"));
        etPassWord = (EditText) findViewById(mResource.getResId("et_user_password"));
        ivPasswordState = (ImageView) findViewById(mResource.getResId("iv_password_state"));
        ivPasswordState.setOnClickListener(this);
        findViewById(mResource.getResId("iv_down")).setOnClickListener(this);
        findViewById(mResource.getResId("btn_login")).setOnClickListener(this);
        findViewById(mResource.getResId("btn_anonymity_login")).setOnClickListener(this);
        findViewById(mResource.getResId("tv_go_register")).setOnClickListener(this);
        findViewById(mResource.getResId("tv_retrieve_password")).setOnClickListener(this);
        findViewById(mResource.getResId("btn_login_bind")).setOnClickListener(this);
    }

    private void initData() {
        // Built once per dialog, so the drop-down shows the accounts stored when the dialog was
        // created; accounts saved later appear only in a new dialog.
        dialogAccountPopupWindow = new DialogAccountPopupWindow(mContext, etUserName, new DialogAccountPopupWindow.AccountInterface() {
            @Override
            public void getAccountInterface(String account, String password) {
                etUserName.setText(account);
                etPassWord.setText(password);
            }
        });

        // Runs every time the dialog is shown. The saved credentials are filled in only when the
        // stored name type is 0, but the cursor moves to the end of the name either way.
        this.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (StoreUtils.getDefaultUserNameType(mContext) == 0) {
                    etUserName.setText(StoreUtils.getDefaultUserName(mContext));
                    etPassWord.setText(StoreUtils.getDefaultPassword(mContext));
                }
                etUserName.setSelection(etUserName.getText().toString().length());
            }
        });

        mLoginUtil = new LoginUtil(mContext, new LoginUtil.LoginLister() {
            @Override
            public void onLogin(boolean isSuccess, String data) {
                // Order matters: the SDK callback hears of the login before mLoginStateListener
                // does, and the dialog closes last; on failure it stays open for another try.
                if (isSuccess) {
                    CzManager.getCallBackListener().onLogin(0, data);
                    mLoginStateListener.onLoginCallback();
                    DialogLogin.this.dismiss();
                } else {
                    CzManager.getCallBackListener().onLogin(1, data);
                }
            }
        });
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == mResource.getResId("btn_login")) {
            // No checks here: the fields are passed as typed, empty ones included.
            mLoginUtil.toLogin(1, etUserName.getText().toString(), etPassWord.getText().toString());
        } else if (id == mResource.getResId("btn_anonymity_login")) {
            // isFastClick resets the timer even on a rejected tap. Example with taps at 0, 3000
            // and 7000 ms: the first passes, the second is rejected and moves the mark to 3000, so
            // the third comes only 4000 ms later and is rejected too.
            if (isFastClick()) {
                CzToast.show(mContext, "点击太快，请稍后再试");
            } else {
                anonymityLogin();
            }
        } else if (id == mResource.getResId("tv_go_register")) {
            LoadUtils.showRegisterUi(mContext);
            this.dismiss();
        } else if (id == mResource.getResId("iv_password_state")) {
            changeLookState();
        } else if (id == mResource.getResId("iv_down")) {
            dialogAccountPopupWindow.show();

        } else if (id == mResource.getResId("btn_login_bind")) {
            // Both buttons open the same phone dialog; true is passed for bind and false for
            // password recovery.
            LoadUtils.showDialogPhone(mContext, true);
            this.dismiss();
        } else if (id == mResource.getResId("tv_retrieve_password")) {
            LoadUtils.showDialogPhone(mContext, false);
            this.dismiss();
        }


    }

    /**
     * setBackground needs API 16, hence the suppressed check.
     */
    @SuppressLint("NewApi")
    private void changeLookState() {
        if (isLook) {
            etPassWord.setInputType(InputType.TYPE_CLASS_TEXT);
            ivPasswordState.setBackground(mContext.getResources().getDrawable(mResource.getResDraw("cz_password_state_false")));
            isLook = false;
        } else {
            etPassWord.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            ivPasswordState.setBackground(mContext.getResources().getDrawable(mResource.getResDraw("cz_password_state_true")));
            isLook = true;
        }

    }


    /**
     * 匿名登录
     */
    private void anonymityLogin() {
        // An 8-character account from RandomUntil.getNumSmallLetter and a 6-character password
        // from getRandomNumber are written into the fields before the request, so they stay there
        // whatever the request returns.
        final String account = RandomUntil.getNumSmallLetter(8);
        final String password = RandomUntil.getRandomNumber(6);
        // The device id is stored before registering, as in DialogAccountBind.sendPhoneVc.
        ConfigUtils.setUniqueID(DeviceUtils.getDeviceId(mContext));
        etPassWord.setText(password);
        etUserName.setText(account);

        ApiRequest.requesRegister(account, password, new HttpCallBack(mContext, true) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * Drop-down under the name field that lists saved account names; choosing one passes the name
     * and its stored password back through AccountInterface and closes the list.
     */
    public static class DialogAccountPopupWindow extends ListPopupWindow {

        private List<String> dataLists = new ArrayList<>();

        DialogAccountPopupWindow(Context context, View anchorView, final AccountInterface accountInterface) {
            super(context);

            // Maps each account name to its saved password; the item listener keeps it to look up
            // the password of the chosen name.
            final Map<String, String> account = SqAccountUtils.queryData();

            // listIterator(size) starts past the last entry and walks backwards, so the list holds
            // the names in reverse of the map's order: entries A, B, C become C, B, A.
            ListIterator<Map.Entry<String, String>> li = new ArrayList<>(account.entrySet()).listIterator(account.size());
            while (li.hasPrevious()) {
                Map.Entry<String, String> entry = li.previous();
                dataLists.add(entry.getKey());
            }
            this.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, dataLists));
            this.setAnchorView(anchorView);
            this.setModal(true);
            this.setHeight(ListPopupWindow.WRAP_CONTENT);
            this.setWidth(ListPopupWindow.WRAP_CONTENT);
            this.setBackgroundDrawable(context.getResources().getDrawable(new MResource(context).getResDraw("cz_popup_bg")));
            this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    accountInterface.getAccountInterface(dataLists.get(position), account.get(dataLists.get(position)));
                    dismiss();
                }
            });
        }

        /**
         * 下拉框数选择回调
         */
        public interface AccountInterface {
            /**
             * 账号选择
             *
             * @param account  账号
             * @param password 密码
             */
            void getAccountInterface(String account, String password);
        }

    }

    /**
     * Returns true when less than MIN_DELAY_TIME ms has passed since the previous call, and always
     * records the current time.
     */
    public static boolean isFastClick() {
        boolean flag = true;
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime) >= MIN_DELAY_TIME) {
            flag = false;
        }
        lastClickTime = currentClickTime;
        return flag;
    }

}
