// Stand-in for the Mobile Ads SDK's flag registry under its obfuscated name (not rebuilt).
package d.b.b.b.h.a;

import android.content.Context;

public class a3 {
    public static s2<Boolean> c3 = new s2<Boolean>();

    public static void a(Context context) {
    }
}
