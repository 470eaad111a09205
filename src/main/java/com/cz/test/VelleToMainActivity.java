/*
 * Demo game screen that drives the CzManager facade. onCreate registers one CzListener through
 * CzManager.init, and a list of buttons maps taps to login, role creation, payment, logout and
 * exit calls. Results from those calls come back later through the listener registered in
 * initData, so init must run before any list item is tapped. Every Activity lifecycle callback is
 * forwarded to the matching CzManager static. Payment and role data are built fresh on each tap by
 * getCzInfo and getRoleInfo.
 */
package com.cz.test;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.velleto.CzInfo;
import com.velleto.CzManager;
import com.velleto.CzUser;
import com.velleto.Listener.CzListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VelleToMainActivity extends Activity {
    private String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initData must run before initView so the listener is stored in CzManager before any
        // button can trigger an SDK call.
        initData();
        initView();
    }

    private void initData() {
        /*******************************************************
         **                      初始化                      **
         ****************以下为demo内容**************************/
        Activity activity = VelleToMainActivity.this;
        Log.i("xiaomi","velleto aContext-->"+activity);
        Log.i("xiaomi","velleto activity-->"+activity.getApplication());
        // The listener given here is kept in a CzManager static field and receives all later SDK
        // results; onInit, onLogin and onExit treat code 0 as success.
        CzManager.init(this, new CzListener() {
            @Override
            public void onInit(int code, String msg) {
                if (code == 0) {
                    Log.e(TAG, "初始化成功");
                }
            }

            @Override
            public void onLogin(int code, String msg) {
                if (code == 0) {
                    // After a successful login the uid and token are read from CzUser's static
                    // fields; this demo does not keep the returned values.
                    CzUser.getUid();
                    CzUser.getToken();
                }

            }

            @Override
            public void onLogout(int code) {

            }

            @Override
            public void onRole(int code) {

            }

            @Override
            public void onRealNameVerify(int code) {
                // verify_status starts at 3 in CzUser, which matches neither VERIFY_SUCCESS (1)
                // nor VERIFY_FAIL (2), so neither branch runs until the SDK sets it.
                int verify_status = CzUser.getVerify_status();
                if (verify_status == CzUser.VERIFY_SUCCESS) {
                    int age = CzUser.getAge();
                    int sex = CzUser.getSex();

                } else if (verify_status == CzUser.VERIFY_FAIL) {
                    Toast.makeText(VelleToMainActivity.this, "失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onPay(int code) {

            }

            @Override
            public void onExit(int code) {
                if (code == 0) {
                    // Exit with code 0 ends the whole process, not just this Activity.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
        /*******************************************************
         **                      初始化                      **
         ****************以上为demo内容**************************/
    }

    private void initView() {
        // The array order fixes the positions used in the switch below; the sixth item, position 5,
        // runs the SDK init again.
        String[] text = {"登录", "创建角色", "开始支付", "注销账号", "退出游戏", "初始化"};
        ListView listView = (ListView) findViewById(R.id.lv);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, text);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                switch (position) {
                    case 0: //登录
                        //登录成功后的回调已经在初始化中进行处理,故初始化中加载成功后则登录页只需要调用原有登录方法即可
                        CzManager.showLoginUI(VelleToMainActivity.this);
                        break;
                    case 1: //创建角色
                        // ROLE_CREATE is "1"; every tap sends the same fixed role fields from
                        // getRoleInfo.
                        CzManager.updateRole(VelleToMainActivity.this,getRoleInfo(),CzInfo.ROLE_CREATE);
                        break;
                    case 2: // 开始支付
                        CzManager.showPayUI(VelleToMainActivity.this, getCzInfo());
                        break;
                    case 3: //注销账号
                        CzManager.logout(VelleToMainActivity.this);
                        break;
                    case 4://退出游戏
                        CzManager.exit(VelleToMainActivity.this);
                        break;
                    case 5://初始化
                        initData();
                        break;
                    default:
                        break;
                }
            }

        });
    }

    private CzInfo getCzInfo() {
        // The order starts from the role fields, so role_id, server_id and the rest go into the
        // body before the product fields are added.
        CzInfo perfectInfo = getRoleInfo();
        perfectInfo.setMoney("1");//************充值金额************
        perfectInfo.setProductId("test888");//*****游戏商品ID
        perfectInfo.setProductName("1元宝");
        perfectInfo.setProductDes("商品介绍描述详情");//商品介绍描述
        // The client order number is the current local time as a 14-digit yyyyMMddHHmmss string,
        // so two taps within the same second produce the same order number.
        perfectInfo.setCpOrder(new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()));
        perfectInfo.setExt("1");
        return perfectInfo;
    }

    private CzInfo getRoleInfo() {
        CzInfo roleInfo = new CzInfo();
        roleInfo.setRoleId("1");//*****角色Id
        roleInfo.setRoleName("1");//*****角色名称
        // setRoleLevel replaces an empty level with "1"; a value such as "12" is kept unchanged.
        roleInfo.setRoleLevel("12");//*****角色等级,缺省从第1等级开始
        roleInfo.setRoleVip("1");//*****角色VIP等级
        roleInfo.setRoleServerId("1");//*****角色所在服务器ID
        roleInfo.setRoleServerName("1");//*****角色所在服务器名称
        // The party name is not put into the request body; getPartyName returns "无" when it is
        // empty.
        roleInfo.setPartyName("1");//*****角色所在公会,没有时取值为“无”
        return roleInfo;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CzManager.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CzManager first hands the result to the login listener, if one exists, and then to
        // LoadUtils.
        CzManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press opens the SDK exit flow; auto-repeat presses do not. Returning
        // true blocks the default finish, so the app closes only when onExit gets code 0 and kills
        // the process.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            CzManager.exit(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration paramConfiguration) {
        super.onConfigurationChanged(paramConfiguration);
        CzManager.onConfigurationChanged(paramConfiguration);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CzManager.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CzManager.onPause();
    }

    //6.0权限调用
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super is not called here; the permission result goes straight to the SDK.
        CzManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        CzManager.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CzManager.onResume();
    }


    /*******************************************************
     **                     监听周期                     **
     ****************以下固定写法**************************/
    @Override
    protected void onStart() {
        super.onStart();
        CzManager.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        CzManager.onStop();
    }

}
