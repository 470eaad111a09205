/*
 * Serves two purposes, picked by the constructor. The two-argument form is an exit prompt whose
 * confirm button calls LoadUtils.recordExitGame(true). Its underage variant shows a play-time-over
 * message and hides the cancel button. The three-argument form with isExit false asks for
 * phone-state and storage permissions and requests them with code 1 on confirm. It also runs
 * mPermissionSuccess from onDismiss whenever the dialog closes.
 */
package com.velleto.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velleto.utils.LoadUtils;
import com.velleto.utils.MResource;

public class DialogExit extends DialogBase implements View.OnClickListener, DialogInterface.OnDismissListener {

    private static final String TAG = "DialogLogin";
    private Context mContext;
    private MResource mResource;
    private Button mCancelBt;
    private TextView mTextView;
    private boolean mIsExit = true;
    private boolean mIsUnderage = false;
    /**
     * Set only by the three-argument constructor, and run from onDismiss in permission mode.
     */
    private Runnable mPermissionSuccess;

    /**
     * 退出对话框
     *
     * @param context 上下文
     */
    public DialogExit(Context context, boolean isUnderage) {
        super(context, new MResource(context).getResStyle("cz_style_dialog"));
        mResource = new MResource(context);
        mContext = context;
        setCancelable(false);
        mIsUnderage = isUnderage;
        mIsExit = true;

    }

    /**
     * 退出对话框，isExit 为 false 时用于申请设备权限
     *
     * @param context
     * @param isExit
     * @param permissionSuccess
     */
    public DialogExit(Context context, boolean isExit, Runnable permissionSuccess) {
        super(context, new MResource(context).getResStyle("cz_style_dialog"));
        mResource = new MResource(context);
        mContext = context;
        mPermissionSuccess = permissionSuccess;
        // With isExit false the back key cannot close the dialog, which leaves the two buttons as
        // the only way out.
        setCancelable(isExit);
        // Only this constructor registers onDismiss, so the exit-mode dialog never runs a dismiss
        // callback.
        setOnDismissListener(this);
        mIsExit = isExit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mResource.getLayoutId("cz_dialog_exit"));
        initView();
    }

    private void initView() {
        this.setFullScreen();
        mTextView = (TextView) findViewById(mResource.getResId("cz_dialog_title"));
        mCancelBt = (Button) findViewById(mResource.getResId("bt_exit_cancel"));
        mCancelBt.setOnClickListener(this);
        Button exitBt = (Button) findViewById(mResource.getResId("bt_exit_exit"));
        exitBt.setOnClickListener(this);
        mCancelBt.setVisibility(View.VISIBLE);

        if (!mIsExit) {
            mTextView.setText("游戏需要获取您设备码信息");
            mCancelBt.setText("狠心拒绝");
            exitBt.setText("确定");
        }
        // Checked after the permission text, so when set the underage message wins; only the exit
        // constructor sets it.
        if (mIsUnderage) {
            underage();
        }

    }

    /**
     * 未成年人展示界面
     */
    private void underage() {
        mTextView.setText("好好学习，天天向上，你的游戏时长已到，请注意休息");
        mCancelBt.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == mResource.getResId("bt_exit_cancel")) {
            // In permission mode this dismissal also fires onDismiss, so mPermissionSuccess runs
            // after a refusal as well as after an accept.
            this.dismiss();
        } else if (id == mResource.getResId("bt_exit_exit")) {
            if (mIsExit) {
                LoadUtils.recordExitGame(true);
            } else {
                String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // The answer arrives in the Activity's onRequestPermissionsResult with request
                // code 1; dismissing right away runs mPermissionSuccess without waiting for that
                // answer.
                ActivityCompat.requestPermissions((Activity) mContext, permissions, 1);
                this.dismiss();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!mIsExit) {
            if (mPermissionSuccess != null) {
                mPermissionSuccess.run();
            }
        }
    }
}
