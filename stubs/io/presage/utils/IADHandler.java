// Stand-in for the Presage ad SDK's IADHandler (ad service, not served by any registry).
package io.presage.utils;

public interface IADHandler {
    void onAdNotFound();

    void onAdFound();

    void onAdClosed();
}
