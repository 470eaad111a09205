/*
 * Runs one form for two flows, chosen by isPhoneReg: registering an account by phone, or resetting
 * the password of one. The user enters a phone number, a password and an SMS code. The bt_vc
 * button asks ApiRequest.sendPhoneVc to send a code, and submit checks the fields before calling
 * ApiRequest.phoneRegist with "register" or "reset". A successful registration logs in at once
 * with the same phone and password through LoginUtil, whose listener reports to the CzManager
 * callback and closes the dialog.
 */
package com.velleto.view;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleto.CzManager;
import com.velleto.tools.CzToast;
import com.velleto.tools.RegexCheck;
import com.velleto.utils.ConfigUtils;
import com.velleto.utils.DeviceUtils;
import com.velleto.utils.LoadUtils;
import com.velleto.utils.MResource;
import com.velleto.utils.http.ApiRequest;
import com.velleto.utils.http.HttpCallBack;
import com.velleto.utils.login.LoginUtil;

import org.json.JSONObject;

public class DialogAccountBind extends DialogBase implements View.OnClickListener{
    private Context mContext;
    private MResource mResource;
    private final String TAG = "DialogAccountBind";
    private EditText etUserName, etUserPassword, etUserVc;
    private ImageView ivPasswordState;
    /**
     * Fixed at construction; it decides the title text, the mode string sent to phoneRegist and
     * whether a successful submit goes on to log in.
     */
    private boolean mIsPhoneReg;
    /**
     * True while the next tap on the eye icon should reveal the password; changeLookState flips it
     * on every tap.
     */
    private boolean isLook = true;
    private LoginUtil mLoginUtil;

    public DialogAccountBind(Context context,boolean isPhoneReg) {
        super(context,new MResource(context).getResStyle("cz_style_dialog"));
        setCancelable(false);
        this.mResource = new MResource(context);
        this.mContext = context;
        this.mIsPhoneReg = isPhoneReg;
        // Success reports code 0 with the login data and closes the dialog; failure reports code 1
        // and leaves the form open so the user can retry.
        mLoginUtil = new LoginUtil(context, new LoginUtil.LoginLister() {
            @Override
            public void onLogin(boolean isSuccess, String data) {
                if (isSuccess) {
                    CzManager.getCallBackListener().onLogin(0, data);
                    DialogAccountBind.this.dismiss();
                } else {
                    CzManager.getCallBackListener().onLogin(1, data);
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mResource.getLayoutId("cz_dialog_bind"));
        this.setFullScreen();
        etUserName = (EditText) findViewById(mResource.getResId("et_user_name"));
        etUserPassword = (EditText) findViewById(mResource.getResId("et_user_password"));
        etUserPassword = (EditText) findViewById(mResource.getResId("et_user_password"));
        etUserVc = (EditText) findViewById(mResource.getResId("et_user_vc"));
        findViewById(mResource.getResId("btn_submit")).setOnClickListener(this);
        findViewById(mResource.getResId("bt_go_login")).setOnClickListener(this);
        findViewById(mResource.getResId("bt_vc")).setOnClickListener(this);
        ivPasswordState = (ImageView) findViewById(mResource.getResId("iv_password_state"));
        ivPasswordState.setOnClickListener(this);
        // In reset mode only the title changes, to the password-recovery wording; the same fields
        // serve both flows.
        if (!mIsPhoneReg) {
            ((TextView) findViewById(mResource.getResId("tv_register_title"))).setText("找回密码");
        }
    }

    @Override
    public void onClick(View v) {
        // The ids are looked up by name at runtime, so they are not compile-time constants and are
        // matched with an if chain rather than a switch.
        int i = v.getId();
        if (i == mResource.getResId("btn_submit")) {
            toSumit();
        } else if (i == mResource.getResId("bt_go_login")) {
            LoadUtils.showLogin(mContext);
            this.dismiss();
        } else if (i == mResource.getResId("iv_password_state")) {
            changeLookState();
        } else if (i == mResource.getResId("bt_vc")) {
            // A code is requested only for a non-empty number that passes
            // RegexCheck.isPhoneNumber; otherwise a toast is shown and nothing is sent.
            final String etPhone = etUserName.getText().toString();
            if (!TextUtils.isEmpty(etPhone) && RegexCheck.isPhoneNumber(etPhone)) {
                sendPhoneVc(etPhone);
            } else {
                CzToast.show(mContext, "手机号码输入有误");
            }
        }
    }

    private void changeLookState() {
        if (isLook) {
            // Class text without the password variation shows the characters; the else branch
            // hides them again by OR-ing TYPE_TEXT_VARIATION_PASSWORD back in.
            etUserPassword.setInputType(InputType.TYPE_CLASS_TEXT);
            ivPasswordState.setBackground(mContext.getResources().getDrawable(mResource.getResDraw("cz_password_state_false")));
            isLook = false;
        } else {
            etUserPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            ivPasswordState.setBackground(mContext.getResources().getDrawable(mResource.getResDraw("cz_password_state_true")));
            isLook = true;
        }
    }


    /**
     * 提交数据
     */
    private void toSumit() {
        final String etPhone = etUserName.getText().toString();
        final String password = etUserPassword.getText().toString();
        final String vc = etUserVc.getText().toString();
        // The checks run phone first, then password, then code, and the first failure shows its
        // toast and stops, so the user sees one message per tap.
        if (!TextUtils.isEmpty(etPhone) && RegexCheck.isPhoneNumber(etPhone)) {
            if (TextUtils.isEmpty(password)) {
                CzToast.show(mContext, "密码不能为空");
            } else if (TextUtils.isEmpty(vc)) {
                CzToast.show(mContext, "验证码不能为空");
            } else {
                // The true flag is the same show-progress switch that DialogNameVerify passes as
                // isShowProgressDialog.
                ApiRequest.phoneRegist(etPhone, password, vc, mIsPhoneReg ? "register" : "reset", new HttpCallBack(mContext, true) {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // Only registration goes on to a login; a reset just shows its toast and
                        // the dialog stays open.
                        if (DialogAccountBind.this.mIsPhoneReg) {
                            CzToast.show(DialogAccountBind.this.mContext, "手机注册成功");
                            DialogAccountBind.this.mLoginUtil.toLogin(1, etPhone, password);
                        } else {
                            CzToast.show(DialogAccountBind.this.mContext, "找回密码成功");
                        }
                    }

                    @Override
                    public void onFailure(String msg) {

                    }
                });
            }

        } else {
            CzToast.show(mContext, "输入的手机格式有误");
        }
    }

    /**
     * 获取手机验证码
     *
     * @param etPhoneStr 手机号码
     */
    private void sendPhoneVc(String etPhoneStr) {
        // The device id is stored through ConfigUtils.setUniqueID before the request is sent, the
        // same order that anonymityLogin in DialogLogin uses.
        ConfigUtils.setUniqueID(DeviceUtils.getDeviceId(mContext));
        ApiRequest.sendPhoneVc(etPhoneStr, new HttpCallBack(mContext, true) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                CzToast.show(DialogAccountBind.this.mContext, "手机验证码发送成功");
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }


}
