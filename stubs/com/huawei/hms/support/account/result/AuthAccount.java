// Stand-in for HMS Account's signed-in account.
package com.huawei.hms.support.account.result;

public class AuthAccount {
    /**
     * Public fields stand in for the real class's getters.
     */
    public final String openId;
    public final String accessToken;

    public AuthAccount(String openId, String accessToken) {
        this.openId = openId;
        this.accessToken = accessToken;
    }
}
