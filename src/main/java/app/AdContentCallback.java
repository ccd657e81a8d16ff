/*
 * Full-screen content callback for a loaded interstitial ad; it overrides no event and keeps
 * nothing from the load callback passed in.
 */
package app;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Content callback of the interstitial ad, set on an ad once it has loaded. It reacts to nothing.
 */
public class AdContentCallback extends FullScreenContentCallback {

    public AdContentCallback(InterstitialAdLoadCallback loadCallback) {
    }
}
