/* Stand-in for Xiaomi's game-center SDK: the pay callback (see MiCommplatform). */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
