/*
 * One eagerly created instance, shared by the whole process, holds the last account given to
 * updateAuthAccount; each call replaces the previous one, and null clears it.
 */
package app.common;

import com.huawei.hms.support.account.result.AuthAccount;

/**
 * Keeps the signed-in Huawei account.
 */
public class SignInCenter {
    private static final SignInCenter INSTANCE = new SignInCenter();
    private AuthAccount mAuthAccount;

    public static SignInCenter get() {
        return INSTANCE;
    }

    public void updateAuthAccount(AuthAccount authAccount) {
        mAuthAccount = authAccount;
    }
}
