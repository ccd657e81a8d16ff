// Stand-in for the Mobile Ads SDK's UI-thread handler holder under its obfuscated name (not rebuilt).
package d.b.b.b.h.a;

import android.os.Handler;
import android.os.Looper;

public class cm {
    public static Handler b = new Handler(Looper.getMainLooper());
}
