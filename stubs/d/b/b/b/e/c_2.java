// Stand-in for Google Play services' GoogleApiAvailability under its obfuscated name (not
// rebuilt): d(ctx, version) is isGooglePlayServicesAvailable and always reports success (0).
package d.b.b.b.e;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class c_2 {
    public static c_2 d_3 = new c_2();

    public int d(Context context, int minVersion) {
        return 0;
    }

    // isUserResolvableError
    public boolean f(int errorCode) {
        return false;
    }

    // getErrorDialog
    public Dialog e(Activity activity, int errorCode, int requestCode, DialogInterface.OnCancelListener cancelListener) {
        return new Dialog(activity);
    }
}
