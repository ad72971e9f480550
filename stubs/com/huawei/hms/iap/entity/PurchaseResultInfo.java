// Stand-in for HMS IAP's payment screen answer, read from the Intent's extras (keys: see IapClientHelper).
package com.huawei.hms.iap.entity;

import android.content.Intent;

import com.huawei.hms.iap.util.IapClientHelper;

public class PurchaseResultInfo {
    private final int returnCode;
    private final String inAppPurchaseData;
    private final String inAppDataSignature;

    /**
     * Reads the Intent itself here; HMS fills this class through
     * IapClient.parsePurchaseResultInfoFromIntent instead.
     */
    public PurchaseResultInfo(Intent data) {
        returnCode = IapClientHelper.parseRespCodeFromIntent(data);
        inAppPurchaseData = data == null ? null : data.getStringExtra("inAppPurchaseData");
        inAppDataSignature = data == null ? null : data.getStringExtra("inAppDataSignature");
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getInAppPurchaseData() {
        return inAppPurchaseData;
    }

    public String getInAppDataSignature() {
        return inAppDataSignature;
    }
}
