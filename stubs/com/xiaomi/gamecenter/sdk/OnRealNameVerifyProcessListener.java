/* Stand-in for Xiaomi's game-center SDK: the real-name callback (see MiCommplatform). */
package com.xiaomi.gamecenter.sdk;

public interface OnRealNameVerifyProcessListener {
    void onSuccess();

    void closeProgress();

    void onFailure();
}
