/*
 * Main drawer screen of the app. On start it reads the saved profile from the "SHYMDRIVER"
 * preferences, fills the drawer header, and builds an eight-entry menu whose mode entry and the
 * visibility of two entries depend on the stored isDriver flag. It then starts LocationService and
 * checks the location providers. Drawer clicks swap fragments into the container. While the screen
 * is in the foreground, a local broadcast receiver listens for mode switches and header refreshes.
 * A mode switch is posted to the server, and on success a new MainActivity is started and this one
 * is finished, so the menu is rebuilt for the new mode.
 */
package navigationdrawer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.internal.ScrimInsetsFrameLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import balance.BalanceFragment;

import br.liveo.Model.HelpLiveo;
import br.liveo.interfaces.OnItemClickListener;
import br.liveo.interfaces.OnPrepareOptionsMenuLiveo;
import br.liveo.navigationliveo.NavigationLiveo;

import cargo.CargoFragment;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;

import instruction.InstructionFragment;

import melridex.TabsFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import kz.talrolor.shymdriver.R;

import outcity.InterCityFragment;

import profile.ProfileActivity;

import rating.MyRatingFragment;

import service.LocationService;

import settings.EditCarActivity;
import settings.SettingsFragment;

import utils.ConfirmationCityActivity;
import utils.Url;

public class MainActivity extends NavigationLiveo implements OnItemClickListener {

    /**
     * Drawer entry list. Indices matter: 3 and 4 are shown only to drivers, and getCount() - 2 is
     * the mode-switch entry.
     */
    private HelpLiveo mHelpLiveo;
    private ScrimInsetsFrameLayout mRelativeDrawer2;

    /**
     * Created once per activity instance, registered in onResume and unregistered in onPause, so
     * broadcasts are handled only while this screen is in the foreground.
     */
    private MyBroadcastReceiver myReceiver = new MyBroadcastReceiver();

    /**
     * prefs and editor both point at the same "SHYMDRIVER" file and stay null until onInt assigns
     * them.
     */
    private SharedPreferences prefs = null;
    private Url url = new Url();
    /**
     * tv, phoneNumber and iv keep references to the drawer header views so the receiver can
     * refresh them later.
     */
    private TextView tv = null;
    private TextView phoneNumber = null;
    private SharedPreferences.Editor editor = null;
    private ImageView iv = null;
    /**
     * Shown by setUserType and dismissed in its network callback, on both success and error.
     */
    private ProgressDialog progressDialog = null;

    @Override
    public void onInt(Bundle savedInstanceState) {
         prefs = getSharedPreferences("SHYMDRIVER", Context.MODE_PRIVATE);
         editor = getSharedPreferences("SHYMDRIVER", Context.MODE_PRIVATE).edit();

        // Keeps the display awake for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mRelativeDrawer2 = (ScrimInsetsFrameLayout) findViewById(R.id.relativeDrawer2);
        tv = userName;
        phoneNumber = userEmail;
        iv = userPhoto;

        userName.setText(prefs.getString("fullName", "Тут будет ваша имя"));
        // The stored phone number has no country prefix, so "+7" is prepended; a stored
        // "7011234567" shows as "+77011234567".
        userEmail.setText("+7" + prefs.getString("phoneNumber", ""));
        // The avatar file name is appended to the base image URL; the same drawable is used while
        // loading and on a load error.
        Picasso.with(getApplicationContext())
                .load(Url.userImageUrl + prefs.getString("avatar", ""))
                .placeholder(R.drawable.user_photo)
                .error(R.drawable.user_photo)
                .into(userPhoto);


        // A missing or empty fullName is treated as an unfinished profile. ProfileActivity is
        // opened on top, while the rest of this setup still runs underneath.
        if (prefs.getString("fullName", "").length() == 0) {
            Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
            startActivity(intent);
        }

        //Creating the instance of HelpLiveo
        mHelpLiveo = new HelpLiveo();
        // Insertion order defines the drawer positions 0 to 7 that onItemClick switches on; menu8
        // (index 6) and menu7 (index 7) are added in that order on purpose.
        mHelpLiveo.add(getString(R.string.menu1), R.drawable.menu1);
        mHelpLiveo.add(getString(R.string.menu2), R.drawable.menu2);
        mHelpLiveo.add(getString(R.string.menu3), R.drawable.menu3);
        mHelpLiveo.add(getString(R.string.menu4), R.drawable.menu4);
        mHelpLiveo.add(getString(R.string.menu5), R.drawable.menu5);
        mHelpLiveo.add(getString(R.string.menu6), R.drawable.menu6);
        mHelpLiveo.add(getString(R.string.menu8), R.drawable.passenger_icon);
        mHelpLiveo.add(getString(R.string.menu7), R.drawable.menu7);
        // The flag is stored as the string "true" or "false"; a missing key reads as "" and falls
        // into the client branch.
        if (prefs.getString("isDriver", "").equals("true")) {
            Log.e("i am driver ", "true");

            // With eight entries, getCount() - 2 is index 6, the menu8 entry, which is relabelled
            // here to show the current mode.
            mHelpLiveo.get(mHelpLiveo.getCount() - 2).setIcon(R.drawable.taxi_icon);
            mHelpLiveo.get(mHelpLiveo.getCount() - 2).setName("Режим водителя");

            showMenuItem();

            // Only an explicit "false" opens the car editor; a missing isCar key does not.
            if (prefs.getString("isCar", "").equals("false")) {
                Intent intent = new Intent(getApplicationContext(), EditCarActivity.class);
                startActivity(intent);
            }

        } else {
            mHelpLiveo.get(mHelpLiveo.getCount() - 2).setIcon(R.drawable.passenger_icon);
            mHelpLiveo.get(mHelpLiveo.getCount() - 2).setName("Режим клиента");

            hideMenuItem();
        }

        isServiceRunning(LocationService.class);

        // Started on every init. Android delivers a repeated start to an already-running service
        // instead of creating a second instance.
        Intent serviceIntent = new Intent(this, LocationService.class);
        startService(serviceIntent);

        // build() is called only after all entries and their hide flags are set, so the library
        // receives the final list.
        with(this).startingPosition(0) //Starting position in the list
                .addAllHelpItem(mHelpLiveo.getHelp())
                .setOnClickUser(onClickPhoto)
                .setOnPrepareOptionsMenu(onPrepare)
                .build();
        // The toolbar gets elevation 15 on every position except 2, the cargo screen, where it is
        // flat.
        setElevationToolBar(getCurrentPosition() != 2 ? 15 : 0);

        // Runs after the drawer is built, so a driver with both providers off sees the prompt over
        // the finished screen.
        checkGPS();
    }

