/*
 * Hosts the Unity player and connects the game to the Cz SDK. onCreate stores the instance in the
 * static context, registers the Unity message target and runs Init. Init registers the SDK
 * listener: a successful init opens the login UI, and a successful login fills mAccountInfo and
 * sends "loginSuccess" to Unity. Public methods expose account data, role reports, payments,
 * storage queries and resource extraction, and lifecycle events are forwarded to CzManager.
 * initSDK must run before checkVersion, getProgress or isUpdateState, because rescontroler stays
 * null until then.
 */
package com.jalvafen.ugqam;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;

import com.velleto.CzInfo;
import com.velleto.CzManager;
import com.velleto.CzUser;
import com.velleto.Listener.CzListener;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;

public class LoadActivity extends UnityPlayerActivity {
    private String TAG = "LoadActivity";
    /**
     * Assigned in onCreate and used by the SDK callbacks and several public methods in place of
     * this; it holds whichever instance was created last.
     */
    static LoadActivity context;

    /**
     * Gates every GO_LOG call; direct Log calls ignore it.
     */
    boolean canlog = true;
    boolean IS_USE_OBB = false;

    /**
     * Values for mLoginStatus, which starts at -1 and so matches none of them until a login or
     * logout sets it.
     */
    public static int NOTLOGIN_S = 0;
    public static int GUEST_S = 1;
    public static int LOGIN_S = 2;
    /**
     * Prefix put in front of the SDK uid in userId and userName, so uid "123" becomes "p01_123".
     */
    public static String staticpname = "p01_";
    private String platformName = staticpname;
    private ResCtrl rescontroler = null;
    private boolean IS_SDK_FINISHED = false;
    InfoClass.PlatformUserInfo mAccountInfo = new InfoClass.PlatformUserInfo();
    /**
     * Static copy of the prefixed user id, cleared on logout and appended as the last field of the
     * pay ext string.
     */
    public static String pUserId = "";
    private int mLoginStatus = -1;


    /**
     * Copied into mAccountInfo.platform by FillUserData and returned by getSDKPlatform.
     */
    public static int platid = 100001;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.v("Unity", "STEP 001");

        super.onCreate(savedInstanceState);
        context = this;
        UnityMessenger.AddMessageCenter("MainRoot"); // this is used to send msg to Unity

        Log.v("Unity", "STEP 002");

