// Stand-in for the ad SDK's EulaListener (ad service, not served by any registry).
package com.uumz.czge111523;

public interface EulaListener {
    void optinResult(boolean optedIn);

    void onCloseListener();

    void showingEula();
}
