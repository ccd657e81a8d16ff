// Stand-in for the Mobile Ads SDK's FullScreenContentCallback (not rebuilt).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
}
