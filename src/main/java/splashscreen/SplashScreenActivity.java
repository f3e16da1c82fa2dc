/*
 * Shows the splash layout for three seconds, then routes by stored login state: logged-in users go
 * to MainActivity, and everyone else starts the policy flow. It also sets up Pushbots push
 * handling with customHandler and holds a dim-screen wake lock from creation until onDestroy. If
 * the device is offline when the delay ends, a dialog appears and the splash stays open with no
 * retry.
 */
package splashscreen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.pushbots.push.Pushbots;

import kz.talrolor.shymdriver.R;

import navigationdrawer.MainActivity;

import service.customHandler;

import utils.CheckInternet;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before routing; 3000 ms is three seconds.
     */
    private static int SPLASH_TIME_OUT = 3000;
    private SharedPreferences prefs = null;
    /**
     * Acquired in onCreate and released in onDestroy, so each creation is paired with one release.
     */
    private PowerManager.WakeLock wl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        Pushbots.sharedInstance().init(this);
        Pushbots.sharedInstance().setCustomHandler(customHandler.class);

        prefs = getSharedPreferences("SHYMDRIVER", MODE_PRIVATE);
        // Keeps the display on while this window is visible, alongside the wake lock below.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                "My Tag");
        wl.acquire();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CheckInternet.isOnline(getApplicationContext())) {
                    // Only the exact string "true" counts as logged in; a missing key defaults to
                    // "false".
                    if (prefs.getString("isLogged", "false").equals("true")) {
                        Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                        startActivity(intent);
                    } else {
                        Intent i = new Intent(SplashScreenActivity.this, PolicyActivity.class);
                        startActivity(i);
                        finish();
                    }
                    // Reached on both online branches, so the splash never stays behind the next
                    // screen.
                    finish();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this);
                    builder.setTitle("Информация")
                            .setMessage("Нет интернета")
                            .setCancelable(false)
                            .setNegativeButton("ЗАКРЫТЬ",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wl.release();
    }
}
