// Stand-in for the Mobile Ads SDK's OnInitializationCompleteListener (not rebuilt).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
