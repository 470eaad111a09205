package com.jalvafen.ugqam.wxpai;

import com.velleto.CzWXEntryActivity;

/**
 * 微信登录入口
 */
public class WXEntryActivity extends CzWXEntryActivity {

}
