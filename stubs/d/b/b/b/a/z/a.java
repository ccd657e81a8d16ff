// Stand-in for the Mobile Ads SDK's InterstitialAd under its obfuscated name (not rebuilt):
// a(...) is load, and no ad ever loads: the failure a(l) is posted to the main looper.
// b(k) is setFullScreenContentCallback, d(Activity) is show.
package d.b.b.b.a.z;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import d.b.b.b.a.f_2;
import d.b.b.b.a.k;
import d.b.b.b.a.l;

public class a {
    public static void a(Context context, String adUnitId, f_2 adRequest, final b_2 loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.a(new l());
            }
        });
    }

    public void b(k fullScreenContentCallback) {
    }

    public void d(Activity activity) {
    }
}
