/*
 * Stand-in for the support library's ActivityCompat (the one Maven Central serves predates these
 * calls): the two runtime-permission calls that the app makes, handed on to the framework.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;

public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
	// Framework call, so API 23 or later is needed, unlike the support library.
	return context.checkSelfPermission(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
	activity.requestPermissions(permissions, requestCode);
    }
}
