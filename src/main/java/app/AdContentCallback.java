package app;

import d.b.b.b.a.k;
import d.b.b.b.a.z.b_2;

/**
 * Content callback of the interstitial ad, set on an ad once it has loaded. It reacts to nothing.
 */
public class AdContentCallback extends k {

    public AdContentCallback(b_2 loadCallback) {
    }
}
