// Stand-in for Google Play services' GoogleAuthUtil (play-services-auth), which no registry
// serves: Google sign-in is a sign-in service and is not rebuilt. No account is signed in and no
// token is given unless a test's own call to signIn signed one in; otherwise getToken refuses
// with a UserRecoverableAuthException whose intent asks the user for access.
package com.google.android.gms.auth;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class GoogleAuthUtil {

    private static final Map<String, String> tokens = new HashMap<>();

    private GoogleAuthUtil() {
    }

    /** For tests: signs the account in, so that getToken gives it {@code token}. */
    public static synchronized void signIn(String accountName, String token) {
        tokens.put(accountName, token);
    }

    public static synchronized String getToken(Context context, String accountName, String scope)
            throws java.io.IOException, UserRecoverableAuthException, GoogleAuthException {
        String token = tokens.get(accountName);
        if (token == null) {
            Intent grantAccess = new Intent("com.google.android.gms.auth.GRANT_ACCESS")
                    .putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName)
                    .putExtra("scope", scope);
            throw new UserRecoverableAuthException("NeedPermission", grantAccess);
        }
        return token;
    }

    /** The account that held the token is signed out. */
    public static synchronized void invalidateToken(Context context, String token) {
        // Drops the account, so its next getToken throws; Play services only clears the cached
        // token.
        for (Iterator<String> it = tokens.values().iterator(); it.hasNext(); ) {
            if (it.next().equals(token)) {
                it.remove();
            }
        }
    }
}
