// Stand-in for HMS Account: holds the device's signed-in account, none until a test or a run signs one in.
package com.huawei.hms.support.account;

import android.content.Context;

import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

public class AccountAuthManager {
    /**
     * Public mutable state with no counterpart in the real class, which keeps the account inside
     * HMS Core.
     */
    public static AuthAccount signedIn;

    public static AccountAuthService getService(Context context, AccountAuthParams params) {
        return new AccountAuthService();
    }
}
