package com.qualerix.mobile.sdk;

/**
 * Created with the other managers after SDK init verification succeeds; this app calls none of its
 * operations.
 */
public final class SDKSkillManager {

    SDKSkillManager() {
    }
}
