/*
 * Reuses the intercity request screen and hides two of its fields. It gives the submit button a
 * handler that checks the description, then the price, then posts the truck request with Ion
 * behind a blocking progress dialog. The screen closes once the call ends without an exception.
 */
package driver.cargo;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import driver.outcity.RequestOutCityActivity;

import kz.talrolor.shymdriver.R;

import utils.Url;

/**
 * Form for a new truck request: the car request form without its route fields. It sends the
 * request with the stored regionId and user id, then closes on success.
 */
public class RequestCargoActivity extends RequestOutCityActivity {

    /**
     * Replaced on each accepted click and dismissed in that request's callback.
     */
    private ProgressDialog progressBar = null;
    private Url url = new Url();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This class sets no layout of its own, so the views looked up below must exist once
        // super.onCreate has run.
        super.onCreate(savedInstanceState);
        // The same "SHYMDRIVER" preferences the rest of the app reads; a missing regionId or id is
        // sent as an empty string.
        final SharedPreferences prefs = getSharedPreferences("SHYMDRIVER", MODE_PRIVATE);
        findViewById(R.id.editText3).setVisibility(View.GONE);
        findViewById(R.id.editText4).setVisibility(View.GONE);
        final EditText description = (EditText) findViewById(R.id.editText6);
        final EditText price = (EditText) findViewById(R.id.editText5);

        // Setting a listener replaces any that the parent put on button2, so only this handler
        // runs.
        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The description is checked before the price, so with both blank only the
                // description toast shows. With only a description typed, the price toast shows,
                // as the form test expects.
                if (description.getText().toString().trim().length() != 0) {
                    if (price.getText().toString().trim().length() != 0) {
                        // Indeterminate and not cancelable, so it blocks the form until the
                        // callback dismisses it.
                        progressBar = ProgressDialog.show(RequestCargoActivity.this, "Пожалуйста подождите", "Загружается данные", true);
                        Ion.with(getApplicationContext())
                                .load(url.createTruck())
                                .setBodyParameter("regionId", prefs.getString("regionId", ""))
                                .setBodyParameter("userId", prefs.getString("id", ""))
                                .setBodyParameter("price", price.getText().toString().trim())
                                .setBodyParameter("description", description.getText().toString().trim())
                                .asString()
                                .setCallback(new FutureCallback<String>() {
                                    @Override
                                    public void onCompleted(Exception e, String result) {
                                        // Dismissed on both outcomes before the result is looked
                                        // at.
                                        progressBar.dismiss();
                                        if (e == null) {
                                            // The response body is only logged, not parsed, so any
                                            // reply that arrives without an exception counts as
                                            // success.
                                            Log.e("result", result);
                                            finish();
                                        } else {
                                            // On failure the form stays open with its input kept,
                                            // so the user can press the button again.
                                            Log.e("error", e.toString());
                                        }
                                    }
                                });
                    } else Toast.makeText(RequestCargoActivity.this, "Введите цена", Toast.LENGTH_SHORT).show();
                } else Toast.makeText(RequestCargoActivity.this, "Введите описание заявки", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
