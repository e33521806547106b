// Stand-in for the support library's ActivityCompat: the served support-v4 r7 predates
// requestPermissions, so this class, compiled ahead of it, hands the request on to the platform.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Unlike the support library, no SDK check or pre-23 fallback.
        activity.requestPermissions(permissions, requestCode);
    }
}
