// Stand-in for the Mobile Ads SDK's logging util under its obfuscated name (not rebuilt).
package d.b.b.b.c;

import android.util.Log;

public class a {
    public static void v3(String msg) {
        Log.i("Ads", msg);
    }

    public static void T3(String msg, Throwable e) {
        Log.e("Ads", msg, e);
    }

    public static void c4(String msg, Throwable e) {
        Log.w("Ads", msg, e);
    }
}
