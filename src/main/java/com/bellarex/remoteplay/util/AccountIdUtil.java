package com.bellarex.remoteplay.util;

public final class AccountIdUtil {

    private AccountIdUtil() {}

    /**
     * The account id as unsigned decimal text; callers put it in JSON both bare and quoted.
     */
    public static String format(long accountId) {
        return Long.toUnsignedString(accountId);
    }
}
