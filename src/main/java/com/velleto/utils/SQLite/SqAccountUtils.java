/*
 * Saves account and password pairs in account_table and reads them all back as a map. The database
 * comes from SqLiteDBHelperUtils. The constructor stores the context and opens the database. The
 * static methods reopen the database lazily if it is still null, which works only after some
 * constructor call has set mContext. queryData returns a map keyed by account.
 */
package com.velleto.utils.SQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * SqAccountUtils 账号密码信息
 */
public class SqAccountUtils {

    private static Context mContext;
    //构造方法
    public SqAccountUtils(Context context) {
        // mContext is static, so this assignment replaces the context for every later static call,
        // whichever instance set it.
        this.mContext = context;
        initDataBase();
    }

    private static final String TAG = "SqLiteDBUtils";
    static SqLiteDBHelperUtils mSqLiteDBHelperUtils;
    static SQLiteDatabase mSqLiteDatabase;

    //初始化数据
    private static void initDataBase() {

        mSqLiteDBHelperUtils = new SqLiteDBHelperUtils(mContext);
        // On the first open of the file, getWritableDatabase runs the helper's onCreate, which
        // creates account_table before any insert or query touches it.
        mSqLiteDatabase = mSqLiteDBHelperUtils.getWritableDatabase();
    }


    //保存账号密码
    public static void insertData(String account,String password) {
        // This lazy reopen uses whatever static mContext is set, so it depends on a constructor
        // having run earlier.
        if (mSqLiteDatabase == null) {
            initDataBase();
        }
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("password", password);

        // Both columns are declared not null, so a null account or password makes SQLite reject
        // the row. SQLiteDatabase.insert reports this through its return value rather than by
        // throwing.
        mSqLiteDatabase.insert("account_table", null, values);
        Log.i(TAG, "insert success");

    }

    //查询账号信息
    public static Map queryData() {

        if (mSqLiteDatabase == null) {
            initDataBase();
        }

        Cursor cursor = null;
        // Accounts are the keys, so if the same account appears in two rows, the password of the
        // row read last wins.
        Map<String,String> accountMap = new HashMap<String,String>();
        try {
            cursor = mSqLiteDatabase.query("account_table", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                //读取信息
                String account = cursor.getString(cursor.getColumnIndex("account"));
                String password = cursor.getString(cursor.getColumnIndex("password"));
                //存入map集合
                accountMap.put(account,password);

            }
            //关闭
            cursor.close();
            // An empty table yields an empty map; null is returned only when the query or a read
            // throws.
            return accountMap;

        } catch (Exception e) {
            Log.e(TAG, "查询数据库出现问题" + e.toString());
            if (cursor != null)
                cursor.close();
            return null;
        }

    }

    //删除账号信息
    public static void deleteData(){

    }



}
