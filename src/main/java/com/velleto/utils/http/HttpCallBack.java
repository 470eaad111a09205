/*
 * Receives the raw reply text on the UI thread, parses it as JSON and turns it into onSuccess or
 * onFailure for the subclass. A progress dialog can be shown as soon as the callback is
 * constructed, and it is closed after each response is handled. The server's error text is toasted
 * depending on showErro, and code 1002 starts a token refresh or a logout.
 */
package com.velleto.utils.http;

import android.content.Context;
import android.text.TextUtils;

import com.velleto.CzManager;
import com.velleto.tools.CZProgressDialog;
import com.velleto.tools.CzToast;
import com.velleto.utils.SQLite.SqLiteDBUtils;
import com.velleto.utils.StoreUtils;
import com.velleto.utils.login.LoginUtil;

import org.json.JSONObject;

public abstract class HttpCallBack {
    private boolean showdialog;
    private CZProgressDialog progressDialog;
    private Context mContext;
    /**
     * Only "2" lets onResponse toast the server's error field. Any other value keeps that error
     * silent.
     */
    private String showErro = "2";
    private boolean isLogin;

    public HttpCallBack(Context context,boolean showdialog){
        this.mContext = context;
        this.showErro = "2";
        this.showdialog = showdialog;
        // The dialog opens at construction, before the request starts. A null context skips it,
        // which leaves dismissDialog with nothing to do.
        if(this.showdialog && context != null) {
            progressDialog = new CZProgressDialog(mContext, null);
            progressDialog.showDialog();
        }
    }

    public HttpCallBack(Context context,boolean showdialog,String showErro){
        this.mContext = context;
        this.showErro = showErro;
        this.showdialog = showdialog;
        if(this.showdialog && context != null) {
            progressDialog = new CZProgressDialog(mContext, null);
            progressDialog.showDialog();
        }
    }

    public void dismissDialog(){
        if (progressDialog != null) {
            // Any exception thrown while closing the dialog is swallowed.
            try {
                progressDialog.dismissDialog();
            }catch(Exception e) {

            }
        }
    }

    public Context getContext(){

        return mContext;
    }

    public abstract void onFailure(String result);

    public abstract void onSuccess(JSONObject object);

    public void onResponse(String result){
        JSONObject object = null;
        try {
            // This runs on the raw text before parsing, so any reply containing success anywhere
            // clears the stored SQLite data.
            if (result.contains("success")) {
                SqLiteDBUtils.deleteData();
            }
            object = new JSONObject(result);
            String code;
            if (object.has("code")) {
                code = object.getString("code");
            } else {
                // A reply with no code field is treated as "0", which counts as a failure.
                code = "0";
            }
            if (object.has("error")) {
                if ("2".equals(showErro)) {
                    CzToast.show(mContext, object.getString("error"));
                }
            }
            if(code.equals("1")) {
                onSuccess(object);
            } else {
                // Codes 1001 and 1003 to 1009 get no special handling. Every code other than "1",
                // including 1002, still reaches onFailure below.
                switch (code) {
                    case "1001":
                    case "1003":
                    case "1004":
                    case "1005":
                    case "1006":
                    case "1007":
                    case "1008":
                    case "1009":
                        break;
                    case "1002":
                        // For 1002, a stored refresh token triggers LoginUtil.refreshToken.
                        // Otherwise the user is logged out.
                        if (TextUtils.isEmpty(StoreUtils.getRefreshToken(mContext))) {
                            CzManager.logout(mContext);
                        }else {
                            LoginUtil.refreshToken(mContext);
                        }
                        break;
                }

                onFailure(object.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Text that is not JSON reaches onFailure unchanged. An exception after parsing
            // succeeds, such as one thrown by onSuccess, is only printed.
            if (object == null) {
                onFailure(result);
            }
        } finally {
            dismissDialog();
        }
    }
}
