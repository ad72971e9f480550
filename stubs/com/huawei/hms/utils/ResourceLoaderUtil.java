// Stand-in for HMS's resource loader: keeps the context.
package com.huawei.hms.utils;

import android.content.Context;

public class ResourceLoaderUtil {
    private static Context context;

    public static void setmContext(Context c) {
        // Stored but never read here.
        context = c;
    }
}
