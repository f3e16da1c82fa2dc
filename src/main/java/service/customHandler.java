package service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Receives the pushes the push service delivers and re-sends each one's extras to the app's
 * screens as a local broadcast whose action is the push's "type".
 */
public class customHandler extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent local = new Intent(intent.getStringExtra("type"));
        local.putExtras(intent.getExtras());
        LocalBroadcastManager.getInstance(context).sendBroadcast(local);
    }
}
