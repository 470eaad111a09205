/*
 * Real-name check for the stored default user. The form takes a name and an ID number, checks them
 * locally, and submits them through ApiRequest.sendVerifyInfo; getNameVerifyInfo instead asks the
 * server for the current status without showing the form. Both routes share the callback from
 * hadleVerifyData: a verified status stores age and sex in CzUser and closes the dialog, while any
 * other status shows the form. A verified adult is reported with code 0, a verified minor gets an
 * exit dialog after limit_time, and a failed request reports code 1.
 */
package com.velleto.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.velleto.CzManager;
import com.velleto.CzUser;
import com.velleto.tools.CzToast;
import com.velleto.tools.RegexCheck;
import com.velleto.utils.MResource;
import com.velleto.utils.StoreUtils;
import com.velleto.utils.http.ApiRequest;
import com.velleto.utils.http.HttpCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogNameVerify extends DialogBase implements View.OnClickListener {

    private Context mContext;
    private MResource mResource;
    private final String TAG = "DialogAccountBind";
    private EditText mEtVerifyName, mEtVerifyCard;
    final Handler mHandler = new Handler();
    private Boolean mHideColseBtn;
    private HttpCallBack httpCallBack;
    /**
     * Values of verify_status in the response. Only VERIFY_SUCCESS is compared, so 0, 2 or any
     * other value all count as not verified.
     */
    private static final int VERIFY_FAIL = 0;
    private static final int VERIFY_SUCCESS = 1;
    private static final int VERIFY_EXPIRED = 2;

    public DialogNameVerify(Context context) {
        super(context, new MResource(context).getResStyle("cz_style_dialog"));
        setCancelable(false);
        this.mResource = new MResource(context);
        this.mContext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mResource.getLayoutId("cz_dialog_verify"));
        this.setFullScreen();
        mEtVerifyName = (EditText) findViewById(mResource.getResId("et_verify_name"));
        mEtVerifyCard = (EditText) findViewById(mResource.getResId("et_verify_card"));

        findViewById(mResource.getResId("btn_verify_submit")).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == mResource.getResId("btn_verify_submit")) {
            toSumit();
        }
    }

    private void toSumit() {
        // Empty name, empty number and ID format are checked in that order, and only the first
        // problem is shown as a toast.
        final String name = mEtVerifyName.getText().toString();
        final String card = mEtVerifyCard.getText().toString();

        // Verify data
        if (TextUtils.isEmpty(name)) {
            CzToast.show(mContext, "姓名不能为空");
        } else if (TextUtils.isEmpty(card)) {
            CzToast.show(mContext, "身份证号码不能为空");
        } else if (!RegexCheck.isLegalId(card)) {
            CzToast.show(mContext, "身份证号码不正确，请检查");
        } else {
            final String user = StoreUtils.getDefaultUserName(mContext);
            // Submitting shows the progress indicator; the result arrives in the shared callback.
            ApiRequest.sendVerifyInfo(name, card, user, hadleVerifyData(true));
        }
    }

    /**
     * Can be called without showing the dialog first: the callback shows it only when the user is
     * not verified.
     */
    public void getNameVerifyInfo() {
        final String user = StoreUtils.getDefaultUserName(mContext);
        ApiRequest.getVerifyInfo(user, hadleVerifyData(false));
    }

    private HttpCallBack hadleVerifyData(final boolean isShowProgressDialog) {

        return new HttpCallBack(mContext, isShowProgressDialog) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONObject dataJson = jsonObject.getJSONObject("data");
                    int verifyStatus = dataJson.getInt("verify_status");

                    if (VERIFY_SUCCESS == verifyStatus) {
                        CzUser.setVerify_status(VERIFY_SUCCESS);
                        CzUser.setAge(Integer.parseInt(dataJson.getString("age")));
                        // "M" maps to SEX_MAN; any other value, an empty one included, maps to
                        // SEX_WOMAN.
                        CzUser.setSex("M".equals(dataJson.getString("sex")) ? CzUser.SEX_MAN : CzUser.SEX_WOMAN);

                        // Under 18, limit_time is a delay in milliseconds: with age 16 and
                        // limit_time 3600000, the underage DialogExit appears an hour later.
                        // Minors never get the onRealNameVerify(0) report.
                        if (Integer.parseInt(dataJson.getString("age")) < 18) {
                            long limtim = dataJson.getLong("limit_time");
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new DialogExit(DialogNameVerify.this.mContext, true).show();
                                }
                            }, limtim);
                        } else {
                            CzManager.getCallBackListener().onRealNameVerify(0);
                        }
                        DialogNameVerify.this.dismiss();
                    } else {

                        // Shows the form for an unverified user found by getNameVerifyInfo; on the
                        // submit path the dialog is already on screen.
                        DialogNameVerify.this.show();
                    }

                } catch (JSONException e) {
                    // A missing or mistyped key ends up here: the rest of the handling is skipped,
                    // no report reaches CzManager, and the dialog is neither shown nor closed.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String msg) {
                CzManager.getCallBackListener().onRealNameVerify(1);
            }
        };
    }

}
