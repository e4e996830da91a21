// Stand-in for the ad SDK's AdListener (ad service, not served by any registry).
package com.uumz.czge111523;

public interface AdListener {
    void onAdError(String errorMessage);

    void onAdLoadedListener();

    void noAdListener();

    void onAdExpandedListner();

    void onAdClickedListener();

    void onIntegrationError(String errorMessage);

    void onAdLoadingListener();

    void onAdShowing();

    void onAdCached(AdConfig.AdType adType);

    void onAdClosed();
}
