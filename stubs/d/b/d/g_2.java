// Stand-in for Firebase's FirebaseApp under its obfuscated name (not rebuilt): e(Context) is
// initializeApp, a no-op here.
package d.b.d;

import android.content.Context;

public class g_2 {
    public static void e(Context context) {
    }
}
