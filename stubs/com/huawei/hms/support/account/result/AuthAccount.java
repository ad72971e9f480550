// Stand-in for HMS Account's signed-in account.
package com.huawei.hms.support.account.result;

public class AuthAccount {
    public final String openId;
    public final String displayName;
    public final String accessToken;
    public final String unionId;

    public AuthAccount(String openId, String displayName, String accessToken, String unionId) {
        this.openId = openId;
        this.displayName = displayName;
        this.accessToken = accessToken;
        this.unionId = unionId;
    }
}
