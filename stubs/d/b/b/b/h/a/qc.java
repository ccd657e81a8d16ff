// Stand-in for a Mobile Ads SDK internal singleton under its obfuscated name (not rebuilt).
package d.b.b.b.h.a;

import android.content.Context;

public class qc {
    public static qc b;

    public void a(Context context, String appId) {
    }
}
