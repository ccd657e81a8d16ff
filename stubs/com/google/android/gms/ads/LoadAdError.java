// Stand-in for the Mobile Ads SDK's LoadAdError (not rebuilt).
package com.google.android.gms.ads;

public class LoadAdError {
}
