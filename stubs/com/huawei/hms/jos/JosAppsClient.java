// Stand-in for HMS Game's SDK init: it finishes successfully.
package com.huawei.hms.jos;

import android.util.Log;

import com.huawei.hmf.tasks.Task;

public class JosAppsClient {
    public Task<Void> init(AppParams params) {
        Log.i("JosAppsClient", "SDK init");
        return new Task<>(null, null);
    }
}
