package com.obvalia.account;

import com.obvalia.utils.BaseAccount;
import com.obvalia.utils.ContextUtil;

/**
 * The signed-in account. Sign-in is not part of this build: the account is the one the settings
 * `account.user_id` and `account.token` name at the moment it is asked for.
 */
public class AccountImpl extends BaseAccount {
    private static final AccountImpl instance = new AccountImpl();

    public static AccountImpl instance() {
        return instance;
    }

    public static AccountImpl getInstance() {
        return instance;
    }

    public long getUserId() {
        try {
            return Long.parseLong(ContextUtil.setting("account.user_id"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public long userId() {
        return getUserId();
    }

    public long getUid() {
        return getUserId();
    }

    /** The signed-in user's id as text; null when no account is signed in. */
    public String accountId() {
        return isGuest() ? null : String.valueOf(getUserId());
    }

    /** No account is signed in. */
    public boolean isGuest() {
        return getUserId() == 0;
    }

    public String getToken() {
        return ContextUtil.setting("account.token");
    }
}
