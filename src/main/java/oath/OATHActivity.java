/*
 * Signs a user in by phone number in two steps. The first button cleans the formatted number and
 * checks that it is ten digits with one of a fixed set of three-digit prefixes. It then generates
 * a five-digit code, saves it in the SHYMDRIVER preferences and posts the number and code to the
 * SMS endpoint; on success it locks the number field and shows the code field and start button.
 * The start button compares the typed code with the saved one and posts the number, code and
 * Pushbots registration ID to the user endpoint. It then copies the returned profile into the same
 * preferences, marks the user logged in and opens RoleActivity.
 */
package oath;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.pushbots.push.Pushbots;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.security.SecureRandom;

import kz.talrolor.shymdriver.R;

import org.json.JSONObject;

import splashscreen.RoleActivity;

import utils.CheckInternet;
import utils.Url;

public class OATHActivity extends ActionBarActivity {

    private Button acceptNumber = null;
    private Button start = null;
    private MaterialEditText phoneNumber = null;
    private MaterialEditText code = null;
    /**
     * Shared by both requests: each click that starts a request replaces it, and every branch of
     * that request's callback dismisses it.
     */
    private ProgressDialog progressDialog = null;
    private Url url = new Url();
    /**
     * Writes to the same SHYMDRIVER file that prefs reads, so a code committed in the first step
     * is what the start button later checks against.
     */
    private SharedPreferences.Editor editor = null;
    private SharedPreferences prefs = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oath);
        editor = getSharedPreferences("SHYMDRIVER", Context.MODE_PRIVATE).edit();
        prefs = getSharedPreferences("SHYMDRIVER", Context.MODE_PRIVATE);
        phoneNumber = (MaterialEditText) findViewById(R.id.editText);
        code = (MaterialEditText) findViewById(R.id.editText2);
        start = (Button) findViewById(com.rey.material.R.id.start);

        // The watcher inserts spaces, dashes and brackets as the user types, which is why every
        // read of this field goes through clearNumber.
        phoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        acceptNumber = (Button) findViewById(R.id.button);
        acceptNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleaning reduces the formatted text to bare digits, e.g. "701 234-56-78" becomes
                // "7012345678"; the checks below then require exactly ten characters, all digits,
                // with an allowed prefix, and each failed check shows the same wrong-number toast.
                String phone = clearNumber(OATHActivity.this.phoneNumber.getText().toString().trim());
                Log.e("phone", phone);

                if (phone.length() == 10) {
                    if (isNumber(phone)) {
                        if (checkPhoneNumberSeries(phone)) {
                            if (CheckInternet.isOnline(getApplicationContext())) {
                                progressDialog = ProgressDialog.show(OATHActivity.this, "Пожалуйста подождите", "Идет авторизация", true);
                                // Always five digits. It is committed before the request is sent,
                                // so it is stored whether or not the SMS request succeeds.
                                final int randomCode = generateCode(10000, 99999);
                                editor.putString("code", randomCode + "");
                                editor.commit();
                                // The timeout is 60 * 60 * 60 * 1000 = 216,000,000 ms, i.e. 60
                                // hours. The ten cleaned digits are sent with a leading 7 added.
                                Ion.with(getApplicationContext()).load(url.sendSms()).setTimeout(60 * 60 * 60 * 1000)
                                        .setBodyParameter("phoneNumber", "7" + phone)
                                        .setBodyParameter("code", randomCode + "")
                                        .asString()
                                        .setCallback(new FutureCallback<String>() {
                                            @Override
                                            public void onCompleted(Exception e, String result) {
                                                // On success the number field stops taking focus and
                                                // the send button is hidden, so this screen offers
                                                // no second code request after that point.
                                                if (e == null) {
                                                    Log.e("result", result);
                                                    phoneNumber.setFocusable(false);
                                                    acceptNumber.setVisibility(View.GONE);
                                                    code.setVisibility(View.VISIBLE);
                                                    start.setVisibility(View.VISIBLE);
                                                    progressDialog.dismiss();
                                                } else {
                                                    Log.e("ex", e.toString());
                                                    progressDialog.dismiss();
                                                    Toast.makeText(OATHActivity.this, "Ошибка соединения", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                            } else {
                                // Offline: a non-cancelable dialog whose only button closes it; no
                                // code is generated and nothing is sent.
                                AlertDialog.Builder builder = new AlertDialog.Builder(OATHActivity.this);
                                builder.setTitle("Информация").setMessage("Нет интернета").setCancelable(false).setNegativeButton("ЗАКРЫТЬ", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        } else {
                            Toast.makeText(OATHActivity.this, "Неправильный номер", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(OATHActivity.this, "Неправильный номер", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(OATHActivity.this, "Неправильный номер", Toast.LENGTH_SHORT).show();
                }
            }
        });

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares the saved code and the trimmed input as strings; a mismatch only shows
                // a toast and leaves the stored code as it was, so the user can type again.
                if (prefs.getString("code", "").equals(code.getText().toString().trim())) {
                    final String phone = clearNumber(phoneNumber.getText().toString().trim());

                    if (CheckInternet.isOnline(getApplicationContext())) {
                        progressDialog = ProgressDialog.show(OATHActivity.this, "Пожалуйста подождите", "Идет авторизация", true);
                        // Sends the cleaned ten-digit number, the saved code and the Pushbots
                        // registration ID, with the same 60-hour timeout as the SMS request.
                        Ion.with(getApplicationContext()).load(url.createOrUpdateUser()).setTimeout(60 * 60 * 60 * 1000)
                                .setBodyParameter("phoneNumber", phone)
                                .setBodyParameter("code", prefs.getString("code", ""))
                                .setBodyParameter("gcmId", Pushbots.sharedInstance().regID())

                                .asString()
                                .setCallback(new FutureCallback<String>() {
                                    @Override
                                    public void onCompleted(Exception e, String result) {
                                        if (e == null) {
                                            Log.e("result", result);
                                            try {
                                                // Expects a JSON object whose "response" array holds
                                                // the user as its first element; a parse error, an
                                                // empty array or any missing field throws into the
                                                // catch below, which shows the connection-error
                                                // toast, and isLogged is never written.
                                                JSONObject body = new JSONObject(result);
                                                if (body != null) {
                                                    JSONObject obj = body.getJSONArray("response").getJSONObject(0);
                                                    editor.putString("id", obj.getString("id"));
                                                    // The code returned by the server replaces the
                                                    // locally generated one in preferences.
                                                    editor.putString("code", obj.getString("code"));
                                                    editor.putString("phoneNumber", obj.getString("phoneNumber"));
                                                    editor.putString("fullName", obj.getString("fullName"));
                                                    editor.putString("avatar", obj.getString("avatar"));
                                                    editor.putString("regionId", obj.getString("regionId"));
                                                    editor.putString("avatar", obj.getString("avatar"));
                                                    editor.putString("birthDay", obj.getString("birthDay"));
                                                    editor.putString("isPassenger", obj.getString("isPassenger"));
                                                    editor.commit();
                                                    progressDialog.dismiss();
                                                    // RoleActivity is started before isLogged is
                                                    // written, but both commits run before finish()
                                                    // closes this screen.
                                                    Intent intent = new Intent(getApplicationContext(), RoleActivity.class);
                                                    startActivity(intent);
                                                    editor.putString("isLogged", "true");
                                                    editor.commit();
                                                    finish();
                                                }
                                            } catch (Throwable ex) {
                                                ex.printStackTrace();
                                                progressDialog.dismiss();
                                                Toast.makeText(OATHActivity.this, "Ошибка соединения", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            progressDialog.dismiss();
                                            // Request failures show the exception text itself, not
                                            // a fixed message.
                                            Toast.makeText(OATHActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(OATHActivity.this);
                        builder.setTitle("Информация").setMessage("Нет интернета").setCancelable(false).setNegativeButton("ЗАКРЫТЬ", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } else {
                    Toast.makeText(OATHActivity.this, "Код неправильный", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Runs cleaner twice. Each deletion in cleaner shifts the next character into the current
     * index, which the loop then steps past, so one pass can leave a separator that directly
     * follows another. For example, "(701) 234" becomes "701 234" after the first pass and
     * "701234" after the second.
     */
    private String clearNumber(String phoneNumber) {
        String fixedNumber = cleaner(phoneNumber);
        return cleaner(fixedNumber);
    }

    // removes spaces, brackets and dashes left by the phone number formatter
    private String cleaner(String phoneNumber) {
        StringBuffer sb = new StringBuffer(phoneNumber);
        for (int i = 0; i < sb.length(); i++) {
            if (sb.charAt(i) == ' ' || sb.charAt(i) == '(' || sb.charAt(i) == ')' || sb.charAt(i) == '-') {
                sb.deleteCharAt(i);
            }
        }
        return sb.toString();
    }

    /**
     * Counts every position of phoneNumber that matches one of the ten digit characters. Each
     * character matches at most one digit, so the count equals the length only when every
     * character is a digit, e.g. "70a" counts 2 against a length of 3 and returns false.
     */
    private boolean isNumber(String phoneNumber) {
        char[] c = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
        int counter = 0;
        for (int i = 0; i < c.length; i++) {
            for (int j = 0; j < phoneNumber.length(); j++) {
                if (phoneNumber.charAt(j) == c[i]) {
                    counter++;
                }
            }
        }
        if (counter == phoneNumber.length()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns a value from minimum to maximum inclusive: for 10000 and 99999, n is 90000, nextInt
     * yields 0 to 89999, and adding 10000 gives 10000 to 99999.
     */
    private int generateCode(int minimum, int maximum) {
        SecureRandom rn = new SecureRandom();
        int n = maximum - minimum + 1;
        int i = rn.nextInt(n);
        return minimum + i;
    }

    /**
     * Accepts the number only if its first three digits exactly equal one of the listed prefixes;
     * the prefixes are distinct, so a match sets counter to exactly 1. substring needs at least
     * three characters, which the caller's ten-character check provides.
     */
    private boolean checkPhoneNumberSeries(String phoneNumber) {
        String[] series = {"700", "701", "702", "705", "707", "708", "747", "771", "778", "775", "776", "777"};
        String seria = phoneNumber.substring(0, 3);
        int counter = 0;
        for (int i = 0; i < series.length; i++) {
            if (series[i].equals(seria)) {
                counter++;
            }
        }

        if (counter == 1) {
            return true;
        } else {
            return false;
        }
    }
}