    /**
     * Maps a drawer position to a new fragment and replaces whatever is in R.id.container. Nothing
     * is added to the back stack, so Back does not return to the previous section. Position 6, the
     * mode entry, has no case: the title is set to "" and the current fragment stays.
     */
    @Override
    public void onItemClick(int position) {
        Fragment mFragment = null;
        FragmentManager mFragmentManager = getSupportFragmentManager();

        String title = "";
        switch (position) {
            case 0:
                title = getResources().getString(R.string.menu1);
                mFragment = new TabsFragment();
                break;
            case 1:
                title = getResources().getString(R.string.menu2);
                mFragment = new InterCityFragment();
                break;
            case 2:
                title = getResources().getString(R.string.menu3);
                mFragment = new CargoFragment();
                break;
            case 3:
                title = getResources().getString(R.string.menu4);
                mFragment = new MyRatingFragment();
                break;
            case 4:
                title = getResources().getString(R.string.menu5);
                mFragment = new BalanceFragment();
                break;
            case 5:
                title = getResources().getString(R.string.menu6);
                mFragment = new SettingsFragment();
                break;
            case 7:
                title = getResources().getString(R.string.menu7);
                mFragment = new InstructionFragment();
                break;
            default:
                break;
        }
        // Runs even when no fragment was chosen, which is how position 6 clears the title.
        getSupportActionBar().setTitle(title);
        if (mFragment != null) {
            mFragmentManager.beginTransaction().replace(R.id.container, mFragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // LocalBroadcastManager delivers only intents sent inside this app's process with the
        // "isDriverBroadCast" action.
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, new IntentFilter("isDriverBroadCast"));
        // Back from a call to a customer's order: confirm it (the screen clears the flag).
        if (prefs.getString("call", "").equals("true")) {
            startActivity(new Intent(getApplicationContext(), ConfirmationCityActivity.class));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must mirror the registration in onResume, because each resume registers the same
        // receiver again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private OnPrepareOptionsMenuLiveo onPrepare = new OnPrepareOptionsMenuLiveo() {
        @Override
        public void onPrepareOptionsMenu(Menu menu, int position, boolean visible) {
        }
    };

    /**
     * Hides the menu4 and menu5 entries (rating and balance) for clients; showMenuItem reverses
     * this for drivers.
     */
    private void hideMenuItem() {
        mHelpLiveo.get(3).setHide(true);
        mHelpLiveo.get(4).setHide(true);
    }

    private void showMenuItem() {
        mHelpLiveo.get(3).setHide(false);
        mHelpLiveo.get(4).setHide(false);
    }

    /**
     * Tapping the header photo only closes the drawer.
     */
    private View.OnClickListener onClickPhoto = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeDrawer();
        }
    };

