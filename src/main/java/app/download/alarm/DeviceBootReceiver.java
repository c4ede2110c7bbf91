/*
 * Passes every broadcast it receives, whatever its action, to Utils.setUpAlarm with the receiving
 * context.
 */
package app.download.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.download.utils.Utils;

public class DeviceBootReceiver extends BroadcastReceiver {
    public DeviceBootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.setUpAlarm(context);
    }
}
