// Stand-in for HMS's app update service: the store offers no newer version unless a test or a run sets one.
package com.huawei.hms.jos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class AppUpdateClient {
    public static ApkUpgradeInfo newerVersion;

    public void checkAppUpdate(Context context, CheckUpdateCallBack callBack) {
        Log.i("AppUpdateClient", "update check");
        Intent intent = new Intent();
        if (newerVersion != null) {
            intent.putExtra("updatesdk_update_info", newerVersion);
        }
        // Answers at once on the calling thread; HMS answers after its store check completes.
        callBack.onUpdateInfo(intent);
    }

    public void showUpdateDialog(Activity activity, ApkUpgradeInfo info, boolean forceUpdate) {
        new AlertDialog.Builder(activity)
                .setMessage("Version " + info.version + " is available.")
                .setCancelable(!forceUpdate)
                .show();
    }
}
