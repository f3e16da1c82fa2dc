/*
 * Lets the user pick passenger or driver, stores the choice locally and reports it to the server
 * before opening the main screen. Both buttons first check connectivity; offline, they show a
 * non-cancelable dialog and do nothing else. Online, each writes "isDriver" to the SHYMDRIVER
 * preferences and calls setUserType with its server code. setUserType posts the stored user id
 * with that code, keeps a progress dialog up while waiting, and on success picks the next screens
 * from the stored "isCar" flag.
 */
package splashscreen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import kz.talrolor.shymdriver.R;

import navigationdrawer.MainActivity;

import settings.EditCarActivity;

import utils.CheckInternet;
import utils.Url;

public class RoleActivity extends AppCompatActivity {

    private Button passenger = null;
    private Button driver = null;
    /**
     * Editor and reader open the same SHYMDRIVER file, so values committed through editor are
     * visible through prefs at once.
     */
    private SharedPreferences.Editor editor = null;
    private SharedPreferences prefs = null;
    /**
     * Kept in a field so the network callback can dismiss it on both the success and the failure
     * path.
     */
    private ProgressDialog progressDialog = null;
    private Url url = new Url();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.role);
        editor = getSharedPreferences("SHYMDRIVER", MODE_PRIVATE).edit();
        prefs = getSharedPreferences("SHYMDRIVER", MODE_PRIVATE);
        passenger = (Button) findViewById(R.id.button7);
        driver = (Button) findViewById(R.id.button6);
        passenger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckInternet.isOnline(getApplicationContext())) {
                    // Written and committed before the request, so the local flag keeps the choice
                    // even when the server call later fails.
                    editor.putString("isDriver", "false");
                    editor.commit();
                    // A passenger is sent as "1"; the driver button sends "0".
                    setUserType("1");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(RoleActivity.this);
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
        });
        driver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckInternet.isOnline(getApplicationContext())) {
                    editor.putString("isDriver", "true");
                    editor.commit();
                    setUserType("0");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(RoleActivity.this);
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
        });
    }

    /**
     * Posts the form fields "id" (an empty string when no id is stored) and "isPassenger" (the
     * code passed in) to the user-type endpoint. The callback gets either an exception or the
     * response text.
     */
    private void setUserType(final String type) {
        // The dialog stays up until the callback dismisses it, which keeps a second role tap from
        // starting another request.
        progressDialog = ProgressDialog.show(RoleActivity.this, "Пожалуйста подождите", "Идет сохранение данных", true);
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
                            // Only a driver whose "isCar" is exactly "false" is sent to add a car;
                            // a missing key reads as "" and falls to the else branch. For example,
                            // type "0" with isCar "false" starts MainActivity and then
                            // EditCarActivity on top of it, so leaving the car editor returns to
                            // the main screen.
                            if (type.equals("0") && prefs.getString("isCar", "").equals("false")) {
                                Intent mStartActivity = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(mStartActivity);
                                Intent intent = new Intent(RoleActivity.this, EditCarActivity.class);
                                startActivity(intent);
                            } else {
                                Intent mStartActivity = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(mStartActivity);
                            }
                            // Finished on both success paths, so Back does not reopen role
                            // selection.
                            finish();
                        } else {
                            // On failure the dialog closes and the activity stays open, so the
                            // user can tap a role again.
                            progressDialog.dismiss();
                            Log.e("error", e.toString());
                            Toast.makeText(RoleActivity.this, "Ошибка соединения", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
