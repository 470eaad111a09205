/*
 * Supplies device facts: a device id that stays the same once stored, the model name, and the MAC
 * address of the first interface that has an assigned address. The device id relies on StoreUtils
 * to keep its first choice.
 */
package com.velleto.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * 设备信息
 */
public class DeviceUtils {

    /**
     * 设备号：ANDROID_ID，没有时生成一个并保存
     */
    public static String getDeviceId(Context context) {
        // A stored id wins, so the value chosen the first time is returned from then on.
        String deviceId = StoreUtils.getKeyDevicesUid(context);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getAndroidId(context);
            if (TextUtils.isEmpty(deviceId)) {
                // Last resort when ANDROID_ID is null or empty: a random UUID without dashes,
                // which is 32 hex characters.
                deviceId = UUID.randomUUID().toString().replace("-", "");
            }
            // Saved whichever source produced it, so later calls skip both lookups.
            StoreUtils.setKeyDevicesUid(context, deviceId);
        }
        return deviceId;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDrivceName() {
        return Build.MODEL;
    }

    /**
     * 有 IP 地址的网卡的 MAC 地址，没有时返回 null
     */
    public static String getLocalMacAddressFromIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Skips loopback interfaces, interfaces without a hardware address, and interfaces
                // with no assigned address.
                if (ni.isLoopback() || mac == null || mac.length == 0 || !ni.getInetAddresses().hasMoreElements()) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    sb.append(String.format("%02x:", b & 0xff));
                }
                // Drops the trailing colon, so aa:bb:cc:dd:ee:ff: becomes aa:bb:cc:dd:ee:ff.
                return sb.substring(0, sb.length() - 1);
            }
        } catch (Exception e) {
            // Any failure while listing interfaces is logged in debug mode, and the method then
            // returns null.
            CZLog.d("mac: " + e);
        }
        return null;
    }
}
