package com.obvalia.account;

import com.obvalia.utils.ContextUtil;

/**
 * The signed-in account. Sign-in is not part of this build: the account is the one the settings
 * `account.user_id` and `account.token` name at the moment it is asked for.
 */
public class AccountImpl {
    private static final AccountImpl instance = new AccountImpl();

    public static AccountImpl instance() {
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

    public String getToken() {
        return ContextUtil.setting("account.token");
    }
}