        // Runs after context is assigned, because the listener callbacks pass context to the SDK.
        context.Init();
        Log.v("Unity", "STEP 003");


    }

    protected void Init() {


        CzManager.init(this, new CzListener() {
            @Override
            public void onInit(int code, String msg) {
                if (code == 0) {
                    Log.e(TAG, "初始化成功");
                    // The login UI opens automatically only when init returns code 0; any other
                    // code leaves the player without a login prompt.
                    CzManager.showLoginUI(context);
                }
            }

            @Override
            public void onPay(int code) {
            }

            @Override
            public void onLogin(int code, String msg) {

                if (code == 0) {
                    // The single uid serves as user id, token and nickname, so getToken returns
                    // the raw uid while getUserName returns the prefixed one.
                    String uid = CzUser.getUid();

                    // Status and account data are set before "loginSuccess" is sent, so any query
                    // made in response already sees LOGIN_S and the filled record.
                    setLoginStatus(context, LoadActivity.LOGIN_S);
                    FillUserData(uid, uid, uid);
                    pUserId = mAccountInfo.userId;
                    UnityMessenger.SendMessage("loginSuccess");
                    Log.v("Unity", "---- : " + "uid:" + uid + "\ntoken" + uid);
                }
            }

            @Override
            public void onLogout(int code) {
            }

            @Override
            public void onExit(int code) {
            }

            @Override
            public void onRole(int code) {
            }

            @Override
            public void onRealNameVerify(int code) {
                if (CzUser.getVerify_status() == CzUser.VERIFY_SUCCESS) {
                    CzUser.getAge();
                    CzUser.getSex();
                }
            }
        });
    }

    /**
     * Creates the ResCtrl only once; later calls do nothing. With IS_USE_OBB false, extraction
     * reads the raw "data" resource instead of an OBB file.
     */
    public void initSDK() {
        if (!IS_SDK_FINISHED) {
            rescontroler = new ResCtrl(this, IS_USE_OBB);
            IS_SDK_FINISHED = true;
        }
    }

    public boolean isSDKFinished() {
        Log.v("Unity", "isSDKFinished IS OK");
        return IS_SDK_FINISHED;
    }

    /**
     * Returns versionName, or "" if the package lookup throws NameNotFoundException.
     */
    public String getVersion() {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        return info.versionName;
    }

    // get the account info
    public InfoClass.PlatformUserInfo GetUserAccount() {
        return mAccountInfo;
    }

    public int getLoginStatus() {
        return mLoginStatus;
    }

    public String getUserName() {
        Log.v("Unity userName", mAccountInfo.userName);
        return mAccountInfo.userName;
    }

    public String getToken() {
        return mAccountInfo.token;
    }

    public int getSDKPlatform() {
        return platid;
    }

    public String getSDKPlatformName() {
        return platformName;
    }

    /**
     * serverId is passed as a decimal string, the party name is always "1", and creatTime is only
     * logged; type is handed to updateRole unchanged.
     */
    public void submitUserInfo(String type, String roleId, String roleName, String roleLevel, int serverId,
                               String serverName, String creatTime) {
        Log.v("Unity", "type = " + type + ", roleid = " + roleId + " zoneid = " + serverId + "createtime = " + creatTime);
        CzInfo czInfo = new CzInfo();
        czInfo.setRoleId(roleId);
        czInfo.setRoleName(roleName);
        czInfo.setRoleLevel(roleLevel);
        czInfo.setRoleServerId(serverId + "");
        czInfo.setRoleServerName(serverName);
        czInfo.setPartyName("1");
        CzManager.updateRole(this, czInfo, type);         //上报
    }

    public void login() {  //登录
        CzManager.showLoginUI(this);
    }

    /**
     * Local state is cleared and Unity notified before the SDK logout call. FillUserData("", "",
     * "") leaves userId and userName as "p01_", not empty, while pUserId becomes "".
     */
    public void logout() {
        setLoginStatus(this, NOTLOGIN_S);
        FillUserData("", "", "");
        pUserId = "";
        UnityMessenger.SendMessage("logoutSuccess");
        CzManager.logout(context);


    }

    static void setLoginStatus(LoadActivity t, int status) {
        t.mLoginStatus = status;
    }

    /**
     * Resets platformName to the prefix on every call and overwrites every field, so nothing from
     * a previous account survives; only userId and userName get the prefix.
     */
    void FillUserData(String userId, String token, String nickName) {

        platformName = staticpname;
        mAccountInfo.userId = platformName + userId;
        mAccountInfo.nickName = nickName;
        mAccountInfo.userName = platformName + userId;
        mAccountInfo.avatar = "";
        mAccountInfo.email = "";
        mAccountInfo.phone = "";
        mAccountInfo.game = "";
        mAccountInfo.credit = 0;
        mAccountInfo.token = token;
        mAccountInfo.platform = platid;

    }

    public void pay(String roleID, String roleName, String roleLevel, String vipLevel,
                    String serialNumber, int zoneID, String zoneName, int price_fen, final String new_Por_id, final String ext) {


        // Ten fields joined by '|' in a fixed order that any parser depends on. No value is
        // escaped, so a '|' inside a role name adds an extra field.
        String order_ext = roleID + "|" + zoneID + "|" + price_fen + "|" + new_Por_id + "|" + serialNumber + "|" + roleName + "|" + roleLevel + "|" + vipLevel + "|" + mAccountInfo.userName + "|" + pUserId;


        // The package name is prepended, e.g. "gem1" becomes "com.jalvafen.ugqam.gem1".
        String new_Por_id2 = "com.jalvafen.ugqam." + new_Por_id;
        Log.v("Unity", "new_Por_id :" + new_Por_id2);

        CzInfo czInfo = new CzInfo();
        // Converts fen to yuan through float division: 650 becomes "6.5" and 600 becomes "6.0".
        czInfo.setMoney((price_fen / 100.0f) + "");  //单位元
        czInfo.setProductId(new_Por_id2);  //CZ平台对应的产品ID
        czInfo.setCpOrder(serialNumber);   //CP订单号
        czInfo.setRoleId(roleID);
        czInfo.setRoleName(roleName);
        czInfo.setRoleLevel(roleLevel);
        czInfo.setRoleVip(vipLevel + "");    // VIP
        czInfo.setRoleServerId(zoneID + "");
        czInfo.setExt(order_ext);    //自定义参数
        CzManager.showPayUI(context, czInfo);


    }


    /**
     * Logs only while canlog is true; the tag is chosen by the caller.
     */
    public void GO_LOG(String str_1, String str_2) {
        if (canlog) {
            Log.v(str_1, str_2);
        }
    }

    /**
     * The back key always calls CzManager.exit and is consumed. Every other key returns false
     * without calling super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回按钮控制
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            GO_LOG("Unity", "111onKeyDown keyCode=" + keyCode);

        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            GO_LOG("Unity", "111onKeyDown keyCode=" + keyCode);

            CzManager.exit(this);
            return true;
        }

        return false;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle override calls super first and then forwards the same event to CzManager.
        CzManager.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CzManager.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        CzManager.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
        CzManager.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CzManager.onDestroy();
    }


    /**
     * True only when the external storage state is MEDIA_MOUNTED.
     */
    public boolean HasExternalSDCard() {
        return Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    public boolean initAndroidisok() {
        GO_LOG("Unity", "Init Android IS OK");
        return true;
    }

    /**
     * Follows the same directory rule as ResCtrl.CheckUpdate, so it returns the folder that
     * extraction writes into.
     */
    public String getExternalFilesDir() {
        if (HasExternalSDCard() == true) {
            GO_LOG("Unity", "Init Android IS OK : " + (context.getExternalFilesDir(null).getAbsolutePath()));
            return context.getExternalFilesDir(null).getAbsolutePath();
        } else {
            GO_LOG("Unity", "getExternalFilesDir do not hasexternalsdcard dir = " + (context.getFilesDir().getAbsolutePath()));
            return context.getFilesDir().getAbsolutePath();
        }
    }

    public String getExternalStorageDirectory() {
        if (HasExternalSDCard() == true) {
            return Environment.getExternalStorageDirectory().toString();
        } else {
            // Returns the four-letter string "null", not a null reference.
            return "null";
        }
    }

    /**
     * Reads the field that the extraction thread updates; it rises from 0 toward 90 while the
     * archive is read.
     */
    public int getProgress() {
        return rescontroler.unZipProgress;
    }

    public String Install(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            if (context == null) {
                return "context == null";
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                context.startActivity(intent);
                return "Success";
            } catch (Exception e) {
                return "JavaException \"" + e.toString() + "\"";
            }
        } else {
            return "File Not Found";
        }
    }


    ////zip///////////
    public boolean isUpdateState() {
        // Stays true until extraction succeeds; after a failure it stays true.
        return rescontroler.updateState;
    }

    /**
     * Only starts the background extraction and returns true at once; the caller learns the
     * outcome by polling getProgress and isUpdateState.
     */
    public boolean checkVersion() {
        rescontroler.CheckUpdate();
        return true;
    }

    ///////////
    public int getAvailableSize() {
        // Free space in whole megabytes. getAvailableBlocks is multiplied by a long block size, so
        // the product does not overflow int: 1,000,000 blocks of 4096 bytes give 4,096,000,000
        // bytes, which is 3906 MB after the two divisions by 1024.
        if (HasExternalSDCard() == false) {
            File path = Environment.getDataDirectory(); //Get Internal storage Dir
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            return (int) ((stat.getAvailableBlocks() * blockSize) / 1024 / 1024);
        } else {
            String sdcard = Environment.MEDIA_MOUNTED;
            if (sdcard.equals(Environment.getExternalStorageState())) //Get SDCARD storage info
            {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                return (int) ((stat.getAvailableBlocks() * blockSize) / 1024 / 1024);
            } else {
                // Returns 0 if the external storage is unmounted between the first check and this
                // one.
                return 0;
            }
        }
    }
    //end zip


    private boolean isHdVersion() {
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards permission results to the SDK without calling super.
        CzManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public String getUDID() {
        // Returns a fixed string; no device identifier is read.
        return "NoGetUDID";
    }
}
