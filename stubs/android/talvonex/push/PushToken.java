/*
 * Stands in for the push service's device token (no push service runs here): the token used to
 * register the device is made from the device's ANDROID_ID, so it stays the same for a device.
 */
package talvonex.push;

import android.content.Context;
import android.provider.Settings;

public final class PushToken {

    private PushToken() {
    }

    public static String get(Context context) {
        return "push-" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
