// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo; firebase-config is not served.
package com.google.firebase.remoteconfig;

/**
 * Only the settings are held here; the library's info also reports the last fetch time and status.
 */
public class FirebaseRemoteConfigInfo {
    private final FirebaseRemoteConfigSettings configSettings;

    FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings configSettings) {
        this.configSettings = configSettings;
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return configSettings;
    }
}
