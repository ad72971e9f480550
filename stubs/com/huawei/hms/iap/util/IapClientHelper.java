// Stand-in for HMS IAP's helper. The payment and resolution screens answer with the extras "returnCode" (int),
// "inAppPurchaseData", "inAppDataSignature" and "carrierId"; a missing answer reads as return code -1.
package com.huawei.hms.iap.util;

import android.content.Intent;

public class IapClientHelper {
    public static int parseRespCodeFromIntent(Intent data) {
        return data == null ? -1 : data.getIntExtra("returnCode", -1);
    }

    public static String parseCarrierIdFromIntent(Intent data) {
        return data == null ? null : data.getStringExtra("carrierId");
    }
}
