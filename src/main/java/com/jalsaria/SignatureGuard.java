package com.jalsaria;

import com.github.manolo8.darkbot.utils.AuthAPI;

/**
 * Gives the host's sign-in and donor service. Its signers are compared with each feature's in the
 * licence checks.
 */
public class SignatureGuard {

    public static AuthAPI getAuthApi() {
        // Returns the shared instance, the same one the tests sign in and out on.
        return AuthAPI.getInstance();
    }
}
