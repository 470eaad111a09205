/*
 * Shows a full-screen registration form that validates a user name and password, registers the
 * account on the server and then logs straight in with the name the server returns. onCreate binds
 * the views and creates the LoginUtil whose listener reports the login result to the game through
 * CzManager's callback. submit uses that LoginUtil once the register request succeeds. The back
 * key can't close the dialog, so it closes after a register success response, after a successful
 * login, or when switching to the login screen.
 */
package com.velleto.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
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
import com.velleto.utils.StoreUtils;
import com.velleto.utils.http.ApiRequest;
import com.velleto.utils.http.HttpCallBack;
import com.velleto.utils.login.LoginUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogRegister extends DialogBase implements View.OnClickListener {

    private EditText et_userName;//用户名
    private EditText et_passWord;//密码
    private Button btn_submit;
    private TextView tv_goLogin;
    private TextView tv_agreement;//协议
    private ImageView iv_password_state;//密码可见状态
    /**
     * Flipped on each tap of the password eye icon; its value chooses which input type and icon
     * that tap applies.
     */
    private boolean isLook = false;
    private  MResource mResource;//资源ID管理类
    private Context mContext;
    private JSONObject userJson;
    private LoginUtil mLoginUtil;//登录

    public DialogRegister(Context context) {
        super(context, new MResource(context).getResStyle("cz_style_dialog"));
        mResource = new MResource(context);
        mContext = context;
        setCancelable(false);//按返回键，不能关闭对话框
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mResource.getLayoutId("cz_dialog_register"));
        setFullScreen();
        et_userName = (EditText) findViewById(mResource.getResId("et_user_name"));
        et_passWord = (EditText) findViewById(mResource.getResId("et_user_password"));
        btn_submit = (Button) findViewById(mResource.getResId("btn_submit"));
        tv_goLogin = (TextView) findViewById(mResource.getResId("bt_go_login"));
        tv_agreement = (TextView) findViewById(mResource.getResId("tv_agreement"));
        iv_password_state = (ImageView) findViewById(mResource.getResId("iv_password_state"));

        iv_password_state.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        tv_goLogin.setOnClickListener(this);
        tv_agreement.setOnClickListener(this);
        //创建登录
        mLoginUtil = new LoginUtil(mContext, new LoginUtil.LoginLister() {
            // Success sends code 0 with an empty message and closes the dialog; failure sends code
            // 1 with the listener's uid argument as the message and leaves the form open.
            @Override
            public void onLogin(boolean success, String uid) {
                //登录成功
                if (success) {
                    // 游戏客户端登录成功回调
                    CzManager.getCallBackListener().onLogin(0, "");
                    DialogRegister.this.dismiss();
                } else {
                    // 游戏客户端登录失败回调
                    CzManager.getCallBackListener().onLogin(1, uid);
                }
            }
        });

        // One HTML string holds the lead-in text in white and the agreement title in blue, so
        // Html.fromHtml shows both colours in a single TextView.
        final String content = "<font color=\"#FFFFFF\">" + mContext.getResources().getString(mResource.getResStr("agreement_content")) + "</font><font color=\"#0084ff\">" +
                mContext.getResources().getString(mResource.getResStr("agreement_title")) + "</font>";
        tv_agreement.setText(Html.fromHtml(content));
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        if (clickId == mResource.getResId("btn_submit")) {
            submit();
        } else if (clickId == mResource.getResId("bt_go_login")) {
            LoadUtils.showLogin(mContext);
            dismiss();
        } else if (clickId == mResource.getResId("tv_agreement")) {
            // The agreement page is a relative path carrying package name, language and version,
            // and opens over this form without closing it.
            new DialogWeb(mContext, "api/home/protocol?packageName=" + ConfigUtils.getPackageName() + "&language=" + ConfigUtils.getLanguageType() + "&version=2")
                    .show();
        }else if(clickId==mResource.getResId("iv_password_state")){
            //isLook为true时显示明文密码，否则隐藏密码
            if(isLook){
                et_passWord.setInputType(InputType.TYPE_CLASS_TEXT);
                iv_password_state.setBackground(mContext.getResources().getDrawable(mResource.getResDraw("cz_password_state_true")));
                isLook = false;
            }else{
                et_passWord.setInputType(129);
                iv_password_state.setBackground(mContext.getResources().getDrawable(mResource.getResDraw("cz_password_state_false")));
                isLook = true;
            }
        }
    }

    /**
     * Both fields are trimmed and the name is checked before the password, so only the first
     * failing rule is toasted and no request is sent.
     */
    private void submit() {
        String userName = et_userName.getText().toString().trim();
        final String passWord = et_passWord.getText().toString().trim();
        if (!RegexCheck.checkUsername(userName)) {
            CzToast.show(mContext, mContext.getResources().getString(mResource.getResStr("register_account_failed")));

            return;
        }
        if (!RegexCheck.checkPassword(passWord)) {
            CzToast.show(mContext, mContext.getResources().getString(mResource.getResStr("register_password_failed")));

            return;
        }
        ConfigUtils.setUniqueID(DeviceUtils.getDeviceId(mContext));//获取设备号

        ApiRequest.requesRegister(userName, passWord, new HttpCallBack(mContext, true) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // The server's user field, not the typed name, is saved as the default name
                    // and used for the login together with the typed password.
                    String username = jsonObject.getJSONObject("data").getString("user");
                    // 正确赋值注册的用户名
                    StoreUtils.setDefaultUserName(DialogRegister.this.mContext, username, 0);
                    DialogRegister.this.mLoginUtil.toLogin(1, username, passWord);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even when data.user is missing, so such a response closes the form without
                // logging in.
                DialogRegister.this.dismiss();
            }

            @Override
            public void onFailure(String jsonObject) {

            }
        });
    }
}
