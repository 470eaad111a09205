/*
 * Keeps purchase records in order_table and resends them to the server on a repeating timer until
 * they are deleted. insertData stores a request's parameters with the current uid and payment
 * type. The constructor's Handler runs queryData 100 ms after construction and then every 60
 * seconds. Each pass sends the current user's rows through ApiRequest.sendPayData with the
 * callback from PayUtils. deleteData removes the row whose order id ConfigUtils currently holds,
 * then clears that id. The static noticeTime and mPurchaseData cap how many passes keep sending.
 */
package com.velleto.utils.SQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.velleto.utils.ConfigUtils;
import com.velleto.utils.StoreUtils;
import com.velleto.utils.http.ApiRequest;
import com.velleto.utils.http.HttpCallBack;
import com.velleto.utils.http.RequestParams;
import com.velleto.utils.payutils.PayUtils;

import java.util.TreeMap;

/**
 * SqLiteDBUtils 订单信息
 */
public class SqLiteDBUtils {

    /**
     * Starts at 10 and only decreases; once it reaches 0, every later pass stops before sending
     * anything.
     */
    private static int noticeTime = 10;
    private static String mPurchaseData;
    private static Context mContext;
    /**
     * Timer period in milliseconds: 60 * 1000 = 60000, one minute.
     */
    private static final int HAND_TIME = 60 * 1000;
    private static final String TAG = "SqLiteDBUtils";
    static SqLiteDBHelperUtils mSqLiteDBHelperUtils;
    static SQLiteDatabase mSqLiteDatabase;
    private static HttpCallBack mHttpCallBack;

    //构造方法
    public SqLiteDBUtils(Context context) {
        this.mContext = context;
        initDataBase();
        // Each constructed instance starts its own repeating chain on this Handler.
        initTimer();
    }

    //初始化数据
    private static void initDataBase() {

        mSqLiteDBHelperUtils = new SqLiteDBHelperUtils(mContext);
        mSqLiteDatabase = mSqLiteDBHelperUtils.getWritableDatabase();
        mHttpCallBack = PayUtils.initPayCallBack(mContext);
    }

    //启动定时器
    private static void initTimer() {
        // A Handler built with no Looper argument binds to the calling thread's Looper, so the
        // constructor must run on a thread that has one, such as the main thread.
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The next run is scheduled before the query, so the one-minute cycle continues
                // even if queryData fails.
                handler.postDelayed(this, HAND_TIME);
                queryData();//查询未发送成功的订单
            }
        };
        //启动定时器
        handler.postDelayed(runnable, 100);

    }


    //保存订单
    public static void insertData(RequestParams params,String payType) {
        if (mSqLiteDatabase == null) {
            initDataBase();
        }
        TreeMap<String, String> stringParameter = params.getStringParameter();
        ContentValues values = new ContentValues();
        values.put("purchaseData", stringParameter.get("purchaseData"));
        values.put("dataSignature", stringParameter.get("dataSignature"));
        // The request parameter named "order" fills the orderId column that deleteData later
        // matches on.
        values.put("orderId", stringParameter.get("order"));
        values.put("orderAmount", stringParameter.get("orderAmount"));
        values.put("uid", StoreUtils.getUid(mContext));
        values.put("payType", payType);

        // purchaseData, orderId, orderAmount, payType and uid are declared not null, so a missing
        // value in any of them makes this insert fail without a row being stored.
        mSqLiteDatabase.insert(SqLiteDBHelperUtils.DATABASE_TABLE_NAME, null, values);
        Log.i(TAG, "insert success");

    }

    //查询订单信息
    public static void queryData() {

        if (mSqLiteDatabase == null) {
            initDataBase();
        }
        String uid = StoreUtils.getUid(mContext);

        // With no stored uid, for example before login, nothing is resent; rows stay queued for a
        // later pass.
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        Cursor cursor = null;
        try {
            // Only rows saved under the current uid are resent, so another user's queued orders
            // wait until that user is active.
            cursor = mSqLiteDatabase.query(SqLiteDBHelperUtils.DATABASE_TABLE_NAME, null, "uid=?", new String[]{uid}, null, null, null);
            while (cursor.moveToNext()) {

                String purchaseData = cursor.getString(cursor.getColumnIndex("purchaseData"));
                String dataSignature = cursor.getString(cursor.getColumnIndex("dataSignature"));
                String OrderId = cursor.getString(cursor.getColumnIndex("orderId"));
                String orderAmount = cursor.getString(cursor.getColumnIndex("orderAmount"));
                String paytype = cursor.getString(cursor.getColumnIndex("payType"));
                // Worked case: the first row ever read sets mPurchaseData and drops noticeTime
                // from 10 to 9. Each later pass that reaches the same purchaseData drops it by 1
                // before sending. That row is sent on passes 1 to 10, and on pass 11 the loop
                // breaks at its first row. Other rows are sent without decrementing.
                if (noticeTime <= 0) {
                    break;
                }
                if (noticeTime == 10) {
                    noticeTime = noticeTime - 1;
                    mPurchaseData = purchaseData;
                } else {
                    if (mPurchaseData.equals(purchaseData)) {
                        noticeTime = noticeTime - 1;
                    }
                }
                ApiRequest.sendPayData(true,
                        purchaseData,
                        OrderId,
                        orderAmount,
                        dataSignature,
                        "",
                        paytype,
                        mHttpCallBack);
            }
        } catch (Exception e) {
            Log.e(TAG, "查询数据库出现问题" + e.toString());
        }
        // The cursor is closed after the try, so it is released whether or not reading threw.
        if (cursor != null) {
            cursor.close();
        }

    }

    //删除订单信息
    public static void deleteData() {
        try {
            // The id comes from ConfigUtils rather than a parameter; an empty id makes the call a
            // no-op.
            String orderId = ConfigUtils.getOrderId();
            if (TextUtils.isEmpty(orderId)) {
                return;
            }
            mSqLiteDatabase.delete(SqLiteDBHelperUtils.DATABASE_TABLE_NAME, "orderId = ?", new String[]{orderId});
            // Clearing the stored id makes a repeated call do nothing until a new order id is set.
            ConfigUtils.setOrderId("");
            Log.i(TAG, "delete success");

        } catch (Exception e) {
            Log.e(TAG, "数据删除出现问题" + e.toString());
        }
    }


}
