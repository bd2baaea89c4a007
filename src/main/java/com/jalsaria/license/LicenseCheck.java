package com.jalsaria.license;

import com.github.manolo8.darkbot.extensions.features.FeatureDefinition;
import com.github.manolo8.darkbot.extensions.plugins.PluginIssue;
import com.github.manolo8.darkbot.utils.AuthAPI;
import com.jalsaria.SignatureGuard;

/**
 * The donor licence, checked from the features' background tick. isDonor answers what the last
 * check found, so it is false until the first check.
 */
public class LicenseCheck {

    private static final String ISSUE = "Kekka donor only";
    /**
     * volatile so a result written by the background check is seen by readers on other threads.
     */
    private static volatile boolean donor;

    /**
     * Like KekkaModule.install, needs a donor licence and a non-null auth id. Without them the
     * feature's definition gets an error issue, which the next passing check removes.
     */
    public static void verify(FeatureDefinition<?> featureDefinition) {
        AuthAPI license = SignatureGuard.getAuthApi();
        // Both must hold: a donor with a null auth id is refused, as is an auth id without donor.
        donor = license.requireDonor() && license.getAuthId() != null;

        // Add and remove share the ISSUE title; the test also matches that text literally.
        if (donor) featureDefinition.getIssues().remove(ISSUE);
        else featureDefinition.getIssues().add(ISSUE, "This feature needs a Kekka donor licence", PluginIssue.Level.ERROR);
    }

    public static boolean isDonor() {
        return donor;
    }
}
