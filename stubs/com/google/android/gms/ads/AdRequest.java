// Stand-in for the Mobile Ads SDK's AdRequest (not rebuilt).
package com.google.android.gms.ads;

public class AdRequest {
    public AdRequest(Builder builder) {
    }

    public static class Builder {
    }
}
