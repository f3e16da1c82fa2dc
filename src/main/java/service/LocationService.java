/*
 * onStartCommand stores the preferences and posts one Runnable on a Handler. The Runnable sends a
 * location when the user is a driver and always reposts itself after PERIOD. onDestroy removes it,
 * which ends the loop.
 */
package service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import utils.GPSTracker;
import utils.Url;

/**
 * While it runs, sends a driver's position to the server at once and then every minute. A
 * passenger's position is not sent.
 */
public class LocationService extends Service {

    /**
     * One minute in milliseconds: 60 × 1000 = 60,000.
     */
    private static final int PERIOD = 60 * 1000;

    private Url url = new Url();
    /**
     * Built with the object, so it posts to the thread that creates the service.
     */
    private Handler handler = new Handler();
    private SharedPreferences prefs = null;

    private Runnable sendLocation = new Runnable() {
        @Override
        public void run() {
            // The role is read on every run, so a role change takes effect on the next tick
            // without a restart. A passenger's run only reschedules.
            if (prefs.getString("isDriver", "").equals("true")) {
                // A new tracker reads the last known fix each time; without a fix, 0 and 0 are
                // sent.
                GPSTracker gps = new GPSTracker(getApplicationContext());
                Ion.with(getApplicationContext())
                        .load(url.sendLocationDriver())
                        .setBodyParameter("userId", prefs.getString("id", ""))
                        .setBodyParameter("latitude", "" + gps.getLatitude())
                        .setBodyParameter("longitude", "" + gps.getLongitude())
                        .asString()
                        .setCallback(new FutureCallback<String>() {
                            @Override
                            public void onCompleted(Exception e, String result) {
                                if (e == null) {
                                    Log.e("location sent", result);
                                } else {
                                    Log.e("location error", e.toString());
                                }
                            }
                        });
            }
            // Rescheduled whatever the request's outcome, since the request is asynchronous and
            // its callback only logs.
            handler.postDelayed(this, PERIOD);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Must be set before the first post, because the Runnable reads prefs.
        prefs = getSharedPreferences("SHYMDRIVER", MODE_PRIVATE);
        // Removing first keeps repeated start commands from running several loops at once.
        handler.removeCallbacks(sendLocation);
        handler.post(sendLocation);
        // START_STICKY asks the system to restart the service after it is killed; the intent is
        // not used, so a null one does no harm.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the loop; without this, the Runnable would keep reposting after the service ends.
        handler.removeCallbacks(sendLocation);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
