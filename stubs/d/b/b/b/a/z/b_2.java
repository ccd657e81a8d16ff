// Stand-in for the Mobile Ads SDK's InterstitialAdLoadCallback under its obfuscated name (not
// rebuilt): a(l) is onAdFailedToLoad, b(Object) is onAdLoaded.
package d.b.b.b.a.z;

import d.b.b.b.a.l;

public abstract class b_2 {
    public void a(l loadAdError) {
    }

    public void b(Object interstitialAd) {
    }
}
