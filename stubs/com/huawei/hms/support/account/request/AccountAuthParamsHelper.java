// Stand-in for HMS Account's parameter builder.
package com.huawei.hms.support.account.request;

public class AccountAuthParamsHelper {
    private final AccountAuthParams params;

    public AccountAuthParamsHelper(AccountAuthParams params) {
        this.params = params;
    }

    /**
     * Returns the same instance passed in, unlike HMS, which builds new parameters.
     */
    public AccountAuthParams createParams() {
        return params;
    }
}
