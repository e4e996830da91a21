// Stand-in for the ad SDK's AdConfig (ad service, not served by any registry): it only keeps the
// listeners that Main tells that no ad is served.
package com.uumz.czge111523;

public class AdConfig {
    public enum EulaLanguage { ENGLISH }

    public enum AdType { }

    static AdListener adListener;

    public static void setAppId(int appId) {
    }

    public static void setApiKey(String apiKey) {
    }

    public static void setEulaListener(EulaListener listener) {
    }

    public static void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public static void setCachingEnabled(boolean enabled) {
    }

    public static void setPlacementId(int placementId) {
    }

    public static void setEulaLanguage(EulaLanguage language) {
    }
}
