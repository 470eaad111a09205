/*
 * SQLiteOpenHelper for the file order_db.db3 at version 1, holding order_table for purchase
 * records and account_table for credentials. The first open runs onCreate, which executes both
 * CREATE TABLE IF NOT EXISTS statements. Every later open on a writable connection turns on
 * foreign key enforcement in onOpen. onUpgrade has an empty body, so raising DATABSE_VERSION runs
 * it without altering either table.
 */
package com.velleto.utils.SQLite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SqLiteDBHelperUtils
 */
public class SqLiteDBHelperUtils extends SQLiteOpenHelper {

    private static final String TAG = "SqLiteUtils";

    private static final String DATABASE_NAME = "order_db.db3";// 数据库名
    private static final int DATABSE_VERSION = 1;// 数据库版本
    /**
     * Other classes reference this public name; SqAccountUtils uses the literal "account_table",
     * which has to stay equal to it.
     */
    public static final String DATABASE_TABLE_NAME = "order_table";// 表名
    public static final String DATABASE_ACCOUNT_TABLE_NAME = "account_table";// 表名

    //构造方法
    public SqLiteDBHelperUtils(Context context) {
        // The null cursor factory makes queries return the framework's default cursors.
        super(context, DATABASE_NAME, null, DATABSE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both statements use IF NOT EXISTS, so running them against a file that already has the
        // tables leaves the existing rows as they are.
        db.execSQL(ORDER_CRESTE_TABLE_SQL);//创建订单信息表
        db.execSQL(ORDER_CRESTE_ACCOUNT_TABLE_SQL);//创建账号密码表
    }

    //更新数据库
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            //启用外键约束
            String enableFK = "PRAGMA foreign_keys = 1;";
            db.execSQL(enableFK);
        }
    }


    //创建订单信息数据库语句
    private static final String ORDER_CRESTE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_NAME
                    + "(id integer primary key autoincrement,"
                    + "purchaseData varchar(400) not null,"
                    + "dataSignature varchar(400),"
                    + "orderId varchar(50) not null,"
                    + "orderAmount varchar(50) not null,"
                    + "payType varchar(20) not null,"
                    + "uid varchar(40) not null"
                    + ");";

    //创建账号密码数据库语句
    private static final String ORDER_CRESTE_ACCOUNT_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + DATABASE_ACCOUNT_TABLE_NAME
                    + "(id integer primary key autoincrement,"
                    + "account varchar(20) not null,"
                    + "password varchar(20) not null"
                    + ");";






}
