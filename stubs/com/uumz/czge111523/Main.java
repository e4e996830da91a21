// Stand-in for the ad SDK's Main (ad service, not served by any registry): it serves no banner and
// tells the AdListener set in AdConfig so.
package com.uumz.czge111523;

import android.app.Activity;

public class Main {
    public Main(Activity activity) {
    }

    public void start360BannerAd(Activity activity) {
        if (AdConfig.adListener != null)
            AdConfig.adListener.noAdListener();
    }
}
