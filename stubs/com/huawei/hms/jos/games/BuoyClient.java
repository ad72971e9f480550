// Stand-in for HMS Game's float window: logs when it would show or hide.
package com.huawei.hms.jos.games;

import android.util.Log;

public class BuoyClient {
    public void showFloatWindow() {
        // Only logs; no float window appears.
        Log.i("BuoyClient", "float window shown");
    }

    public void hideFloatWindow() {
        Log.i("BuoyClient", "float window hidden");
    }
}
