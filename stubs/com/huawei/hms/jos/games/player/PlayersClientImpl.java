// Stand-in for HMS Game's players client: the signed-in account's player, or ApiException 7400 when none is signed in.
package com.huawei.hms.jos.games.player;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.api.client.Status;

public class PlayersClientImpl {
    public Task<Player> getGamePlayer() {
        // Reads only the static signedIn field, where the real client asks HMS Core on the device.
        AuthAccount account = AccountAuthManager.signedIn;
        if (account == null) {
            return new Task<>(null, new ApiException(new Status(7400, null)));
        }
        return new Task<>(new Player(account), null);
    }
}