    private View.OnClickListener onClickFooter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Shows a two-button dialog: the positive button opens the system location-source settings,
     * the negative one just cancels. Nothing here re-checks the providers after the user returns.
     */
    public void displayPromptForEnablingGPS(final Activity activity) {

        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        final String action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
        final String message = "Вы отключили возможность определения Вашего местоположения на карте. " +
                "Для продолжения необходимо включить данную настройку.";

        builder.setMessage(message)
                .setPositiveButton("Перейти в настройки", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        activity.startActivity(new Intent(action));
                        d.dismiss();
                    }
                })
                .setNegativeButton("Отменить",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int id) {
                                d.cancel();
                            }
                        });
        builder.create().show();
    }

    /**
     * Scans the running services, with Integer.MAX_VALUE meaning no limit, and matches by fully
     * qualified class name. On Android 8 and later, getRunningServices reports only the caller's
     * own services.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles the two extras this screen understands. isDriver switches the mode, and refresh
     * reloads the header from preferences. Any other extras, or a missing bundle, are ignored.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();

            if (extras != null) {
                if (extras.containsKey("isDriver")) {
                    // "true" maps to server type "0" and "false" to "1"; any other value does
                    // nothing. The preference is written with a synchronous commit right after the
                    // request is queued, whatever the server answers.
                    if (extras.getString("isDriver").equals("true")) {

                        setUserType("0");

                        editor.putString("isDriver", "true");
                        editor.commit();

                    }

                    if (extras.getString("isDriver").equals("false")) {

                        setUserType("1");

                        editor.putString("isDriver", "false");
                        editor.commit();
                    }
                }
                if (extras.containsKey("refresh")) {
                    // Repeats the header setup from onInt, reading the values another screen has
                    // just saved.
                    if (extras.getString("refresh").equals("true")) {
                        tv.setText(prefs.getString("fullName", "Тут будет ваша имя"));
                        phoneNumber.setText("+7" + prefs.getString("phoneNumber", ""));
                        Picasso.with(getApplicationContext())
                                .load(Url.userImageUrl + prefs.getString("avatar", ""))
                                .placeholder(R.drawable.user_photo)
                                .error(R.drawable.user_photo)
                                .into(iv);
                    }
                }

            }

        }
    }

    /**
     * Prompts only when both GPS and network location are off and the user is a driver. For
     * example, GPS off with network on gives no prompt, and a client is never prompted.
     */
    public void checkGPS() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        boolean statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!statusOfGPS && !network_enabled) {
            if (prefs.getString("isDriver", "").equals("true")) {
                displayPromptForEnablingGPS(this);
            }
        }
    }

    private String capitalize(String capString) {
        if (capString == null || capString.length() == 0) {
            return "";
        }
        char first = capString.charAt(0);
        if (Character.isUpperCase(first)) {
            return capString;
        } else {
            return Character.toUpperCase(first) + capString.substring(1);
        }
    }

    /**
     * Shows an indeterminate progress dialog and posts the form fields id and isPassenger. On
     * success it starts a new MainActivity so onInt rebuilds the menu, and a driver without a car
     * also gets EditCarActivity launched above it. This instance is then finished. On error the
     * dialog closes, a toast is shown, and this screen stays as it is.
     */
    private void setUserType(final String type) {

        progressDialog = ProgressDialog.show(MainActivity.this, "Пожалуйста подождите", "Идет сохранение данных", true);
        Ion.with(getApplicationContext())
                .load(url.setUserType())
                .setBodyParameter("id", prefs.getString("id", ""))
                .setBodyParameter("isPassenger", type)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e == null) {
                            Log.e("result", result);
                            progressDialog.dismiss();

                            if (type.equals("0")) {
                                if (prefs.getString("isCar", "").equals("false")) {
                                    Intent mStartActivity = new Intent(getApplicationContext(), MainActivity.class);
                                    startActivity(mStartActivity);
                                    Intent intent = new Intent(MainActivity.this, EditCarActivity.class);
                                    startActivity(intent);
                                } else {
                                    Intent mStartActivity = new Intent(getApplicationContext(), MainActivity.class);
                                    startActivity(mStartActivity);
                                }
                            } else {
                                Intent mStartActivity = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(mStartActivity);
                            }

                            // Finishing after starting the new instance leaves only the freshly
                            // built screen in the task.
                            finish();
                        } else {
                            Log.e("error", e.toString());
                            progressDialog.dismiss();
                            Toast.makeText(MainActivity.this, "Ошибка соединения", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    private void shareImage() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.setType("image/*");

        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        File imageFileToShare = new File(getImagePath());
        Uri uri = Uri.fromFile(imageFileToShare);

        share.putExtra(Intent.EXTRA_SUBJECT, "Это современный и технологичный формат заказа поездки с массой преимуществ.");
        share.putExtra(Intent.EXTRA_TEXT, "http://www.ride-app.example");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(share, "Поделиться с друзьями"));
    }

    /**
     * Decodes the fon drawable and writes it as a JPEG to img1.jpg at the root of external
     * storage, overwriting the previous copy each time. The path is returned even when writing
     * fails; the failure is only logged.
     */
    private String getImagePath() {


        Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fon);
        File file = Environment.getExternalStorageDirectory();
        String name = "img1.jpg";
        File newFile = new File(file, name);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(newFile);
            // Quality 100 is the highest JPEG setting, giving the least loss and the largest file.
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // Builds the same path as newFile so the existence check looks at the file that was just
        // written.
        String imagePath = file.getAbsolutePath().toString() + "/" + name;
        File imageFileToShare = new File(imagePath);
        if (!imageFileToShare.exists())
            Log.e("file", "no image file at location :" + imagePath);
        return imagePath;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Handles only the share action here; every other item goes to NavigationLiveo's own handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean clicked;

        int id = item.getItemId();

        if (id == R.id.action_share) {
            clicked = true;
            shareImage();
        } else {
            clicked = super.onOptionsItemSelected(item);
        }

        return clicked;
    }
}
