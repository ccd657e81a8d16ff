/*
 * Keeps a Firebase Cloud Messaging token in GameUtils.registrationId, loading it from the app's
 * private preferences and fetching a new one when none is stored for the current versionCode. The
 * fetch is asynchronous, so ensureRegistered returns before any new token arrives; the listener
 * later fills the shared field and the preferences, and a later call finds the token already
 * stored.
 */
package app.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.midetra.oware.MainActivity;

public class PushRegistrar {

	public boolean ensureRegistered(Context context) {

		loadRegistrationId(context);

		// A fetch starts only when Play Services reports SUCCESS and loadRegistrationId found no
		// usable stored token.
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS && GameUtils.registrationId.equals("")) {
			FirebaseMessaging.getInstance().getToken()
			.addOnCompleteListener(new OnCompleteListener<String>() {
				@Override
				public void onComplete(Task<String> task) {
					if (!task.isSuccessful()) {
						// Fetching FCM registration token failed
						return;
					}

					// Get new FCM registration token
					String token = task.getResult();
					GameUtils.registrationId = token;
					int appVersion = getAppVersion(context);
					//Persistimos reg id y version en SharedPreferences
					SharedPreferences.Editor editor = context.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE).edit();
					// Saving the token with the current versionCode lets loadRegistrationId accept
					// it until the app version changes.
					editor.putString("registration_id", token);
					editor.putInt("appVersion", appVersion);
					editor.commit();
				}
			});
		}
		
		// Reflects only what was loaded above, since the listener has not run yet at this point.
		return !GameUtils.registrationId.equals("");
	}
	
	public final int getAppVersion(Context context) {
	    try {
	        PackageInfo packageInfo = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        // Only a missing package ends here, and it surfaces as an unchecked exception to every
	        // caller, ensureRegistered included.
	        throw new RuntimeException("Error al obtener version: " + e);
	    }
	}
	
	public boolean loadRegistrationId(Context context) {
		// Cleared first, so every early return leaves registrationId empty.
		GameUtils.registrationId = "";
		final SharedPreferences prefs = context.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		String registrationId = prefs.getString("registration_id", "");
		if (registrationId.length() == 0) {
			return false;
		}
		// A registration ID stored by another app version is not used
		int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
		// With the Integer.MIN_VALUE default, a token saved without a version never matches.
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			return false;
		}
		GameUtils.registrationId = registrationId;
		return true;
	}
}
