// Stand-in for the Mobile Ads SDK's AdView (not rebuilt): an empty view inflated from the layout;
// no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import d.b.b.b.h.a.l1;

public class AdView extends View {
    public final l1 i = new l1();

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
