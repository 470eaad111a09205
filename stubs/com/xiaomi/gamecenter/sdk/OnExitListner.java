/* Stand-in for Xiaomi's game-center SDK: the exit dialog's callback (see MiCommplatform). */
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
