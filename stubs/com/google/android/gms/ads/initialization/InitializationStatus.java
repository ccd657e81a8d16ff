// Stand-in for the Mobile Ads SDK's InitializationStatus (not rebuilt).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
