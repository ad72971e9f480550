// Stand-in for HMS Account's sign-in service: silent sign-in with the signed-in account, else the sign-in screen.
package com.huawei.hms.support.account.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.api.client.Status;

public class AccountAuthService {
    public static final String ACTION_SIGN_IN = "com.huawei.hms.account.SIGN_IN";

    public Task<AuthAccount> silentSignIn() {
        // Never contacts HMS Core; the result depends only on AccountAuthManager.signedIn.
        AuthAccount account = AccountAuthManager.signedIn;
        return new Task<>(account, account == null ? new ApiException(new Status(2002, null)) : null);
    }

    /** The sign-in screen; it answers through onActivityResult with the extra HUAWEIID_SIGNIN_RESULT. */
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }
}
