// Stand-in for HMS IAP, a store that answers unpaid: it holds no store key, so payment data comes unsigned, and no
// purchase is owned unless a test's own call adds one. Calls fail with 60050 (resolution: sign-in screen) when no
// account is signed in.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseIntentWithPriceReq;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class IapClient {
    public static final String ACTION_PAY = "com.huawei.hms.iap.PAY";
    /** Owned purchases, data and signature side by side. */
    public static final List<String> ownedData = new ArrayList<>();
    public static final List<String> ownedSignatures = new ArrayList<>();

    private static IapApiException notSignedIn() {
        if (AccountAuthManager.signedIn != null) {
            return null;
        }
        return new IapApiException(new Status(60050, new AccountAuthService().getSignInIntent()));
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        return new Task<>(new IsEnvReadyResult(), notSignedIn());
    }

    public Task<PurchaseIntentResult> createPurchaseIntentWithPrice(PurchaseIntentWithPriceReq req) {
        IapApiException error = notSignedIn();
        if (error != null) {
            return new Task<>(null, error);
        }
        String paymentData = new JSONObject(Map.of("productId", req.productId, "productName", req.productName,
                "amount", req.amount, "currency", req.currency, "developerPayload", req.developerPayload,
                "purchaseToken", UUID.randomUUID().toString())).toString();
        Status payScreen = new Status(0, new Intent(ACTION_PAY).putExtra("paymentData", paymentData));
        return new Task<>(new PurchaseIntentResult(paymentData, null, payScreen), null);
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        // Ignores the request's price type; HMS returns only purchases of that type.
        return new Task<>(new OwnedPurchasesResult(new ArrayList<>(ownedData), new ArrayList<>(ownedSignatures)), null);
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        for (int i = 0; i < ownedData.size(); i++) {
            try {
                if (new InAppPurchaseData(ownedData.get(i)).getPurchaseToken().equals(req.purchaseToken)) {
                    ownedData.remove(i);
                    ownedSignatures.remove(i);
                    return new Task<>(new ConsumeOwnedPurchaseResult(), null);
                }
            } catch (JSONException e) {
                // not a purchase with a token
            }
        }
        return new Task<>(null, new IapApiException(new Status(-1, null)));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(data);
    }
}
