// Stand-in for HMS Game's client factory.
package com.huawei.hms.jos;

import android.content.Context;

public class JosApps {
    /**
     * The context is ignored here, unlike HMS.
     */
    public static JosAppsClient getJosAppsClient(Context context) {
        return new JosAppsClient();
    }

    public static AppUpdateClient getAppUpdateClient(Context context) {
        return new AppUpdateClient();
    }
}
