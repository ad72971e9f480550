// Stand-in for HMS Account's sign-in result, read from the sign-in screen's JSON:
// {"status": code, "account": {"openId": …, "accessToken": …}}
package com.huawei.hms.support.account.result;

import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountAuthResult {
    private Status status;
    private AuthAccount account;

    public AccountAuthResult fromJson(String json) throws JSONException {
        JSONObject result = new JSONObject(json);
        status = new Status(result.getInt("status"), null);
        JSONObject a = result.optJSONObject("account");
        if (a != null) {
            account = new AuthAccount(a.getString("openId"), a.optString("accessToken"));
        }
        return this;
    }

    public Status getStatus() {
        return status;
    }

    public AuthAccount getAccount() {
        return account;
    }
}
