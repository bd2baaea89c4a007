// Stand-in of the host bot's AuthAPI (sign-in and donor service): no donor and no auth id unless a test sets them.
package com.github.manolo8.darkbot.utils;

public class AuthAPI {
    private static final AuthAPI INSTANCE = new AuthAPI();
    private boolean donor;
    private String authId;

    public static AuthAPI getInstance() {
        return INSTANCE;
    }

    public boolean requireDonor() {
        return donor;
    }

    public String getAuthId() {
        return authId;
    }

    /** For a test's own use only; the host and the runner never call it. */
    public void setDonor(boolean donor, String authId) {
        this.donor = donor;
        this.authId = authId;
    }
}
